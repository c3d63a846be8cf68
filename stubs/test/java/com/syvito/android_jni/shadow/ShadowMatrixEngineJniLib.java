// Stand-in for the native Matrix Engine library: answers MatrixEngineJniLib's native methods
// (open gives a non-zero handle, the rest do nothing or return neutral values) and records each call.
package com.syvito.android_jni.shadow;

import android.graphics.Bitmap;

import com.syvito.android_jni.mx.MatrixEngineJniLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric puts these methods in place of the native ones of MatrixEngineJniLib. Each call
 * appends its name and arguments, without the handle, to one static list that tests read with
 * getCalls or count and empty with reset. Option IDs are recorded in hex, and a Bitmap argument is
 * left out of the record. open hands out 1, 2, 3 and so on for the whole run, since reset does not
 * clear lastHandle. The other getters return 0, false or an empty string.
 */
@Implements(value = MatrixEngineJniLib.class, isInAndroidSdk = false)
public class ShadowMatrixEngineJniLib {

	/** Calls in order, each as "name(arg, ...)" without the handle; the GL and UI threads add to it. */
	private static final List<String> calls = new ArrayList<String>();
	private static long lastHandle = 0;

	public static List<String> getCalls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	/** How many recorded calls have this native method name. */
	public static int count(String name) {
		int n = 0;
		for (String call : getCalls()) {
			if (call.startsWith(name + "(")) {
				n++;
			}
		}
		return n;
	}

	public static void reset() {
		synchronized (calls) {
			calls.clear();
		}
	}

	private static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(args[i]);
		}
		synchronized (calls) {
			calls.add(sb.append(')').toString());
		}
	}

	@Implementation
	protected long open(String fname, Object view) {
		record("open", fname);
		synchronized (calls) {
			return ++lastHandle;
		}
	}

	@Implementation
	protected void close(long handle) {
		record("close");
	}

	@Implementation
	protected int prepare(long handle) {
		record("prepare");
		return 0;
	}

	@Implementation
	protected int update(long handle) {
		record("update");
		return 0;
	}

	@Implementation
	protected void restoreTexture(long handle) {
		record("restoreTexture");
	}

	@Implementation
	protected void setScalingParams(long handle, int mode, int w, int h, float scaleX, float scaleY) {
		record("setScalingParams", mode, w, h, scaleX, scaleY);
	}

	@Implementation
	protected void setOptionInt(long handle, int optID, int optValue) {
		record("setOptionInt", Integer.toHexString(optID), optValue);
	}

	@Implementation
	protected void setOptionObject(long handle, int optID, Object optValue) {
		record("setOptionObject", Integer.toHexString(optID), optValue);
	}

	@Implementation
	protected boolean checkStageSize(String stage_name, int[] size) {
		record("checkStageSize", stage_name);
		return false;
	}

	@Implementation
	protected void eventKeyDown(long handle, int keyCode, int reserved) {
		record("eventKeyDown", keyCode, reserved);
	}

	@Implementation
	protected void eventKeyUp(long handle, int keyCode, int reserved) {
		record("eventKeyUp", keyCode, reserved);
	}

	@Implementation
	protected void eventKeyTrigger(long handle, int keyCode, int reserved) {
		record("eventKeyTrigger", keyCode, reserved);
	}

	@Implementation
	protected void eventMouseMove(long handle, int x, int y, int mouseID) {
		record("eventMouseMove", x, y, mouseID);
	}

	@Implementation
	protected void eventMouseDown(long handle, int mouseID) {
		record("eventMouseDown", mouseID);
	}

	@Implementation
	protected void eventMouseUp(long handle, int mouseID) {
		record("eventMouseUp", mouseID);
	}

	@Implementation
	protected void exEventDeviceOrientationChange(long handle, int accuracy, float azimuth, float pitch, float roll) {
		record("exEventDeviceOrientationChange", accuracy, azimuth, pitch, roll);
	}

	@Implementation
	protected void exEventScreenOrientationChange(long handle, int orientation) {
		record("exEventScreenOrientationChange", orientation);
	}

	@Implementation
	protected void exEventAccelerometerChange(long handle, int accuracy, float x, float y, float z) {
		record("exEventAccelerometerChange", accuracy, x, y, z);
	}

	@Implementation
	protected void exEventMagneticFieldChange(long handle, int accuracy, float x, float y, float z) {
		record("exEventMagneticFieldChange", accuracy, x, y, z);
	}

	@Implementation
	protected void exEventLightChange(long handle, int accuracy, float value) {
		record("exEventLightChange", accuracy, value);
	}

	@Implementation
	protected void exEventProximityChange(long handle, int accuracy, float value) {
		record("exEventProximityChange", accuracy, value);
	}

	@Implementation
	protected void exEventTemperatureChange(long handle, int accuracy, float value) {
		record("exEventTemperatureChange", accuracy, value);
	}

	@Implementation
	protected void exEventGesture(long handle, int gestureId, float x0, float y0, float x1, float y1, float x2, float y2) {
		record("exEventGesture", gestureId, x0, y0, x1, y1, x2, y2);
	}

	@Implementation
	protected void exEventWallpaperOffsetChange(long handle, float xoffset, float yoffset, float xstep, float ystep, int xpixel, int ypixel) {
		record("exEventWallpaperOffsetChange", xoffset, yoffset, xstep, ystep, xpixel, ypixel);
	}

	@Implementation
	protected String getVersion(long handle) {
		record("getVersion");
		return "";
	}

	@Implementation
	protected String getVersionMXCP(long handle) {
		record("getVersionMXCP");
		return "";
	}

	@Implementation
	protected int getTextureId(long handle, int castType, int castNum) {
		record("getTextureId", castType, castNum);
		return 0;
	}

	@Implementation
	protected void setTextureId(long handle, int castType, int castNum, int texId) {
		record("setTextureId", castType, castNum, texId);
	}

	@Implementation
	protected void setTexturePremultiplied(long handle, int castType, int castNum, boolean trueOrFalse) {
		record("setTexturePremultiplied", castType, castNum, trueOrFalse);
	}

	@Implementation
	protected boolean replaceTextureFromFile(long handle, int castType, int castNum, String filename) {
		record("replaceTextureFromFile", castType, castNum, filename);
		return false;
	}

	@Implementation
	protected boolean replaceTextureFromBitmap(long handle, int castType, int castNum, Bitmap bitmap) {
		record("replaceTextureFromBitmap", castType, castNum);
		return false;
	}

	@Implementation
	protected void httpSetResultStatus(long nativeHandle, int resultStatus) {
		record("httpSetResultStatus", resultStatus);
	}

	@Implementation
	protected void httpSetConnectionStatus(long nativeHandle, int status, int transferredSize, int totalSize) {
		record("httpSetConnectionStatus", status, transferredSize, totalSize);
	}
}
