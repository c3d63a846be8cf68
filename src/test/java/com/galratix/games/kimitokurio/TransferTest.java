/*
 * Tests the move of an account from one install to another through the transfer screen. One test
 * issues a code with its password on the first install, clears the preferences to act as a new
 * device, and enters the pair on the transfer screen. The other tests check the fields' filter and
 * the dialogs for a wrong pair, an unknown error and a failed request.
 */
package com.galratix.games.kimitokurio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import com.galratix.games.kimitokurio.app.MyApplication;
import com.galratix.games.kimitokurio.fragment.PrepareFragment;
import com.galratix.games.kimitokurio.fragment.TransferFragment;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.task.ReqEmitTransferCodeTask;

import org.json.JSONObject;
import org.junit.Test;

public class TransferTest extends AppTest {

    private void openTransfer() {
        openEntrance();
        click(R.id.transfer);
        // The transfer screen comes up after a fragment change, so the test waits for it.
        runUntil(() -> onScreen(TransferFragment.class));
    }

    private void send(String code, String password) {
        this.<EditText>view(R.id.inheritance_code).setText(code);
        this.<EditText>view(R.id.text_pass).setText(password);
        click(R.id.ok);
    }

    @Test
    public void issuedCodeAndPasswordMoveTheAccountToThisDevice() throws Exception {
        openEngineScreen();
        String userId = Server.getUserId(context), device = Server.getUUID(context);
        Bundle params = new Bundle();
        params.putString("Password", "pass1234");
        // Runs the issue task directly on the thread pool and blocks on get; its JSON data holds
        // the code under ChangeCode.
        Response issued = new ReqEmitTransferCodeTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params).get();
        String code = new JSONObject(issued.getStringData()).getString("ChangeCode");

        // another device: a new install, whose resources openEntrance deploys
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        openTransfer();
        send(code, "pass1234");
        runUntil(() -> onScreen(PrepareFragment.class));
        // The account's user id comes back on the new device, but the device id stays new.
        assertEquals(userId, Server.getUserId(context));
        assertNotEquals(device, Server.getUUID(context));
    }

    @Test
    public void fieldsTakeLettersAndDigitsOnly() {
        openTransfer();
        EditText field = view(R.id.inheritance_code);
        field.setText("ab-12 あC9");
        field.getText().append("_Z");
        // Hyphen, space, hiragana and underscore are dropped both on setText and on append: "ab-12
        // あC9" plus "_Z" gives "ab12C9Z".
        assertEquals("ab12C9Z", field.getText().toString());
    }

    @Test
    public void wrongPairOrUnknownErrorShowsTheServersMessageOverTheIndicator() {
        openTransfer();
        send("ABC123", "pass1234");
        assertEquals("入力エラー: 引き継ぎコードまたはパスワードが違います", awaitAlert());
        Dialog indicator = ((MyApplication) context).mIndicatorDialog.getDialog();
        // The alert opens over the indicator, which stays up until OK.
        assertTrue(indicator.isShowing());
        press(BUTTON_POSITIVE);
        runUntil(() -> !indicator.isShowing());
        // After a wrong pair the user stays on the transfer screen to try again.
        assertTrue(onScreen(TransferFragment.class));

        server.answerError("/api/auth/do_device_change", "E0009", "引き継ぎできません");
        send("ABC123", "pass1234");
        assertEquals("通信エラー: 引き継ぎできません", awaitAlert());
        press(BUTTON_POSITIVE);
        // For an unknown error, OK also clears the application's reference to the indicator
        // dialog.
        runUntil(() -> ((MyApplication) context).mIndicatorDialog == null);
    }

    @Test
    public void failedRequestShowsTheConnectionDialogAndStays() {
        // Set before the screen opens; only the change request fails.
        server.failPath("/api/auth/do_device_change", false);
        openTransfer();
        send("ABC123", "pass1234");
        assertEquals("通信エラー: 引き継ぎに失敗しました。", awaitAlert());
        press(BUTTON_POSITIVE);
        runUntil(() -> ((MyApplication) context).mIndicatorDialog == null);
        assertTrue(onScreen(TransferFragment.class));
    }
}
