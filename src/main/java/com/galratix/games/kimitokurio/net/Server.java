/*
 * Static helpers that read the server environment and API version from resources, build the
 * User-Agent, keep the auth token and user id, and build endpoint URLs. The token and user id are
 * stored in MyPreferences encrypted with the device UUID from getUUID, which is created once,
 * stored encrypted under a fixed package string and decrypted on every read. Endpoint paths are
 * appended to baseURL, which is rebuilt from the scheme and host resources on each call.
 */
package com.galratix.games.kimitokurio.net;

import android.content.Context;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.util.Crypto;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.util.StringUtil;

import java.util.UUID;

public class Server {
    private static final String TAG = Server.class.getSimpleName();

    public static int getMode(Context context) {
        return context.getResources().getInteger(R.integer.server_env);
    }

    public static String getApiVersion(Context context) {
        return context.getResources().getString(R.string.server_env_text);
    }

    public static String getUserAgent(Context context) {
        // The JVM's default HTTP agent string, with an app tag appended.
        String ua = System.getProperty("http.agent");
        return ua + " com.galratix.games.kimitokurio(android)";
    }

    /**
     * Null when no token was stored; otherwise decrypted with the UUID from getUUID, so it must be
     * the same UUID that setToken used.
     */
    public static String getToken(Context context) {
        String token = MyPreferences.getInstance().getString(context,
                "AuthToken", null);
        if (token != null) {
            token = Crypto.decrypt(getUUID(context), token);
        }
        return token;
    }

    /**
     * A null token is stored as-is, clearing the saved value.
     */
    public static void setToken(Context context, String token) {
        if (token != null) {
            token = Crypto.encrypt(getUUID(context), token);
        }
        MyPreferences.getInstance().putString(context, "AuthToken", token);
    }

    /**
     * On the first call, or when StringUtil.isEmpty reports the stored value empty, a random UUID
     * is made and stored encrypted; later calls decrypt that stored value, so the result stays the
     * same while the preference is kept.
     */
    public static String getUUID(Context context) {
        MyLog.i(TAG, "getUUID <<<<");
        String uuid = MyPreferences.getInstance().getString(context, "UUID", null);
        if (StringUtil.isEmpty(uuid)) {
            uuid = Crypto.encrypt("com.galratix.games.kimitokurio", UUID.randomUUID().toString());
            MyPreferences.getInstance().putString(context, "UUID", uuid);
        }
        MyLog.i(TAG, "getUUID >>>>");
        return Crypto.decrypt("com.galratix.games.kimitokurio", uuid);
    }

    /**
     * Mirrors getToken: null if unset, else decrypted with the device UUID.
     */
    public static String getUserId(Context context) {
        String userId = MyPreferences.getInstance().getString(
                context, "UserId", null);
        if (userId != null) {
            userId = Crypto.decrypt(getUUID(context), userId);
        }
        return userId;
    }

    /**
     * Mirrors setToken; null clears the stored id.
     */
    public static void setUserId(Context context, String userId) {
        if (userId != null) {
            userId = Crypto.encrypt(getUUID(context), userId);
        }
        MyPreferences.getInstance().putString(context, "UserId", userId);
    }

    /**
     * Each endpoint below is baseURL plus a fixed path.
     */
    public static String getGetVersionPath(Context context) {
        return baseURL(context) + "/api/game/version";
    }

    /**
     * The version is appended unescaped as the last path segment.
     */
    public static String getResourceDataPath(Context context, String version) {
        return baseURL(context) + "/api/game/resource/" + version;
    }

    public static String getNewEntryPath(Context context) {
        return baseURL(context) + "/api/auth/init";
    }

    public static String getAuthPath(Context context) {
        return baseURL(context) + "/api/auth/token";
    }

    public static String getGetUserInfoPath(Context context) {
        return baseURL(context) + "/api/user-data/get";
    }

    public static String getGetGameDataPath(Context context) {
        return baseURL(context) + "/api/game/get";
    }

    public static String getSetGameDataPath(Context context) {
        return baseURL(context) + "/api/game/set";
    }

    public static String getGetMasterDataPath(Context context) {
        return baseURL(context) + "/api/game/setting";
    }

    public static String getGetUnreadInfoPath(Context context) {
        return baseURL(context) + "/api/news/check";
    }

    public static String getSyncEnePointPath(Context context) {
        return baseURL(context) + "/api/enepo/update";
    }

    public static String getEmitTransferCodePath(Context context) {
        return baseURL(context) + "/api/auth/device_change";
    }

    public static String getTransferDataPath(Context context) {
        return baseURL(context) + "/api/auth/do_device_change";
    }

    public static String getExecuteLotteryPath(Context context) {
        return baseURL(context) + "/api/gacha/do";
    }

    public static String getVerifyReceiptPath(Context context) {
        return baseURL(context) + "/api/receip/verification";
    }

    public static String getGalleryPath(Context context) {
        return baseURL(context) + "/contents";
    }

    public static String getHelpPath(Context context) {
        return baseURL(context) + "/contents/help";
    }

    /**
     * Returns the same URL as getGalleryPath.
     */
    public static String getTrainingPath(Context context) {
        return baseURL(context) + "/contents";
    }

    /**
     * The endpoint is joined without a separator, so it must begin with a slash.
     */
    public static String getTrainingTalkPath(Context context, String endpoint) {
        return baseURL(context) + endpoint;
    }

    public static String getLineupPath(Context context) {
        return baseURL(context) + "/common/alignment/kurio__category_big__category_big_id&page=1";
    }

    public static String getInformationPath(Context context) {
        return baseURL(context) + "/common/news";
    }

    public static String getAchievePath(Context context) {
        return baseURL(context) + "/common/achievement";
    }

    /**
     * The only web address not built from baseURL; the context is not used.
     */
    public static String getInquieyPath(Context context) {
        return "https://support.example/help/-/inquiry/";
    }

    public static String getOtherPath(Context context) {
        return baseURL(context) + "/common";
    }

    public static String getCollectionPath(Context context) {
        return baseURL(context) + "/common/collection";
    }

    /**
     * Local asset pages built from two string resources, not from the server host.
     */
    public static String getTutorialMentalTrainingTalkPath(Context context) {
        return context.getString(R.string.path_assets) + context.getString(R.string.sub_path_local_tutorial_index_page);
    }

    public static String getErrorPath(Context context) {
        return context.getString(R.string.path_assets) + context.getString(R.string.sub_path_local_web_error_page);
    }

    public static String baseURL(Context context) {
        return getScheme(context) + "://" + getHost(context);
    }

    public static String getScheme(Context context) {
        return context.getResources().getString(R.string.server_scheme);
    }

    public static String getHost(Context context) {
        return context.getResources().getString(R.string.server_host);
    }
}
