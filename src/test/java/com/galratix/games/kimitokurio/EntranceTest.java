/*
 * Robolectric tests, built on the AppTest helpers, of the entrance screen. The start and transfer
 * buttons open their screens while the sound-effect player plays, and the back key asks whether to
 * quit. Background music moves from the activity's own player to BGMPlayManager's track once
 * resources are deployed and the entrance opens. Each test drives the activity and waits with
 * runUntil for screen changes that happen later. It reads private players by reflection through
 * field, then checks the state of the shadow MediaPlayer.
 */
package com.galratix.games.kimitokurio;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Instrumentation;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.fragment.EntranceFragment;
import com.galratix.games.kimitokurio.fragment.NewEntryFragment;
import com.galratix.games.kimitokurio.fragment.TransferFragment;
import com.galratix.games.kimitokurio.fragment.WorldViewFragment;
import com.galratix.games.kimitokurio.util.BGMPlayManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class EntranceTest extends AppTest {

    @Test
    public void startOpensNewEntryAndTransferOpensTransferEachWithTheSoundEffectAndCancelReturns() {
        openEntrance();
        // The sound-effect player is read only once, so both STARTED checks below depend on the
        // activity reusing this same instance for the start and transfer buttons.
        MediaPlayer se = (MediaPlayer) field(activity, "mSEMediaPlayer");
        click(R.id.start);
        assertEquals(STARTED, shadowOf(se).getState());
        runUntil(() -> onScreen(NewEntryFragment.class));

        click(R.id.cancel);
        // Waiting for PLAYBACK_COMPLETED before the transfer click means the next STARTED check
        // can only come from that click, not from the sound still playing after start.
        runUntil(() -> onScreen(EntranceFragment.class) && shadowOf(se).getState() == PLAYBACK_COMPLETED);
        click(R.id.transfer);
        assertEquals(STARTED, shadowOf(se).getState());
        runUntil(() -> onScreen(TransferFragment.class));
        click(R.id.cancel);
        runUntil(() -> onScreen(EntranceFragment.class));
    }

    @Test
    public void backKeyAsksWhetherToQuitAndOkFinishes() {
        openEntrance();
        // The negative button runs first, so the activity is still alive for the positive pass;
        // the other order would leave a finishing activity for the second round.
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals("終了確認: アプリを終了しますか？", awaitAlert());
            press(button);
            // isFinishing must be true only after the positive button, and the entrance fragment
            // stays on screen in both passes.
            assertEquals(button == BUTTON_POSITIVE, activity.isFinishing());
            assertTrue(onScreen(EntranceFragment.class));
        }
    }

    @Test
    public void activityMusicPlaysOnWorldViewThenTrackZeroOnEntranceAndNewEntry() {
        launch();
        runUntil(() -> onScreen(WorldViewFragment.class));
        MediaPlayer bgm = (MediaPlayer) field(activity, "mBGMMediaPlayer");
        assertEquals(STARTED, shadowOf(bgm).getState());
        // The test waits for the deployment flag because the BGM track below is read from the
        // deployed res directory.
        runUntil(() -> MyPreferences.getInstance().getBoolean(context, "ResourceDeploymentSuccess", false));
        WebView web = view(R.id.webview);
        // Calling the WebView client directly acts as the page navigating to the tutorial-finish
        // link, which is what makes the close button usable.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kimitokurio://tutorial_finish");
        click(R.id.close);
        runUntil(() -> onScreen(EntranceFragment.class));
        // When the entrance opens, the activity's player is released (END) and the music passes to
        // BGMPlayManager.
        assertEquals(END, shadowOf(bgm).getState());

        MediaPlayer track = (MediaPlayer) field(BGMPlayManager.getInstance(context), "mCurrentMP");
        // The track starts later than the screen change, so the test waits rather than asserting
        // at once.
        runUntil(() -> shadowOf(track).getState() == STARTED);
        assertEquals(DataSource.toDataSource(new File(context.getDir("res", Context.MODE_PRIVATE), "sound/bgm_0002.mp3").getAbsolutePath()),
                shadowOf(track).getDataSource());
        click(R.id.start);
        runUntil(() -> onScreen(NewEntryFragment.class));
        // assertSame proves that going to the new-entry screen keeps the same track player, so the
        // music is not restarted on a new one.
        assertSame(track, field(BGMPlayManager.getInstance(context), "mCurrentMP"));
        assertEquals(STARTED, shadowOf(track).getState());
    }

    @Test
    public void pauseAndResumeTakeTheActivityPlayerBeforeDeploymentAndTrackZeroAfter() {
        Instrumentation device = ShadowInstrumentation.getInstrumentation();
        launch();
        runUntil(() -> onScreen(WorldViewFragment.class));
        MediaPlayer bgm = (MediaPlayer) field(activity, "mBGMMediaPlayer");
        // Pause and resume go through Instrumentation so the activity's lifecycle callbacks run as
        // the system would call them.
        device.callActivityOnPause(activity);
        assertEquals(PAUSED, shadowOf(bgm).getState());
        device.callActivityOnResume(activity);
        assertEquals(STARTED, shadowOf(bgm).getState());

        openEntrance();
        // After the entrance opens, the same pause and resume callbacks act on BGMPlayManager's
        // current track instead of the activity's player.
        MediaPlayer track = (MediaPlayer) field(BGMPlayManager.getInstance(context), "mCurrentMP");
        runUntil(() -> shadowOf(track).getState() == STARTED);
        device.callActivityOnPause(activity);
        assertEquals(PAUSED, shadowOf(track).getState());
        device.callActivityOnResume(activity);
        assertEquals(STARTED, shadowOf(track).getState());
    }
}
