/*
 * Drives the engine's BGM and loading-view commands through call and checks the MediaPlayer that
 * the engine's BGM manager holds. A first launch deploys the resource zip's sounds into app_res
 * and is torn down before openEngineScreen, so the engine reads its BGM from those files. Each
 * call is followed by nextInt to read the command's result code. player() is looked up again after
 * every command because the manager can swap its current MediaPlayer, and assertSame marks the
 * places where it must not.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeBGMLoopType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCommand;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class BgmCommandsTest extends AppTest {

    @Test
    public void bgmPlaysTheDeployedSoundsAndTheLoadingViewShowsAndHides() {
        // the first launch puts the resource zip's sounds in app_res
        launch();
        runUntil(() -> MyPreferences.getInstance().getBoolean(context, "ResourceDeploymentSuccess", false));
        // Tearing down the launch activity leaves the deployed files in place, and the commands
        // below go to the engine screen that opens next.
        controller.pause().stop().destroy();
        openEngineScreen();

        // BGM numbers count from 1 through R.array.bgm
        call(MxeCommand.PlayBGM, 6, MxeBGMLoopType.TypeLoop.getValue());
        assertEquals(MxeResult.Ok.getValue(), nextInt());
        runUntil(() -> player().isPlaying());
        // BGM number 6 gives bgm_0005 here and number 1 gives bgm_0002 below, so the file is
        // picked by looking up R.array.bgm, not by plain arithmetic on the number.
        String sound = new File(context.getDir("res", Context.MODE_PRIVATE), "sound/bgm_0005.mp3").getPath();
        assertEquals(DataSource.toDataSource(sound), shadowOf(player()).getDataSource());
        assertTrue(player().isLooping());
        MediaPlayer playing = player();
        // Asking again for the track that is already playing keeps the same MediaPlayer instead of
        // reopening the file.
        call(MxeCommand.PlayBGM, 6, MxeBGMLoopType.TypeLoop.getValue());
        assertSame(playing, player());

        call(MxeCommand.PauseBGM);
        assertEquals(MxeResult.Ok.getValue(), nextInt());
        assertFalse(isStarted(playing));
        // After the pause, PlayBGM switches to another track, and TypeOnc makes it play without
        // looping.
        call(MxeCommand.PlayBGM, 1, MxeBGMLoopType.TypeOnc.getValue());
        runUntil(() -> player().isPlaying());
        assertEquals(DataSource.toDataSource(sound.replace("bgm_0005", "bgm_0002")), shadowOf(player()).getDataSource());
        assertFalse(player().isLooping());
        // stopped while it fades in
        call(MxeCommand.StopBGM);
        assertEquals(MxeResult.Ok.getValue(), nextInt());
        assertFalse(isStarted(player()));
        // Idling the main looper for a second after the stop runs any pending fade step, and the
        // player must still not start again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(isStarted(player()));

        // after a stop, the track that plays goes on when it is asked for again
        call(MxeCommand.PlayBGM, 1, MxeBGMLoopType.TypeLoop.getValue());
        runUntil(() -> player().isPlaying());
        playing = player();
        call(MxeCommand.PlayBGM, 1, MxeBGMLoopType.TypeLoop.getValue());
        assertSame(playing, player());

        // R.id.prepare is the loading view; both commands change it asynchronously, so runUntil
        // waits for each change, and dismissing leaves it INVISIBLE rather than GONE.
        View loading = activity.findViewById(R.id.prepare);
        call(MxeCommand.ShowLoadingView);
        runUntil(() -> loading.getVisibility() == View.VISIBLE);
        call(MxeCommand.DismissLoadingView);
        runUntil(() -> loading.getVisibility() == View.INVISIBLE);
    }

    /** The player of the engine's BGM (BGMPlayManager's current one). */
    private MediaPlayer player() {
        // Follows three private fields by name, so renaming any of them breaks this lookup only
        // when the test runs.
        return (MediaPlayer) field(field(field(mxe(), "mBasicDecoder"), "mBGMPlayManager"), "mCurrentMP");
    }

    private static boolean isStarted(MediaPlayer player) {
        // Reads the Robolectric shadow's state, so a paused player and a stopped player both count
        // as not started.
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }
}
