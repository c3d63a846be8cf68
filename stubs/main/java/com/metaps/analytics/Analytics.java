// Stand-in for the Metaps analytics SDK: the members the app calls, each logging (tag "Analytics")
// what it would track.
package com.metaps.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    public static void start(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public static void stop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }

    public static void trackEvent(String category, String name) {
        Log.i(TAG, "trackEvent " + category + " " + name);
    }

    public static void setUserProfile(String key, String value) {
        Log.i(TAG, "setUserProfile " + key + "=" + value);
    }

    public static void trackPurchase(String productId, int price, String currency) {
        Log.i(TAG, "trackPurchase " + productId + " " + price + " " + currency);
    }
}
