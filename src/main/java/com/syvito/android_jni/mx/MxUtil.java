/*
 * Holds static helpers. One copies the debug flag into the GL view's static DEBUG field; the other
 * reads a string value from the application's manifest meta-data.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MxUtil {

	protected static void setDebugConfigs(Context context, boolean debuggable){
		MatrixEngineGLView.DEBUG = debuggable;
	}
	
	protected static String getJNILibraryAffixName(Context context, final String metaTagName){ 
		final String defaultName = null;
		final PackageManager pm = context.getPackageManager();
		final ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
		} catch( final PackageManager.NameNotFoundException e ) {
			return defaultName;
		}
		// Null is returned when the package is not found, the application has no meta-data, or the
		// key is missing.
		final Object value = ai.metaData != null ? ai.metaData.getString( metaTagName ) : null;
		return value != null ? value.toString() : defaultName;
	}
	
}
