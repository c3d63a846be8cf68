/*
 * Tests the world screen's resource download. The first test fails the download with HTTP 500 and
 * checks the retry alert's text. It then clears the failure, presses retry and waits until the
 * deployment flag is saved. The second keeps the download unanswered while the page signals the
 * end of the tutorial and the activity is destroyed, then waits for that task to finish.
 */
package com.galratix.games.kimitokurio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.webkit.WebView;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.fragment.WorldViewFragment;
import com.galratix.games.kimitokurio.stub.Host;

import org.junit.Test;

public class WorldViewTest extends AppTest {

    @Test
    public void failedDownloadShowsTheRetryDialogWhoseButtonDownloadsAgain() {
        server.failPath("/api/game/resource/1.0", false);
        launch();
        assertEquals("再試行: リソースのダウンロードに失敗しました。", awaitAlert());
        server.clearFailures();
        // the second download comes without Content-Length
        server.setChunkedResource(true);
        press(BUTTON_POSITIVE);
        runUntil(() -> MyPreferences.getInstance().getBoolean(context, "ResourceDeploymentSuccess", false));
    }

    @Test
    public void leavingAfterThePageEndedLetsTheDownloadEndQuietly() {
        launch();
        runUntil(() -> onScreen(WorldViewFragment.class));
        WorldViewFragment screen = (WorldViewFragment) Host.screen(activity);
        AsyncTask<?, ?, ?> download;
        // the server's stand-in answers nothing while the test holds it
        synchronized (server) {
            runUntil(() -> field(screen, "mReqGetResourceTask") != null);
            download = (AsyncTask<?, ?, ?>) field(screen, "mReqGetResourceTask");
            WebView web = view(R.id.webview);
            // The case under test is ending the page through its URL hook while the download task
            // is still pending.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kimitokurio://tutorial_finish");
            controller.pause().stop().destroy();
        }
        // its result comes to a screen that has gone
        runUntil(() -> download.getStatus() == AsyncTask.Status.FINISHED);
    }
}
