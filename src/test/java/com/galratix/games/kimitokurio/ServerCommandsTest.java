/*
 * Tests the engine's server and billing commands: lottery, item orders, data syncs and unread
 * counts. Each test opens the engine screen, sends a command with call, and reads the result
 * either as a push or as values taken with nextInt and pushInt. Error dialogs are read with
 * awaitAlert and answered with press. Many flows push their outcome only after OK is pressed, so a
 * receivePush taken before the press gives None. The test server's state (maintenance, failing
 * paths, error answers) must be set before the command that reaches it, and cleared before the
 * press whose retry should succeed.
 */
package com.galratix.games.kimitokurio;

import static com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType.DataSyncFail;
import static com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType.DataSyncSuccess;
import static com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType.LotFail;
import static com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType.LotSuccess;
import static com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType.None;
import static com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType.OrderFail;
import static com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType.OrderSuccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.galratix.games.kimitokurio.app.MyApplication;
import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.manager.UserManager;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCommand;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeSyncPhaseContents;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeUnreadInformation;
import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** The engine's commands that go to the server or billing: lottery, item order, data sync, unread counts. */
public class ServerCommandsTest extends AppTest {

    /**
     * Only the start of the maintenance alert, matched with startsWith, because the full alert
     * goes on with start and end time lines, as SplashTest's pattern shows.
     */
    private static final String MAINTENANCE = "メンテナンスのお知らせ: ただいまメンテナンス中です。";

    @Test
    public void lotteryDrawsWithTheEnePointsAndPushesTheKuriosAndDecoItem() {
        openEngine();
        // Sets the four point slots to 10, 20, 30 and 0, so the read after the lottery shows
        // exactly what was taken.
        call(MxeCommand.SetEnepoData, 10, 20, 30, 0);
        assertEquals(DataSyncSuccess, sync(MxeSyncPhaseContents.BeforeLot));
        // The indicator is still up after the BeforeLot sync; it is down again by the time the
        // lottery's parameters have been read.
        assertTrue(indicatorShowing());

        // The first three arguments are the points the lottery takes, as the later read shows:
        // 10-1, 20-2 and 30-3.
        call(MxeCommand.NotifyLotStart, 1, 2, 3, 0, 2);
        assertEquals(LotSuccess, receivePush());
        // The push carries the server's last draw value for value and in the same order; each
        // pushInt reads the next parameter.
        int[] draw = server.getLastDraw();
        for (int value : draw) {
            assertEquals(value, pushInt());
        }
        assertFalse(indicatorShowing());

        // the server took the points that the lottery named: yellow 1, green 2, red 3
        assertEquals(DataSyncSuccess, sync(MxeSyncPhaseContents.AfterLot));
        call(MxeCommand.GetEnepoData);
        // 10-1=9, 20-2=18, 30-3=27, and the fourth slot stays 0.
        assertEquals(Arrays.asList(9, 18, 27, 0), Arrays.asList(nextInt(), nextInt(), nextInt(), nextInt()));
    }

    @Test
    public void lotteryServerErrorOrFailedRequestShowsItsDialogAndOkPushesLotFail() {
        openEngine();
        server.setMaintenance(true);
        call(MxeCommand.NotifyLotStart, 0, 0, 0, 0, 1);
        assertTrue(awaitAlert().startsWith(MAINTENANCE));
        // While the dialog is open nothing is pushed; LotFail comes only on OK.
        assertEquals(None, receivePush());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LotFail, receivePush());
        // Unlike the auth error at the splash, a maintenance answer here leaves the activity
        // running.
        assertFalse(activity.isFinishing());

        server.setMaintenance(false);
        server.failPath("/api/gacha/do", true);
        call(MxeCommand.NotifyLotStart, 0, 0, 0, 0, 1);
        // A request that fails outright gets a fixed text, not a message from the server.
        assertEquals("通信エラー: 通信に失敗しました。電波の良い所で再試行してください。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LotFail, receivePush());

        // Without this the failing path would still hold, and the error answer below would never
        // be reached.
        server.clearFailures();
        server.answerError("/api/gacha/do", "E0004", "抽選できませんでした");
        call(MxeCommand.NotifyLotStart, 0, 0, 0, 0, 1);
        // For an unknown code, the server's own message follows the error title.
        assertEquals("通信エラー: 抽選できませんでした", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LotFail, receivePush());
    }

