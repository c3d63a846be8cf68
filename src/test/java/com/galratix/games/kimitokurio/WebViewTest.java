/*
 * Tests the app's WebActivity, opened through the engine's NotifyLaunchWebView command. The
 * activity's WebView is driven by hand because Robolectric's WebView loads nothing: the tests call
 * the client's page callbacks and shouldOverrideUrlLoading themselves. Links with the kimitokurio
 * scheme carry commands in q: back, error, sound, analytics, external and splash. Together the
 * tests check the page each type opens, the syncs and pushes on close, JS alerts, the back key and
 * the session cookies.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.games.kimitokurio.activity.WebActivity;
import com.galratix.games.kimitokurio.manager.UserManager;
import com.galratix.games.kimitokurio.mxe.MxeConst;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeWebViewType;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.stub.Host;
import com.galratix.games.kimitokurio.util.BGMPlayManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewTest extends AppTest {

    /**
     * Prefix of local pages; link strips it to open the asset.
     */
    private static final String ASSETS = "file:///android_asset/";
    private static final String ERROR_PAGE = ASSETS + "html/error/index.html";
    private static final String TUTORIAL_PAGE = ASSETS + "html/tutorial/index.html";

    /**
     * Set by openWeb for the web view most recently opened.
     */
    private WebActivity web;
    private WebView view;

    /** The engine asks for a web view; the device launches the activity that the app started. */
    private void openWeb(int type, String path) {
        call(MxeConst.MxeCommand.NotifyLaunchWebView, type, path);
        // The app only records the started intent, so the test waits for it and builds the
        // activity from it itself.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        web = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        view = web.findViewById(R.id.webview);
    }

    private WebViewClient client() {
        return shadowOf(view).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(view).getWebChromeClient();
    }

    /** WebView starts and finishes the page it was told to load. */
    private String loadPage() {
        // The page the app asked for; the callbacks follow in the order a device gives them,
        // started then finished.
        String url = shadowOf(view).getLastLoadedUrl();
        client().onPageStarted(view, url, null);
        client().onPageFinished(view, url);
        return url;
    }

    private void click(String url) {
        // True means the app handled the link itself and the WebView loads nothing.
        assertTrue(client().shouldOverrideUrlLoading(view, url));
    }

    /** The link of a local page, as its user taps it. */
    private String link(String page) throws Exception {
        try (InputStream in = context.getAssets().open(page.substring(ASSETS.length()))) {
            // Only the first href in the page is taken.
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    private boolean indicatorShowing() {
        // Any open dialog that is not an AlertDialog counts as the indicator.
        return Host.dialogs().stream().anyMatch(d -> !(d instanceof AlertDialog));
    }

    @Test
    public void eachTypeOpensItsPage() {
        openEngineScreen();
        String base = Server.baseURL(context);
        // Indexed by the type value, from 0 up; only the talk type uses the path given below, and
        // types 0 and 2 open the same page.
        String[] pages = {base + "/contents", base + "/contents/help", base + "/contents", base + "/talk/7",
                base + "/common/alignment/kurio__category_big__category_big_id&page=1", base + "/common/news",
                base + "/common/achievement", "https://support.example/help/-/inquiry/", base + "/common",
                base + "/common/collection", TUTORIAL_PAGE};
        for (int type = 0; type < pages.length; type++) {
            openWeb(type, "/talk/7");
            assertEquals(pages[type], shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void backOnAServerPageSyncsWithTheServerAndCloses() {
        openEngineScreen();
        openWeb(MxeWebViewType.Information.getValue(), "");
        loadPage();
        drainPushes();
        // Kept to show that the back sync replaces the point data.
        String logId = UserManager.getsInstance().pointData.id;
        // Cleared, so the wait below can only pass once the news check has refilled it.
        UserManager.getsInstance().unreadInfo = null;
        int sent = server.getRequestPaths().size();
        click("kimitokurio://?q=back");
        runUntil(() -> web.isFinishing() && UserManager.getsInstance().unreadInfo != null);
        List<String> paths = server.getRequestPaths();
        // Both requests are sent, in either order.
        assertTrue(paths.subList(sent, paths.size()).containsAll(Arrays.asList("/api/news/check", "/api/enepo/update")));
        assertEquals(1, UserManager.getsInstance().unreadInfo.news);
        assertNotEquals(logId, UserManager.getsInstance().pointData.id);
        // The points refresh is pushed before the close.
        assertEquals(MxePushInformationType.RefreshPoint, receivePush());
        assertEquals(MxePushInformationType.WebViewClose, receivePush());
    }

    @Test
    public void failedPointSyncAsksAgainAndClosesOnceItSucceeds() {
        openEngineScreen();
        openWeb(MxeWebViewType.Information.getValue(), "");
        loadPage();
        drainPushes();
        server.failPath("/api/enepo/update", true);
        click("kimitokurio://?q=back");
        assertEquals("再試行: エネポの同期に失敗しました。", awaitAlert());
        // The web view stays open while the points sync keeps failing.
        assertFalse(web.isFinishing());
        server.clearFailures();
        server.setMaintenance(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // Each kind of failure asks again: a failed request, maintenance, then an unknown error.
        assertTrue(awaitAlert().startsWith("メンテナンスのお知らせ: "));
        server.setMaintenance(false);
        server.answerError("/api/enepo/update", "E0009", "同期できません");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("通信エラー: 同期できません", awaitAlert());
        assertFalse(web.isFinishing());
        server.clearFailures();
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the sync passes, the view closes and the points refresh is pushed.
        runUntil(() -> web.isFinishing());
        assertEquals(MxePushInformationType.RefreshPoint, receivePush());
    }

    @Test
    public void backOnTheTutorialOrErrorPageCloses() throws Exception {
        openEngineScreen();
        // Counted first, so the last line can show that neither close sent a request.
        int sent = server.getRequestPaths().size();
        openWeb(MxeWebViewType.TutorialMentalTraningTalk.getValue(), "");
        drainPushes();
        // The tutorial page's first link is its back link.
        click(link(loadPage()));
        assertTrue(web.isFinishing());
        assertEquals(MxePushInformationType.WebViewClose, receivePush());

        openWeb(MxeWebViewType.Other.getValue(), "");
        client().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        // An error after the page starts makes the app load the local error page, which loadPage
        // then returns.
        client().onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", shadowOf(view).getLastLoadedUrl());
        assertEquals(ERROR_PAGE, loadPage());
        click(link(ERROR_PAGE));
        assertTrue(web.isFinishing());
        assertEquals(MxePushInformationType.WebViewClose, receivePush());
        assertEquals(sent, server.getRequestPaths().size());
    }

    @Test
    public void errorLinkLoadsTheErrorPage() {
        openEngineScreen();
        openWeb(MxeWebViewType.Help.getValue(), "");
        loadPage();
        click("kimitokurio://?q=error");
        assertEquals(ERROR_PAGE, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void soundLinksPlayAndStopTheBgm() {
        openEngineScreen();
        openWeb(MxeWebViewType.Gallery.getValue(), "");
        loadPage();
        BGMPlayManager bgm = BGMPlayManager.getInstance(context);
        // automode=on sets the web auto mode; a play without it clears the mode again.
        click("kimitokurio://?q=sound&state=play&name=bgm_0012&automode=on");
        // Playback starts on the player's own time, so the test waits for it.
        runUntil(() -> ((MediaPlayer) field(bgm, "mCurrentMP")).isPlaying());
        assertEquals(BGMPlayManager.BGM_0012_IDX, field(bgm, "mIdxPlaying"));
        assertTrue(BGMPlayManager.isWebAutomode());
        click("kimitokurio://?q=sound&state=play&name=bgm_0012");
        assertFalse(BGMPlayManager.isWebAutomode());
        click("kimitokurio://?q=sound&state=stop");
        assertEquals(BGMPlayManager.BGM_NOT_PLAYING, field(bgm, "mIdxPlaying"));
    }

    @Test
    public void analyticsExternalAndSplashLinks() {
        openEngineScreen();
        openWeb(MxeWebViewType.Achieve.getValue(), "");
        loadPage();
        click("kimitokurio://?q=analytics&category=web&name=achieve");
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("trackEvent web achieve")));

        // The target comes percent-encoded and leaves decoded in an ACTION_VIEW intent.
        click("kimitokurio://?q=external&url=https%3A%2F%2Fexample.com%2Fpage");
        Intent external = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.com/page", external.getDataString());

        // Waits until no indicator shows, so the one seen after splash is new.
        runUntil(() -> !indicatorShowing());
        click("kimitokurio://?q=splash");
        runUntil(this::indicatorShowing);
    }

    @Test
    public void sessionErrorAlertFinishesBothActivities() {
        openEngineScreen();
        openWeb(MxeWebViewType.MentalTraining.getValue(), "");
        String url = loadPage();
        drainPushes();
        boolean[] confirmed = new boolean[1];
        // True means the app shows its own alert; its OK confirms the JsResult.
        assertTrue(chrome().onJsAlert(view, url, "何かのお知らせです", new JsResult(r -> confirmed[0] = r.getResult())));
        assertEquals("何かのお知らせです", shadowOf(Host.alert()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        assertFalse(web.isFinishing());
        // An ordinary alert neither closes the view nor pushes anything.
        assertEquals(MxePushInformationType.None, receivePush());

        assertTrue(chrome().onJsAlert(view, url, "セッションが切れました。", new JsResult(r -> { })));
        // The session-expired text pushes WebViewClose at once, before OK.
        assertEquals(MxePushInformationType.WebViewClose, receivePush());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(web.isFinishing());
        // OK finishes the web activity and the engine's activity both.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksAndOkCloses() {
        openEngineScreen();
        openWeb(MxeWebViewType.Collection.getValue(), "");
        loadPage();
        drainPushes();
        // A device's WebView passes the key its page leaves to View.dispatchKeyEvent, which calls the
        // key listener; Robolectric's WebView has no page engine to do that.
        View.OnKeyListener keys = (View.OnKeyListener) field(field(view, "mListenerInfo"), "mOnKeyListener");
        // True shows the app consumed the back key instead of letting it go back.
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog ask = Host.alert();
        assertEquals(context.getString(R.string.alert_message_web_finish), shadowOf(ask).getMessage());
        assertFalse(web.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(web.isFinishing());
        assertEquals(MxePushInformationType.WebViewClose, receivePush());
    }

    @Test
    public void pageStartSetsTheSessionCookiesForTheServer() {
        openEngineScreen();
        openWeb(MxeWebViewType.Lineup.getValue(), "");
        loadPage();
        // The server's user id and token are set as cookies for the server's base URL, so its
        // pages get them.
        assertEquals("UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context),
                CookieManager.getInstance().getCookie(Server.baseURL(context) + "/common/news"));
    }
}
