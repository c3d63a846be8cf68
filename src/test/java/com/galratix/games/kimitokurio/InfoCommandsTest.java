/*
 * Sends the engine's info commands through AppTest's call helper and reads each answer back with
 * nextInt, nextString and nextFloat, in the order the app writes the values. The answers come from
 * different places: the device for the screen, the server for the time, the app for paths, elapsed
 * time and version, and the log for the output commands. Each value is therefore checked against
 * its own source.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCommand;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeResult;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeScreenOrientation;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class InfoCommandsTest extends AppTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void infoCommandsAnswerFromTheDeviceTheServerAndTheApp() throws Exception {
        long started = System.currentTimeMillis();
        openEngineScreen();

        call(MxeCommand.GetSeverTime);
        // The six ints are read in the order LocalDateTime.of takes them, year through second, and
        // the result code follows them.
        LocalDateTime server = LocalDateTime.of(nextInt(), nextInt(), nextInt(), nextInt(), nextInt(), nextInt());
        assertEquals(MxeResult.Ok.getValue(), nextInt());
        Duration ago = Duration.between(server, LocalDateTime.now(ZoneId.of("Asia/Tokyo")));
        // The server time is compared with Tokyo time: it must not be ahead of now and must be
        // less than a minute old.
        assertTrue(ago.toString(), !ago.isNegative() && ago.getSeconds() < 60);

        call(MxeCommand.GetResourcesDirectoryPath);
        assertEquals(context.getDir("res", Context.MODE_PRIVATE).getAbsolutePath(), nextString());

        call(MxeCommand.GetApplicationElapsedSec);
        int sec = nextInt();
        // The elapsed seconds are bounded by the wall time since the test began; for example, 3.9
        // s since started allows 0 to 3.
        assertTrue(sec >= 0 && sec <= (System.currentTimeMillis() - started) / 1000);

        call(MxeCommand.GetScreenInformation);
        assertEquals(720, nextInt());
        assertEquals(1280, nextInt());
        assertEquals(MxeScreenOrientation.Portrait.getValue(), nextInt());
        assertEquals(2f, nextFloat(), 0);
        assertEquals(0, nextInt());

        call(MxeCommand.GetLaunchInformation);
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, nextString());

        call(MxeCommand.GetAssetsFilePath, "resource/font/KodomoRounded.otf");
        assertEquals("./resource/font/KodomoRounded.otf", nextString());

        // OutputLog is sent with embeddedSetString and raw UTF-8 bytes rather than through call,
        // and the text must reach the MxeContents log tag unchanged.
        engine().embeddedSetString(MxeCommand.OutputLog.getValue(), "場面 1 開始".getBytes(StandardCharsets.UTF_8));
        assertTrue(logged("MxeContents", "場面 1 開始"));

        call(MxeCommand.SendMetapsAnalytics, "map", "stage_clear");
        assertTrue(logged("Analytics", "trackEvent map stage_clear"));
    }

    /**
     * Scans every item logged under the tag and returns true at the first exact message match; it
     * returns false when nothing matches or the tag has no entries.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
