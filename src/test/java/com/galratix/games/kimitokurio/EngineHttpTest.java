/*
 * Runs the engine's HTTP client against the test server and checks the file it writes and the
 * statuses it reports back to the engine. request opens a transfer with httpOpen and starts it
 * with httpConnect. It waits for connection status 9, which ends every run, then closes the
 * transfer and returns the recorded calls. The out field is shared so that each test can read what
 * the last request wrote.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvito.android_jni.shadow.ShadowMatrixEngineJniLib;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

public class EngineHttpTest extends AppTest {

    private File out;

    @Test
    public void aDownloadGoesToTheGivenFileAndItsProgressToTheEngine() throws Exception {
        openEngineScreen();
        List<String> calls = download("/api/game/resource/1.0", null, 1);
        long size = out.length();
        assertTrue(size > 0);
        // From status 4 on, the last value carries the total size, while the middle value, the
        // bytes received, stays 0 through status 7.
        assertEquals(Arrays.asList("httpSetConnectionStatus(3, 0, 0)", "httpSetConnectionStatus(4, 0, " + size + ")",
                "httpSetConnectionStatus(6, 0, " + size + ")", "httpSetConnectionStatus(7, 0, " + size + ")"),
                calls.subList(0, 4));
        // A finished download ends with status 7 at full progress, result 0 and then status 9.
        assertEquals(Arrays.asList("httpSetConnectionStatus(7, " + size + ", " + size + ")", "httpSetResultStatus(0)",
                "httpSetConnectionStatus(9, " + size + ", " + size + ")"), calls.subList(calls.size() - 3, calls.size()));
        try (ZipFile zip = new ZipFile(out)) {
            assertTrue(zip.getEntry("sound/bgm_0002.mp3") != null);
        }
    }

    @Test
    public void aPostSendsItsBodyAndFailuresReportTheirStatus() throws Exception {
        openEngineScreen();
        byte[] entry = "{\"UserName\":\"くりお\",\"DeviceID\":\"dev-2\"}".getBytes(StandardCharsets.UTF_8);
        // This POST sends the JSON body with method 0. The server's reply is written to out, and
        // it must contain a UserID.
        assertTrue(download("/api/auth/init", entry, 0).contains("httpSetResultStatus(0)"));
        assertTrue(new JSONObject(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8)).has("UserID"));

        // The server fails this path, and the engine reports that failure as result status 500.
        server.failPath("/api/game/version", false);
        assertTrue(download("/api/game/version", null, 1).contains("httpSetResultStatus(500)"));
        // A host that cannot be resolved gives result 1 and status 9 and never reports progress.
        assertEquals(Arrays.asList("httpSetConnectionStatus(3, 0, 0)", "httpSetResultStatus(1)",
                "httpSetConnectionStatus(9, 0, 0)"), request("http://no-such-host.invalid/", null, 1));
    }

    /** Runs a request to the server's path as the engine does and gives the statuses it reported. */
    private List<String> download(String path, byte[] body, int method) throws Exception {
        return request("http://" + context.getString(R.string.server_host) + path, body, method);
    }

    private List<String> request(String url, byte[] body, int method) throws Exception {
        // Recorded calls are cleared first, so the returned list holds only this request's
        // statuses.
        ShadowMatrixEngineJniLib.reset();
        // Every request writes to the same cache file, so out always points at the latest
        // response.
        out = new File(context.getCacheDir(), "engine_download");
        Object http = engine().httpOpen(1, url.getBytes(), out.getPath().getBytes(), null, null, body, method, false);
        assertTrue(engine().httpConnect(http));
        // Status 9 ends both the successful and the failing runs above, so waiting for it covers
        // both cases.
        runUntil(() -> ShadowMatrixEngineJniLib.getCalls().toString().contains("httpSetConnectionStatus(9, "));
        engine().httpClose(http);
        return ShadowMatrixEngineJniLib.getCalls();
    }
}
