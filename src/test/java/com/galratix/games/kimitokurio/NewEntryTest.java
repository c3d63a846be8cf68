/*
 * Tests nickname registration on the new-entry screen. The enter helper opens the entrance, goes
 * to new entry, types a name and presses OK. A hiragana name sends /api/auth/init and opens the
 * prepare screen. Empty or non-hiragana names are rejected with no request sent, while server
 * errors and connection failures show alerts whose button sends the request again.
 */
package com.galratix.games.kimitokurio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.galratix.games.kimitokurio.app.MyApplication;
import com.galratix.games.kimitokurio.fragment.NewEntryFragment;
import com.galratix.games.kimitokurio.fragment.PrepareFragment;
import com.galratix.games.kimitokurio.net.Server;

import org.junit.Test;

public class NewEntryTest extends AppTest {

    /**
     * Every test starts here, so each one begins with the name already submitted from a fresh
     * entrance.
     */
    private void enter(String name) {
        openEntrance();
        click(R.id.start);
        runUntil(() -> onScreen(NewEntryFragment.class));
        this.<EditText>view(R.id.text_name).setText(name);
        click(R.id.ok);
    }

    @Test
    public void hiraganaNameRegistersAndOpensPrepare() {
        enter("くりお");
        runUntil(() -> onScreen(PrepareFragment.class));
        // The stored user id comes from the registration answer.
        assertEquals("100001", Server.getUserId(context));
        assertTrue(server.getRequestPaths().contains("/api/auth/init"));
    }

    @Test
    public void emptyOrNotHiraganaNamesGetTheirInputErrorsAndSendNothing() {
        enter("");
        assertEquals("入力エラー: ニックネームを入力してください。", awaitAlert());
        press(BUTTON_POSITIVE);
        // Katakana fails the hiragana check and produces the second input error.
        this.<EditText>view(R.id.text_name).setText("クリオ");
        click(R.id.ok);
        assertEquals("入力エラー: ニックネームはひらがなで入力してください。", awaitAlert());
        press(BUTTON_POSITIVE);
        assertFalse(server.getRequestPaths().contains("/api/auth/init"));
    }

    @Test
    public void serverInputAndUnknownErrorsShowTheirMessagesOverTheIndicatorAndSendAgain() {
        server.answerError("/api/auth/init", "E0001", "このニックネームは使えません");
        enter("くりお");
        assertEquals("入力エラー: このニックネームは使えません", awaitAlert());
        // The progress indicator stays showing under the alert, so it is not dismissed while an
        // error is pending.
        Dialog indicator = ((MyApplication) context).mIndicatorDialog.getDialog();
        assertTrue(indicator.isShowing());
        // A different error is queued before pressing OK, which shows that the button sends the
        // request again and that an unknown code gets the communication-error title instead of the
        // input-error one.
        server.answerError("/api/auth/init", "E0009", "登録できません");
        press(BUTTON_POSITIVE);
        assertEquals("通信エラー: 登録できません", awaitAlert());
        server.clearFailures();
        press(BUTTON_POSITIVE);
        // After the retry succeeds, the indicator must close before the prepare screen is reached.
        runUntil(() -> !indicator.isShowing());
        runUntil(() -> onScreen(PrepareFragment.class));
    }

    @Test
    public void failedRequestShowsTheConnectionDialogWhoseButtonSendsAgain() {
        server.failPath("/api/auth/init", true);
        enter("くりお");
        assertEquals("通信エラー: ユーザー登録に失敗しました。", awaitAlert());
        server.clearFailures();
        press(BUTTON_POSITIVE);
        runUntil(() -> onScreen(PrepareFragment.class));
    }
}