    @Test
    public void unpaidOrderShowsTheFailureDialogAndOkPushesOrderFail() {
        openEngine();
        assertEquals(DataSyncSuccess, sync(MxeSyncPhaseContents.BeforeOrder));
        // No purchase is queued with IabHelper, so billing ends the order unpaid.
        call(MxeCommand.NotifyItemOrder, "kimitokurio.enepo1");
        assertEquals("購入エラー: 購入を完了できませんでした。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(OrderFail, receivePush());
        assertFalse(indicatorShowing());

        // the ended order lets the next one run; a second order while it runs fails at once
        call(MxeCommand.NotifyItemOrder, "kimitokurio.enepo1");
        // The order has just started and is still running, so nothing is pushed yet.
        assertEquals(None, receivePush());
        call(MxeCommand.NotifyItemOrder, "kimitokurio.enepo1");
        // An order sent while another runs is refused at once with OrderFail and no dialog of its
        // own.
        assertEquals(OrderFail, receivePush());
        // This dialog belongs to the first order, and its OK gives that order's OrderFail.
        assertEquals("購入エラー: 購入を完了できませんでした。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(OrderFail, receivePush());
    }

    @Test
    public void paidOrderIsConsumedItsReceiptVerifiedAndOrderSuccessPushed() {
        openEngine();
        // Queues the purchase that billing returns for the next order; the server is told to
        // accept receipts so verification passes.
        IabHelper.setTestNextPurchase(new Purchase("kimitokurio.enepo2", "token-2", "order-2", "{}"));
        server.setAcceptReceipts(true);
        assertEquals(DataSyncSuccess, sync(MxeSyncPhaseContents.BeforeOrder));
        call(MxeCommand.NotifyItemOrder, "kimitokurio.enepo2");
        // awaitPush polls, because the success is pushed only after the consume and verify steps
        // have finished.
        assertEquals(OrderSuccess, awaitPush());
        assertNull(Host.alert());
        List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("Analytics");
        // Checks the most recent Analytics log line, which carries the product, 240 and JPY.
        assertEquals("trackPurchase kimitokurio.enepo2 240 JPY", tracked.get(tracked.size() - 1).msg);
        // Reading with default "def" shows the preference was never written by this order.
        assertEquals("def", MyPreferences.getInstance().getString(context, "TransactionCount_ProductID", "def"));

        // the verified receipt gave the shop row's 200 special points
        assertEquals(DataSyncSuccess, sync(MxeSyncPhaseContents.AfterOrder));
        assertFalse(indicatorShowing());
        call(MxeCommand.GetEnepoData);
        // Only the fourth slot gains the 200 points; the other three stay 0.
        assertEquals(Arrays.asList(0, 0, 0, 200), Arrays.asList(nextInt(), nextInt(), nextInt(), nextInt()));
    }

    @Test
    public void leftoverPurchaseIsConsumedOnceTheUserSaysOk() {
        openEngine();
        // putTestPurchase leaves a purchase already owned before the order starts, which the app
        // must finish first.
        IabHelper.putTestPurchase(new Purchase("kimitokurio.enepo2", "token-2", "order-2", "{}"));
        server.setAcceptReceipts(true);
        call(MxeCommand.NotifyItemOrder, "kimitokurio.enepo2");
        assertEquals("購入エラー: 未完了の購入があります。処理を再開します。", awaitAlert());
        // OK resumes the leftover purchase, and it ends in the same OrderSuccess as a fresh paid
        // order.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(OrderSuccess, awaitPush());
    }

    @Test
    public void refusedReceiptIsRetriedThreeTimesThenTheOrderFails() {
        openEngine();
        // Receipts are not accepted here, so every verification is refused.
        IabHelper.setTestNextPurchase(new Purchase("kimitokurio.enepo1", "token-1", "order-1", "{}"));
        call(MxeCommand.NotifyItemOrder, "kimitokurio.enepo1");
        // Each OK on the refusal dialog sends the receipt again, three times in all.
        for (int i = 0; i < 3; i++) {
            assertEquals("購入エラー: 購入を確認できませんでした", awaitAlert());
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // After the third retry the app stops with this text, and its OK fails the order.
        assertEquals("購入エラー: 購入の確認が混み合っています。しばらくしてから再試行してください。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(OrderFail, receivePush());
        // Four verification requests: the first try plus three retries.
        assertEquals(4, server.getRequestPaths().stream().filter("/api/receip/verification"::equals).count());
        assertEquals("def", MyPreferences.getInstance().getString(context, "TransactionCount_ProductID", "def"));
    }

    @Test
    public void eachSyncPhaseSendsWhatItSaysAndPushesDataSyncSuccess() {
        openEngine();
        List<String> both = Arrays.asList("/api/game/set", "/api/enepo/update");
        List<String> game = Arrays.asList("/api/game/set");
        List<String> points = Arrays.asList("/api/enepo/update");
        // Indexed by each phase's ordinal, so the entries follow the declaration order of
        // MxeSyncPhaseContents; a new or moved phase must be matched here.
        List<?> expected = Arrays.asList(both, both, game, points, points, both, points);
        for (MxeSyncPhaseContents phase : MxeSyncPhaseContents.values()) {
            // Counts the requests made before this phase, so only the ones this phase sent are
            // compared below.
            int sent = server.getRequestPaths().size();
            assertEquals(phase.name(), DataSyncSuccess, sync(phase));
            List<String> paths = server.getRequestPaths();
            // List equality also checks order: where both are sent, game data goes before points.
            assertEquals(phase.name(), expected.get(phase.ordinal()), paths.subList(sent, paths.size()));
        }
    }

    @Test
    public void failedSyncRequestGivesUpBeforeLotAndIsRetriedInOtherPhases() {
        openEngine();
        server.failPath("/api/game/set", false);
        // Sent with call, not sync, because a dialog comes before any push.
        call(MxeCommand.NotifyDataSyncRequest, MxeSyncPhaseContents.BeforeLot.getValue());
        assertEquals("通信エラー: ゲームデータの同期に失敗しました。", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        // In the BeforeLot phase, OK gives up at once with DataSyncFail.
        assertEquals(DataSyncFail, receivePush());
        assertFalse(indicatorShowing());

        // In the Boot phase the same failure asks again instead.
        call(MxeCommand.NotifyDataSyncRequest, MxeSyncPhaseContents.Boot.getValue());
        assertEquals("通信エラー: ゲームデータの同期に失敗しました。", awaitAlert());
        // Moving the failure to the points path before OK lets the retried game data request pass
        // and shows that the points request has its own dialog.
        server.clearFailures();
        server.failPath("/api/enepo/update", true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("通信エラー: エネポの同期に失敗しました。", awaitAlert());
        server.clearFailures();
        press(DialogInterface.BUTTON_POSITIVE);
        // With all failures cleared, the retry of the points request succeeds and the phase pushes
        // DataSyncSuccess.
        assertEquals(DataSyncSuccess, awaitPush());
    }

    @Test
    public void serverErrorsFailTheGameDataSyncAndRetryTheEnePointSync() {
        openEngine();
        server.setMaintenance(true);
        call(MxeCommand.NotifyDataSyncRequest, MxeSyncPhaseContents.Change.getValue());
        assertTrue(awaitAlert().startsWith(MAINTENANCE));
        press(DialogInterface.BUTTON_POSITIVE);
        // A server error in the Change phase fails the game data sync on OK.
        assertEquals(DataSyncFail, receivePush());

        call(MxeCommand.NotifyDataSyncRequest, MxeSyncPhaseContents.BeforeWebView.getValue());
        assertTrue(awaitAlert().startsWith(MAINTENANCE));
        server.setMaintenance(false);
        // In BeforeWebView, OK retries; maintenance is off by then, so the retry succeeds.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DataSyncSuccess, awaitPush());
        assertFalse(activity.isFinishing());

        // an unknown code shows the server's message: OK fails the game data sync, Retry sends the points again
        server.answerError("/api/game/set", "E0009", "同期できません");
        call(MxeCommand.NotifyDataSyncRequest, MxeSyncPhaseContents.Change.getValue());
        assertEquals("通信エラー: 同期できません", awaitAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DataSyncFail, receivePush());
        server.answerError("/api/enepo/update", "E0009", "同期できません");
        call(MxeCommand.NotifyDataSyncRequest, MxeSyncPhaseContents.BeforeWebView.getValue());
        assertEquals("通信エラー: 同期できません", awaitAlert());
        server.clearFailures();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DataSyncSuccess, awaitPush());
    }

    @Test
    public void unreadCountsAreThoseTheServerGaveAtAuth() {
        openEngine();
        // Waits until UserManager holds the unread info the server sent at auth, because the
        // counts come from it.
        runUntil(() -> UserManager.getsInstance().unreadInfo != null);
        // call returns the engine's answer directly: 1 for Information and 0 for Achieve.
        assertEquals(1, call(MxeCommand.NotifyUnreadInfomationRequest, MxeUnreadInformation.Information.getValue()));
        assertEquals(0, call(MxeCommand.NotifyUnreadInfomationRequest, MxeUnreadInformation.Achieve.getValue()));
    }

    /** The engine screen, with the pushes of its start (resume, size change) taken. */
    private void openEngine() {
        openEngineScreen();
        // Takes the resume and size-change pushes, so the first receivePush in a test sees only
        // the command's own push.
        drainPushes();
    }

    /** Asks for the phase's data sync and gives the push that ends it. */
    private MxePushInformationType sync(MxeSyncPhaseContents phase) {
        call(MxeCommand.NotifyDataSyncRequest, phase.getValue());
        return awaitPush();
    }

    private MxePushInformationType awaitPush() {
        // The one-element array lets the lambda keep the push it read; each receivePush takes one
        // push, and polling ends at the first one that is not None.
        MxePushInformationType[] push = {None};
        runUntil(() -> (push[0] = receivePush()) != None);
        return push[0];
    }

    /** The next parameter of the push that the engine received last, read with GetPushParameter. */
    private int pushInt() {
        int[] value = new int[1];
        // GetPushParameter writes the next parameter into value[0].
        engine().embeddedGetState(MxeCommand.GetPushParameter.getValue(), value);
        return value[0];
    }

    private boolean indicatorShowing() {
        // Exactly one open indicator counts as showing; a count of 0 or above 1 does not.
        return ((MyApplication) context).mCntIndicator == 1;
    }
}
