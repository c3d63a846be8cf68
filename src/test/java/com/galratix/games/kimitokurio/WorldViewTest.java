package com.galratix.games.kimitokurio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import com.galratix.games.kimitokurio.app.MyPreferences;

import org.junit.Test;

public class WorldViewTest extends AppTest {

    @Test
    public void failedDownloadShowsTheRetryDialogWhoseButtonDownloadsAgain() {
        server.failPath("/api/game/resource/1.0", false);
        launch();
        assertEquals("再試行: リソースのダウンロードに失敗しました。", awaitAlert());
        server.clearFailures();
        press(BUTTON_POSITIVE);
        runUntil(() -> MyPreferences.getInstance().getBoolean(context, "ResourceDeploymentSuccess", false));
    }
}
