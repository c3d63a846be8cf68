/*
 * Tests the version check at the splash screen against the test server, covering an outdated app,
 * maintenance, unknown errors, a failed request and an auth error. Each test sets the server's
 * state before launch or before the press that retries, reads the alert and presses OK. What
 * matters is whether OK asks again, opens the store, or finishes the activity.
 */
package com.galratix.games.kimitokurio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galratix.games.kimitokurio.fragment.WorldViewFragment;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void outdatedAppGetsTheStoreDialog() {
        // a newer version with fewer parts is newer too
        for (String version : new String[]{"1.0.3", "2.0"}) {
            server.setAppVersion(version);
            launch();
            assertEquals("バージョン更新: 新しいバージョンがあります。ストアから更新してください。", awaitAlert());
            press(BUTTON_POSITIVE);
            // OK opens the store page for the app's own package and finishes the splash.
            assertEquals("market://details?id=com.galratix.games.kimitokurio",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void maintenanceAndUnknownErrorsShowTheirTextsAndAskAgain() {
        server.setMaintenance(true);
        launch();
        String alert = awaitAlert();
        // Each time line holds 16 characters drawn only from digits, slashes, spaces and colons.
        assertTrue(alert, alert.matches("メンテナンスのお知らせ: ただいまメンテナンス中です。\n開始時間：[0-9/ :]{16}\n終了時間：[0-9/ :]{16}"));
        server.setMaintenance(false);
        // Set before the press, because OK sends the version request again.
        server.answerError("/api/game/version", "E0009", "しばらくしてからお試しください");
        press(BUTTON_POSITIVE);
        assertEquals("通信エラー: しばらくしてからお試しください", awaitAlert());
        server.clearFailures();
        press(BUTTON_POSITIVE);
        runUntil(() -> onScreen(WorldViewFragment.class));
    }

    @Test
    public void failedRequestShowsTheRetryDialogWhoseButtonAsksAgain() {
        server.failPath("/api/game/version", true);
        launch();
        assertEquals("再試行: バージョン情報の取得に失敗しました。", awaitAlert());
        server.clearFailures();
        press(BUTTON_POSITIVE);
        runUntil(() -> onScreen(WorldViewFragment.class));
    }

    @Test
    public void authErrorFinishesTheActivity() {
        // Code E0002 gets the auth title, and its OK finishes the activity instead of asking
        // again.
        server.answerError("/api/game/version", "E0002", "ユーザ認証に失敗しました");
        launch();
        assertEquals("認証エラー: ユーザ認証に失敗しました", awaitAlert());
        press(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
