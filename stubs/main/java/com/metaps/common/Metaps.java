// Stand-in for the Metaps SDK setup call: it only logs (tag "Metaps").
package com.metaps.common;

import android.app.Activity;
import android.util.Log;

public class Metaps {
    public static void initializeSettings(Activity activity) {
        Log.i("Metaps", "initializeSettings " + activity.getClass().getSimpleName());
    }
}
