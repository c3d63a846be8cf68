package com.galratix.games.kimitokurio.net.entity;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認証結果を保持するエンティティ
 */
public class AuthEntity {
    private static final String TAG = AuthEntity.class.getSimpleName();

    private AuthEntity() {
    }

    /**
     * 認証トークン
     */
    public String token;

    /**
     * Returns null when the token is missing.
     */
    public static AuthEntity parse(String jsonStr) {

        AuthEntity entity = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new AuthEntity();
            entity.token = json.getString("Token");
        } catch (JSONException e) {
            MyLog.e(TAG, "error in parse", e);
            return null;
        }

        return entity;
    }
}
