package com.galratix.games.kimitokurio.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリ内の永続化データ(SharedPreferences)を扱うクラス
 */
public class MyPreferences {

    private static final String PREFERENCES_NAME = "MyPreferences";

    private static final MyPreferences sInstance = new MyPreferences();

    private MyPreferences() {
    }

    public static MyPreferences getInstance() {
        return sInstance;
    }

    private SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    public float getFloat(Context context, String key, float defValue) {
        return get(context).getFloat(key, defValue);
    }

    public void putFloat(Context context, String key, float value) {
        get(context).edit().putFloat(key, value).commit();
    }

    public void remove(Context context, String key) {
        get(context).edit().remove(key).commit();
    }
}
