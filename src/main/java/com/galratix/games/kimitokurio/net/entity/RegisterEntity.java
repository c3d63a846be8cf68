package com.galratix.games.kimitokurio.net.entity;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザー登録結果を保持するエンティティ
 */
public class RegisterEntity {
    private static final String TAG = RegisterEntity.class.getSimpleName();

    private RegisterEntity() {
    }

    /**
     * ユーザーID
     */
    public String userID;

    /**
     * Returns null when the user id is missing.
     */
    public static RegisterEntity parseJSONObject(String jsonStr) {

        RegisterEntity entity = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new RegisterEntity();
            entity.userID = json.getString("UserID");
        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            return null;
        }

        return entity;
    }
}
