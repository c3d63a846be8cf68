package com.syvito.android_jni.mx;

import android.content.Context;

/**
 * Name of the engine's native library (lib<name>.so).
 */
public class MxJniLibraryName {

	/** The library MatrixEngineJniLib loads. */
	public static final String JNILibraryName = "MatrixEngine";

	/** Application meta-data entry whose string is appended to the name. */
	private static final String META_AFFIX = "com.syvito.android_jni.mx.JNILibraryAffix";

	/**
	 * Returns JNILibraryName followed by the app's affix meta-data, or JNILibraryName alone when
	 * the app has none.
	 */
	public static String obtain(Context context) {
		String affix = MxUtil.getJNILibraryAffixName(context, META_AFFIX);
		return affix == null ? JNILibraryName : JNILibraryName + affix;
	}
}
