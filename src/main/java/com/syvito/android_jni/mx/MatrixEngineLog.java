package com.syvito.android_jni.mx;

import android.util.Log;

/**
 * Engine log output over android.util.Log. Callers decide themselves whether to log (see
 * MatrixEngineGLView.DEBUG).
 */
public class MatrixEngineLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}
}
