/*
 * Tests the prepare chain that runs once a user is known: auth token, game data, enepo update,
 * user data and settings requests run in order before the engine screen opens. It checks what the
 * chain stores: cookies, point data, unread counts and the user name. It checks how auth failures,
 * maintenance, unknown errors and connection failures raise alerts whose button finishes the app
 * or retries the step. It also checks how pending and test purchases are sent for receipt
 * verification before the game opens. The server records every request path, so order and counts
 * can be asserted.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.fragment.MatrixEngineFragment;
import com.galratix.games.kimitokurio.fragment.PrepareFragment;
import com.galratix.games.kimitokurio.manager.MasterDataManager;
import com.galratix.games.kimitokurio.manager.UserManager;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseHelper;
import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

public class PrepareTest extends AppTest {

    /**
     * The fixed order of the chain's requests, compared with the recorded paths from the third one
     * on.
     */
    private static final List<String> CHAIN = Arrays.asList("/api/auth/token", "/api/game/get",
            "/api/enepo/update", "/api/user-data/get", "/api/game/setting");

    @Test
    public void storedUserGoesThroughThePrepareChainToTheEngineScreen() {
        openEngineScreen();
        List<String> paths = server.getRequestPaths();
        // the unread counts run beside the chain, so only their place after auth is fixed
        assertTrue(paths.indexOf("/api/news/check") > paths.indexOf("/api/auth/token"));
        // Removing the unread-count request leaves only the chain in its fixed order;
        // remove(Object) drops only the first occurrence.
        paths.remove("/api/news/check");
        // subList(2, ...) skips the first two recorded requests, which come before the chain.
        assertEquals(CHAIN, paths.subList(2, paths.size()));
        // The engine screen gets the boot contents file through its "contents" argument.
        assertTrue(Host.screen(activity).getArguments().getString("contents").endsWith("/app_res/mxra/BootSelect.mxra"));

        MyPreferences prefs = MyPreferences.getInstance();
        // The cookies are stored in "Name=value; Path=/" form, built from the stored user id and
        // token.
        assertEquals("UserID=" + Server.getUserId(context) + "; Path=/", prefs.getString(context, "CookieValueUserID", null));
        assertEquals("Token=" + Server.getToken(context) + "; Path=/", prefs.getString(context, "CookieValueToken", null));
        // Unread counts arrive alongside the chain, so the test waits for them instead of reading
        // them at once.
        runUntil(() -> UserManager.getsInstance().unreadInfo != null);
        assertEquals(1, UserManager.getsInstance().unreadInfo.news);
        assertNotNull(prefs.getString(context, "PointData", null));
        assertEquals("くりお", UserManager.getsInstance().userData.name);
        assertTrue(PurchaseHelper.getInstance.isSetuped());
        // the price lookup found no prices, so the shop keeps its rows
        assertEquals("2,enepo_2,200,240,kimitokurio.enepo2,2", MasterDataManager.getsInstance().getMasterData("EnepoShopData").get(1));
    }

    @Test
    public void secondLaunchReadsTheGameDataFromPreferences() throws Exception {
        openEngineScreen();
        String stored = MyPreferences.getInstance().getString(context, "GameData", null);
        assertFalse(stored.contains("KurioStatusTotal"));

        controller.pause().stop().destroy();
        resetStatics();
        // Counting the requests before relaunching lets the check below look only at the second
        // launch's requests.
        int sent = server.getRequestPaths().size();
        launch();
        runUntil(() -> onScreen(MatrixEngineFragment.class));
        List<String> paths = server.getRequestPaths();
        // The second launch must not ask the server for game data, so the kurio count of 0 has to
        // come from preferences.
        assertFalse(paths.subList(sent, paths.size()).contains("/api/game/get"));
        assertEquals(0, UserManager.getsInstance().gameData.totalKurioCount);
    }

    @Test
    public void authOfAnUnknownUserFinishesTheActivity() {
        // With the resource version and deployment flag already set, deployment is skipped and the
        // launch goes straight to auth, which fails for this id.
        Server.setUserId(context, "999999");
        MyPreferences.getInstance().putFloat(context, "ResourceVersion", 1);
        MyPreferences.getInstance().putBoolean(context, "ResourceDeploymentSuccess", true);
        launch();
        assertEquals("認証エラー: ユーザ認証に失敗しました", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        // The auth alert's button finishes the activity instead of retrying.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maintenanceUnknownErrorsAndConnectionFailuresRetryTheirStep() {
        registerUser();
        launch();
        runUntil(() -> onScreen(PrepareFragment.class));
        // Maintenance is turned on once the prepare screen shows, so the next request gets the
        // maintenance answer.
        server.setMaintenance(true);
        String maintenance = awaitAlert();
        assertTrue(maintenance, maintenance.startsWith("メンテナンスのお知らせ: ただいまメンテナンス中です。"));

        server.setMaintenance(false);
        // Each retry clears the current failure and sets up the next one, so the three alerts come
        // from different steps: maintenance, an unknown error on auth, and a connection failure on
        // game data.
        server.answerError("/api/auth/token", "E0009", "認証できません");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("通信エラー: 認証できません", awaitAlert());

        server.clearFailures();
        server.failPath("/api/game/get", false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("通信エラー: ゲームデータの取得に失敗しました。", awaitAlert());

        server.clearFailures();
        press(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> onScreen(MatrixEngineFragment.class));
    }

    @Test
    public void pendingReceiptIsResentUntilTheCountUpLetsTheGameOpen() {
        MyPreferences prefs = MyPreferences.getInstance();
        // A transaction left in preferences makes the launch announce that an unfinished purchase
        // will be processed again; the key names are used exactly as they stand.
        prefs.putString(context, "TransactionCount_ProductID", "kimitokurio.enepo1");
        prefs.putString(context, "TransactionCount_Receoipt", "token-1");
        prefs.putString(context, "TransactionCount_TransactionID", "order-1");
        registerUser();
        launch();
        assertEquals("購入の再処理: 未完了の購入があります。処理を再開します。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        // the receipt check refuses: three retries, then the count-up message opens the game
        for (int i = 0; i < 3; i++) {
            assertEquals("購入エラー: 購入を確認できませんでした", awaitAlert());
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("購入エラー: 購入の確認が混み合っています。しばらくしてから再試行してください。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> onScreen(MatrixEngineFragment.class));
        // Four verification requests in total: the first one and three retries before the count-up
        // message.
        assertEquals(4, server.getRequestPaths().stream().filter("/api/receip/verification"::equals).count());
        // The pending transaction keys are cleared, so the read falls back to the default.
        assertEquals("def", prefs.getString(context, "TransactionCount_ProductID", "def"));
    }

    @Test
    public void testPurchaseIsConsumedAndItsReceiptVerified() {
        // The test purchase given to IabHelper is picked up at launch and handled as an unfinished
        // purchase.
        IabHelper.putTestPurchase(new Purchase("kimitokurio.enepo2", "token-2", "order-2", "{}"));
        server.setAcceptReceipts(true);
        registerUser();
        launch();
        assertEquals("購入の再処理: 未完了の購入があります。処理を再開します。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("購入完了: 購入が完了しました。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> onScreen(MatrixEngineFragment.class));
        assertTrue(server.getRequestPaths().contains("/api/receip/verification"));
        // The logged price 240 matches the fourth column of the kimitokurio.enepo2 row in
        // EnepoShopData.
        assertEquals("trackPurchase kimitokurio.enepo2 240 JPY", last(ShadowLog.getLogsForTag("Analytics")).msg);
        assertEquals("def", MyPreferences.getInstance().getString(context, "TransactionCount_ProductID", "def"));
    }

    /**
     * Returns the final element; an empty list makes get(-1) throw.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
