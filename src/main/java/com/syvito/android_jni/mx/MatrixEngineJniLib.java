/*
 * Bridges a native engine library and Android. Java calls go down through the mxe-prefixed
 * wrappers, each passing the handle that mxeOpen stored, and the native side calls back through
 * the MatrixEngineJniCallback methods for text drawing, sound, HTTP, asset reading, URLs and
 * device state. Text arrives as byte arrays, decoded as UTF-16LE or in the view's charset
 * (Shift_JIS without a view), and is drawn with Canvas into bitmaps that become GL textures or
 * ARGB pixel arrays. Embedded get/set commands are handled here for a few fixed IDs and otherwise
 * go to the setting's user callback, but only for IDs from 0x05000000 to 0x05800000 inclusive.
 * Textures queued from files or Bitmaps are applied at the start of each mxeUpdate, and setGL must
 * run before any text texture is built.
 */
package com.syvito.android_jni.mx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.text.TextPaint;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MatrixEngineJniLib implements MatrixEngineJniCallback
{
	static {
		// Runs once when the class is initialized, so the native library is loaded before any
		// instance can call a native method.
		System.loadLibrary(MxJniLibraryName.JNILibraryName);
	}

	public final static int GestureID_LongPress = 0;
	public final static int GestureID_DoubleTap = 1;
	public final static int GestureID_DoubleTapEvent = 2;
	public final static int GestureID_Down = 3;
	public final static int GestureID_Fling = 4;
	public final static int GestureID_Scroll = 5;
	public final static int GestureID_ShowPress = 6;
	public final static int GestureID_SingleTapUp = 7;
	public final static int GestureID_SingleTapConfirmed = 8;

	/**
	 * Option IDs given unchanged to mxeSetOptionInt or mxeSetOptionObject, which hand them to the
	 * native setOptionInt or setOptionObject.
	 */
	public final static int MXE_OPTID_BGTRANSLUCENT       = 0x00001002;
	public final static int MXE_OPTID_DEBUGMODE           = 0x00001003;
	public final static int MXE_OPTID_TEXTURERESTOREMODE  = 0x00001004;
	public final static int MXE_OPTID_CONVERTTOUTF8       = 0x00001006;
	public final static int MXE_OPTID_JDAUSEROBJECT       = 0x00001007;

	/**
	 * Each command ID here is above 0x05800000, so the range check in the embedded methods never
	 * forwards it to the user callback. Only the commands with a case in a switch below are acted
	 * on at all.
	 */
	public final static int ExCommand_StartActivity           = 0x05800001;
	public final static int ExCommand_AppDocumentsPath        = 0x05800002;
	public final static int ExCommand_OrientationSensor       = 0x05800003;
	public final static int ExCommand_ScreenOrientation       = 0x05800004;
	public final static int ExCommand_SDeviceOrientation      = 0x05800006;
	public final static int ExCommand_AccelerometerSensor     = 0x05800007;
	public final static int ExCommand_GyroscopeSensor         = 0x05800008;
	public final static int ExCommand_LightSensor             = 0x05800009;
	public final static int ExCommand_MagneticFieldSensor     = 0x0580000A;
	public final static int ExCommand_PressureSensor          = 0x0580000B;
	public final static int ExCommand_ProximitySensor         = 0x0580000C;
	public final static int ExCommand_TemperatureSensor       = 0x0580000D;
	public final static int ExCommand_StopRender              = 0x0580000F;

	public final static int ExCommand_Gesture                 = 0x05800100;

	private final static String TAG = MatrixEngineJniLib.class.getSimpleName();

	/**
	 * Kept for starting activities, reading assets and looking up application directories.
	 * activity is set only when this context is an Activity.
	 */
	private Context context;
	private Activity activity;
	/**
	 * Handed back as the first argument on every user callback call. When it is a MatrixEngineView
	 * it also becomes parentLayout.
	 */
	private Object callbackInstance;
	private MatrixEngineSetting setting;
	private MatrixEngineCallback<Object> userCallback;
	private MatrixEngineSensor sensor;
	/**
	 * Null until SetTypeface is given a non-null value. While it is null, paints keep their
	 * default typeface.
	 */
	private Typeface m_typeface = null;
	/**
	 * Stays 0 until setGL runs. textCreateTexture refuses any texture larger than this value, and
	 * every texture is at least 1 pixel, so before setGL none is ever built.
	 */
	private int maxTextureSize = 0;
	/**
	 * Last scale factors reported by the engine through mxeScalingChanged. Nothing else in this
	 * class writes them.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	private String tempPath;
	private String appDocumentsPath;
	private String soLibraryPath;

	/**
	 * Every sound player opened through soundOpen or soundChangeToSoundPool is kept here so that
	 * pauseSounds and resumeSounds can reach each of them.
	 */
	private List<MxSoundPlayer> mpList;
	private SoundPool spool = null;
	/**
	 * Stream count of the SoundPool that was last created. pauseSounds releases the pool but keeps
	 * this count, so resumeSounds can build the pool again. soundDeleteSoundPool sets it to 0,
	 * which stops that.
	 */
	private int spoolMaxStreams = 0;
	/**
	 * Shared paint used only for measuring. The style flags set by textGetFontWidth stay on it
	 * until the next call to that method changes them.
	 */
	private TextPaint fontPaint;
	/**
	 * Holds the pixel array returned by the latest textCreateSurface call. Each call replaces it
	 * with a new array.
	 */
	private int[] pixels;

	/**
	 * Only one asset can be open at a time. assetOpen replaces both of these fields, and every
	 * other asset method works on whatever is currently stored.
	 */
	private MxAssetInputStream assetInputStream;
	private byte[] assetReadBuf;

	/**
	 * Holds textures waiting to be applied. Methods on other threads add to it, and
	 * mxeReplaceTextures drains it. Any access must hold the list's own lock.
	 */
	protected ArrayList<ReplaceTextureEntry> mReplaceTextureList = new ArrayList<ReplaceTextureEntry>();

	/**
	 * Describes one pending texture replacement: which cast slot to fill, and whether the image
	 * comes from a file path or from a Bitmap.
	 */
	protected class ReplaceTextureEntry
	{
		int mCastType;
		int mCastNum;
		String mFilename;
		Bitmap mBitmap;
		/**
		 * Selects the source: when true, mFilename is used and mBitmap stays null; when false, the
		 * reverse.
		 */
		boolean mFromFile;
		
		ReplaceTextureEntry(int castType, int castNum, String filename) {
			mCastType = castType;
			mCastNum = castNum;
			mFilename = filename;
			mFromFile = true;
		}

		ReplaceTextureEntry(int castType, int castNum, Bitmap bitmap) {
			mCastType = castType;
			mCastNum = castNum;
			mBitmap = bitmap;
			mFromFile = false;
		}
	};
	
	/**
	 * Render mode in effect before messageBox switched the view to RENDERMODE_WHEN_DIRTY.
	 * messageBoxClosed puts it back.
	 */
	private int renderModeBak = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

	private MatrixEngineView parentLayout;
	/**
	 * Native engine handle returned by open. A value of 0 means no engine is open. Every native
	 * wrapper passes it unchanged.
	 */
	private long mxeHandle;
	private GL10 currentGL;

	/**
	 * Takes the temp and documents directories from the setting, or falls back to mxe_tmp and
	 * mxe_data under the application's data directory. mkdir creates only the last directory
	 * level. It then decides which directory native libraries are loaded from.
	 */
	public MatrixEngineJniLib(Context _context, Object _callbackInstance, MatrixEngineSetting _setting)
	{
		context = _context;
		if (context instanceof Activity) {
			activity = (Activity)context;
		}
		callbackInstance = _callbackInstance;
		if (callbackInstance instanceof MatrixEngineView) {
			parentLayout = (MatrixEngineView)_callbackInstance;
		}
		setting = _setting;
		userCallback = setting.callback;

		mpList = new ArrayList<MxSoundPlayer>();

		tempPath = setting.tempPath;
		if (tempPath == null) {
			tempPath = context.getApplicationInfo().dataDir + "/mxe_tmp";
		}
		File pathFile = new File(tempPath);
		if (!pathFile.isDirectory()) {
			pathFile.mkdir();
		}
		appDocumentsPath = setting.appDocumentsPath;
		if (appDocumentsPath == null) {
			appDocumentsPath = context.getApplicationInfo().dataDir + "/mxe_data";
		}
		pathFile = new File(appDocumentsPath);
		if (!pathFile.isDirectory()) {
			pathFile.mkdir();
		}

		// A non-empty soLibraryPath in the setting overrides every rule below. An empty string
		// counts as not set.
		if (setting.soLibraryPath != null && setting.soLibraryPath.length() > 0) {
			soLibraryPath = setting.soLibraryPath;
		} else {
			ApplicationInfo ai = context.getApplicationInfo();
			// A system app uses nativeLibraryDir only when it is also an updated system app. Otherwise
			// it uses the system library directory, choosing lib64 when os.arch contains "64".
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				if ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
					soLibraryPath = ai.nativeLibraryDir;
				} else {
					soLibraryPath = "/system/lib";
					String os = System.getProperty("os.arch");
					if (os != null && os.trim().lastIndexOf("64") != -1) soLibraryPath = "/system/lib64";
				}
			} else {
				soLibraryPath = ai.nativeLibraryDir;
			}
		}

		fontPaint = new TextPaint();
	}

	/**
	 * Charset used for non-Unicode text in both directions. It comes from the view's
	 * contentsCharCode, or is Shift_JIS when this instance is not bound to a MatrixEngineView.
	 */
	private String getCharCode()
	{
		return parentLayout != null ? parentLayout.contentsCharCode : "Shift_JIS";
	}

	/**
	 * Must be called with a current GL context. It stores the context for later texture uploads
	 * and reads GL_MAX_TEXTURE_SIZE, which textCreateTexture checks before it allocates anything.
	 */
	public void setGL(GL10 gl)
	{
		currentGL = gl;
		int[] size = new int[1];
		currentGL.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, size, 0);
		maxTextureSize = size[0];
	}

	public boolean mxeIsOpened()
	{
		return mxeHandle != 0;
	}

	/**
	 * Opens the named content in the native engine. The sensor helper is created only when a
	 * non-zero handle comes back, so after a failed open sensor stays null.
	 */
	public long mxeOpen(String fname, Object view)
	{
		mxeHandle = open(fname, view);
		if (mxeHandle != 0) {
			sensor = new MatrixEngineSensor(setting.sensorManager, this);
		}
		return mxeHandle;
	}

	/**
	 * Releases the sensor before closing the native engine. Resetting the handle to 0 afterwards
	 * makes mxeIsOpened report false.
	 */
	public void mxeClose()
	{
		if (sensor != null) {
			sensor.release();
			sensor = null;
		}
		close(mxeHandle);
		mxeHandle = 0;
	}

	public int mxePrepare()
	{
		return prepare(mxeHandle);
	}

	/**
	 * Applies every texture queued since the last call before the native frame update, so the
	 * frame sees the new textures.
	 */
	public int mxeUpdate()
	{
		mxeReplaceTextures();
		return update(mxeHandle);
	}

	public void mxeRestoreTexture()
	{
		restoreTexture(mxeHandle);
	}

	public void mxeSetScalingParams(int mode, int w, int h, float scaleX, float scaleY)
	{
		setScalingParams(mxeHandle, mode, w, h, scaleX, scaleY);
	}

	public void mxeSetOptionInt(int optID, int optValue)
	{
		setOptionInt(mxeHandle, optID, optValue);
	}

	public void mxeSetOptionObject(int optID, Object optValue)
	{
		setOptionObject(mxeHandle, optID, optValue);
	}

	protected void mxeEventKeyDown(int keyCode, int reserved)
	{
		eventKeyDown(mxeHandle, keyCode, reserved);
	}

	protected void mxeEventKeyUp(int keyCode, int reserved)
	{
		eventKeyUp(mxeHandle, keyCode, reserved);
	}

	protected void mxeEventKeyTrigger(int keyCode, int reserved)
	{
		eventKeyTrigger(mxeHandle, keyCode, reserved);
	}

	public void mxeEventMouseMove(int x, int y, int mouseID)
	{
		eventMouseMove(mxeHandle, x, y, mouseID);
	}

	public void mxeEventMouseDown(int mouseID)
	{
		eventMouseDown(mxeHandle, mouseID);
	}

	public void mxeEventMouseUp(int mouseID)
	{
		eventMouseUp(mxeHandle, mouseID);
	}

	protected void mxeExEventDeviceOrientationChange(int accuracy, float azimuth, float pitch, float roll)
	{
		exEventDeviceOrientationChange(mxeHandle, accuracy, azimuth, pitch, roll);
	}

	protected void mxeExEventScreenOrientationChange(int orientation)
	{
		exEventScreenOrientationChange(mxeHandle, orientation);
	}

	protected void mxeExEventAccelerometerChange(int accuracy, float gx, float gy, float gz)
	{
		exEventAccelerometerChange(mxeHandle, accuracy, gx, gy, gz);
	}

	protected void mxeExEventMagneticFieldChange(int accuracy, float x, float y, float z)
	{
		exEventMagneticFieldChange(mxeHandle, accuracy, x, y, z);
	}

	protected void mxeExEventLightChange(int accuracy, float value)
	{
		exEventLightChange(mxeHandle, accuracy, value);
	}

	protected void mxeExEventProximityChange(int accuracy, float value)
	{
		exEventProximityChange(mxeHandle, accuracy, value);
	}

	protected void mxeExEventTemperatureChange(int accuracy, float value)
	{
		exEventTemperatureChange(mxeHandle, accuracy, value);
	}

	public void mxeExEventGesture(int gestureId, float x0, float y0, float x1, float y1, float x2, float y2)
	{
		exEventGesture(mxeHandle, gestureId, x0, y0, x1, y1, x2, y2);
	}

	public void mxeExEventWallpaperOffsetChange(float xoffset, float yoffset, float xstep, float ystep, int xpixel, int ypixel)
	{
		exEventWallpaperOffsetChange(mxeHandle, xoffset, yoffset, xstep, ystep, xpixel, ypixel);
	}

	public int mxeGetTextureId(int castType, int castNum)
	{
		return getTextureId(mxeHandle, castType, castNum);
	}

	public void mxeSetTextureId(int castType, int castNum, int texId)
	{
		setTextureId(mxeHandle, castType, castNum, texId);
	}

	public void mxeSetTexturePremultiplied(int castType, int castNum, boolean trueOrFalse)
	{
		setTexturePremultiplied(mxeHandle, castType, castNum, trueOrFalse);
	}

	/**
	 * A null filename is ignored without an error. Otherwise the request is only queued, and takes
	 * effect at the next mxeUpdate.
	 */
	public void mxeAddReplaceTextureFromFile(int castType, int castNum, String filename)
	{
		if (filename == null) return;
	
		ReplaceTextureEntry entry = new ReplaceTextureEntry(castType, castNum, filename);
		synchronized (mReplaceTextureList) {
			mReplaceTextureList.add(entry);
		}
	}

	/**
	 * This instance takes ownership of the bitmap. It is recycled right after being handed to the
	 * engine, so callers must not draw or reuse it after queueing it.
	 */
	public void mxeAddReplaceTextureFromBitmap(int castType, int castNum, Bitmap bitmap)
	{
		if (bitmap == null) return;
	
		ReplaceTextureEntry entry = new ReplaceTextureEntry(castType, castNum, bitmap);
		synchronized (mReplaceTextureList) {
			mReplaceTextureList.add(entry);
		}
	}

	/**
	 * Works under the list lock in three steps. First every entry is passed to the native side.
	 * Then every Bitmap that is not yet recycled is recycled. Then the list is cleared. Bitmaps
	 * are recycled only after all native replacements have run, and entries added meanwhile wait
	 * on the lock for the next call.
	 */
	protected void mxeReplaceTextures()
	{
		synchronized (mReplaceTextureList) {
			for (Iterator<ReplaceTextureEntry> iter = mReplaceTextureList.iterator(); iter.hasNext(); ) {
				ReplaceTextureEntry e = iter.next();
				if (e.mFromFile) {
					replaceTextureFromFile(mxeHandle, e.mCastType, e.mCastNum, e.mFilename);
				} else {
					replaceTextureFromBitmap(mxeHandle, e.mCastType, e.mCastNum, e.mBitmap);
				}
			}
			for (Iterator<ReplaceTextureEntry> iter = mReplaceTextureList.iterator(); iter.hasNext(); ) {
				ReplaceTextureEntry e = iter.next();
				if (!e.mFromFile && !e.mBitmap.isRecycled()) {
					e.mBitmap.recycle();
				}
			}
			mReplaceTextureList.clear();
		}
	}

	public String mxeGetVersion()
	{
		return getVersion(mxeHandle);
	}

	public String mxeGetVersionMXCP()
	{
		return getVersionMXCP(mxeHandle);
	}

	/**
	 * The engine reports the loaded content size here. This class does not use it, and subclasses
	 * may override.
	 */
	public void mxeContentLoaded(int w, int h)
	{
	}

	@Override
	public void mxeScalingChanged(float scaleX, float scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * Decodes the URL in the content charset and asks the system to show it with ACTION_VIEW.
	 * FLAG_ACTIVITY_NEW_TASK is set because context need not be an Activity. An unsupported
	 * charset makes the call return without doing anything.
	 */
	@Override
	public void urlExecute(byte[] byteUrl)
	{
		Uri uri;
		try {
			uri = Uri.parse(new String(byteUrl, getCharCode()));
		} catch (UnsupportedEncodingException e) {
			return;
		}
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// No app on the device opens this URL.
			MatrixEngineLog.w(TAG, e);
		}
	}

	/**
	 * Does nothing when there is no view. A byte string whose first byte is 0 is shown as a single
	 * space. The view is switched to RENDERMODE_WHEN_DIRTY until messageBoxClosed runs. A second
	 * call before closing saves WHEN_DIRTY as the mode to restore.
	 */
	@Override
	public void messageBox(byte[] byteStr)
	{
		if (parentLayout != null) {
			String str;
			try {
				str = byteStr[0] == 0 ? " " : new String(byteStr, getCharCode());
			} catch (UnsupportedEncodingException e) {
				return;
			}
			// message box request handled by the view
			parentLayout.handler.obtainMessage(MatrixEngineView.SHOW_ALERT, str).sendToTarget();
			// The current mode is saved before it is overwritten, so messageBoxClosed can restore
			// it.
			renderModeBak = parentLayout.getRenderMode();
			parentLayout.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	public void messageBoxClosed()
	{
		if (parentLayout != null) {
			parentLayout.setRenderMode(renderModeBak);
		}
	}

	/**
	 * A null typeface leaves the measuring paint's current typeface as it is, but clears
	 * m_typeface so that texture and surface drawing fall back to the default.
	 */
	public void SetTypeface(Typeface typeface)
	{
		m_typeface = typeface;
		if (m_typeface != null) {
			fontPaint.setTypeface(m_typeface);
		} 
	}

	/**
	 * Measures the text and rounds up to whole pixels. style is a bit set: 1 is bold, 2 is italic
	 * by skew -0.3, 4 is underline and 8 is strikethrough. For example, style 5 measures bold
	 * underlined text. Returns 0 when the charset is unsupported.
	 */
	@Override
	public int textGetFontWidth(int size, boolean isUnicode, int style, byte[] byteText)
	{
		String str;
		try {
			if (isUnicode) {
				str = new String(byteText, "UTF-16LE");
			} else {
				str = new String(byteText, getCharCode());
			}
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		fontPaint.setTextSize(size);
		fontPaint.setAntiAlias(true);
		fontPaint.setSubpixelText(true);
		fontPaint.setFakeBoldText((style & 1) == 1);
		fontPaint.setTextSkewX((style & 2) == 2 ? -0.3f : 0.0f);
		fontPaint.setUnderlineText((style & 4) == 4);
		fontPaint.setStrikeThruText((style & 8) == 8);
		return (int)Math.ceil(fontPaint.measureText(str));
	}

	/**
	 * The line height is descent minus ascent, rounded up. ascent is negative, so for ascent -18.4
	 * and descent 4.9 the result is ceil(23.3) = 24. The call also changes the text size on the
	 * shared paint.
	 */
	@Override
	public int textGetFontHeight(int size)
	{
		fontPaint.setTextSize(size);
		fontPaint.setAntiAlias(true);
		fontPaint.setSubpixelText(true);
		return (int)Math.ceil(fontPaint.getFontMetrics().descent - fontPaint.getFontMetrics().ascent);
	}

	@Override
	public void textCreateTexture(int texId, int width, int height, byte[][] text, boolean isUnicode, int color, int bkcolor, boolean transparent, int size, int style, int align, int itemHeight)
	{
		// round the texture size up to a power of two
		int texWidth;
		for (texWidth = 1; texWidth < width; texWidth <<= 1) {}
		int texHeight;
		for (texHeight = 1; texHeight < height; texHeight <<= 1) {}

		// Nothing is drawn or uploaded when either side exceeds the GL limit, and the caller gets
		// no indication of this.
		if (maxTextureSize < texWidth || maxTextureSize < texHeight) {
			return;
		}

		Bitmap bmp = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		if (!transparent) {
			TextPaint bkpaint = new TextPaint();
			bkpaint.setColor(bkcolor);
			bkpaint.setStyle(Paint.Style.FILL);
			// Only the requested width×height area is filled. The rest of the power-of-two bitmap
			// stays transparent.
			canvas.drawRect(0, 0, width, height, bkpaint);
		}
	
		TextPaint paint = new TextPaint();
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		if ((style & 1) == 1) paint.setFakeBoldText(true);
		if ((style & 2) == 2) paint.setTextSkewX(-0.3f);
		if ((style & 4) == 4) paint.setUnderlineText(true);
		if ((style & 8) == 8) paint.setStrikeThruText(true);
		if (align == 0) {
			paint.setTextAlign(Paint.Align.LEFT);
		} else
		if (align == 1) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else
		if (align == 2) {
			paint.setTextAlign(Paint.Align.RIGHT);
		}

		if (m_typeface != null) {
			paint.setTypeface(m_typeface);
		} 

		int textGetFontHeight = textGetFontHeight(size);
		for (int i = 0; i < text.length; i++) {
			// Null or empty lines draw nothing but still keep their band, so the lines after them
			// do not move up.
			if (text[i] != null && text[i].length != 0) {
				String str = "???";
				try {
					if (isUnicode) {
						str = new String(text[i], "UTF-16LE");
					} else {
						str = new String(text[i], getCharCode());
					}
				} catch (UnsupportedEncodingException e) {
				}
				if (str != null) {
					float posY = (float)(i * itemHeight + textGetFontHeight) - paint.descent();
					float posX = 0;
					// The x position matches the alignment set on the paint. Centred text is
					// anchored at half the requested width, and right-aligned text at the
					// requested width, not at the width of the padded texture.
					if (align == 1) {
						posX = width * 0.5f;
					} else
					if (align == 2) {
						posX = width;
					}
					canvas.drawText(str, posX, posY, paint);
				}
			}
		}

		// The bitmap is uploaded to the texture ID the engine passed in, using the GL context
		// stored by setGL. The bitmap is recycled right after the upload.
		currentGL.glBindTexture(GL10.GL_TEXTURE_2D, texId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bmp, 0);
		bmp.recycle();
	}

	@Override
	public int[] textCreateSurface(int width, int height, byte[][] text, boolean isUnicode, int color, int bkcolor, boolean transparent, int size, int style, int align, int itemHeight)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		if (!transparent) {
			TextPaint bkpaint = new TextPaint();
			bkpaint.setColor(bkcolor);
			bkpaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, width, height, bkpaint);
		}
	
		TextPaint paint = new TextPaint();
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		if ((style & 1) == 1) paint.setFakeBoldText(true);
		if ((style & 2) == 2) paint.setTextSkewX(-0.3f);
		if ((style & 4) == 4) paint.setUnderlineText(true);
		if ((style & 8) == 8) paint.setStrikeThruText(true);
		if (align == 0) {
			paint.setTextAlign(Paint.Align.LEFT);
		} else
		if (align == 1) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else
		if (align == 2) {
			paint.setTextAlign(Paint.Align.RIGHT);
		}

		if (m_typeface != null) {
			paint.setTypeface(m_typeface);
		} 

		int textGetFontHeight = textGetFontHeight(size);
		for (int i = 0; i < text.length; i++) {
			if (text[i] != null && text[i].length != 0) {
				String str = "???";
				try {
					if (isUnicode) {
						str = new String(text[i], "UTF-16LE");
					} else {
						str = new String(text[i], getCharCode());
					}
				} catch (UnsupportedEncodingException e) {
				}
				if (str != null) {
					float posY = (float)(i * itemHeight + textGetFontHeight) - paint.descent();
					float posX = 0;
					if (align == 1) {
						posX = width * 0.5f;
					} else
					if (align == 2) {
						posX = width;
					}
					canvas.drawText(str, posX, posY, paint);
				}
			}
		}

		pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		bmp.recycle();
		return pixels;
	}

	@Override
	public boolean embeddedGetState(int command, int value[])
	{
		// Only the user callback answers state queries. Returns false when there is no callback or
		// the ID is outside 0x05000000 to 0x05800000.
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedGetState(callbackInstance, command, value) : false;
	}

	@Override
	public boolean embeddedSetState(int command, int value)
	{
		switch (command) {
			case ExCommand_StopRender:
				break;
	
			// The switch is sent as a message to the view's handler, so the view applies it on its
			// own thread.
			case ExCommand_Gesture:
				if (parentLayout == null) {
					return false;
				} else
				if (value == 0) {
					// gesture detection off
					parentLayout.handler.sendEmptyMessage(MatrixEngineView.GESTURE_OFF);
				} else {
					// gesture detection on
					parentLayout.handler.sendEmptyMessage(MatrixEngineView.GESTURE_ON);
				}
				break;

			case ExCommand_OrientationSensor:
				if (value == 0) {
					sensor.unregist(Sensor.TYPE_ORIENTATION);
				} else {
					return sensor.regist(Sensor.TYPE_ORIENTATION, value >> 1);
				}
				return true;
	
			case ExCommand_AccelerometerSensor:
				if (value == 0) {
					sensor.unregist(Sensor.TYPE_ACCELEROMETER);
				} else {
					return sensor.regist(Sensor.TYPE_ACCELEROMETER, value >> 1);
				}
				return true;
	
			case ExCommand_LightSensor:
				if (value == 0) {
					sensor.unregist(Sensor.TYPE_LIGHT);
				} else {
					return sensor.regist(Sensor.TYPE_LIGHT, value >> 1);
				}
				return true;
	
			case ExCommand_MagneticFieldSensor:
				if (value == 0) {
					sensor.unregist(Sensor.TYPE_MAGNETIC_FIELD);
				} else {
					return sensor.regist(Sensor.TYPE_MAGNETIC_FIELD, value >> 1);
				}
				return true;
	
			case ExCommand_ProximitySensor:
				if (value == 0) {
					sensor.unregist(Sensor.TYPE_PROXIMITY);
				} else {
					return sensor.regist(Sensor.TYPE_PROXIMITY, value >> 1);
				}
				return true;
	
			case ExCommand_TemperatureSensor:
				if (value == 0) {
					sensor.unregist(Sensor.TYPE_TEMPERATURE);
				} else {
					return sensor.regist(Sensor.TYPE_TEMPERATURE, value >> 1);
				}
				return true;
	
			default:
				return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedSetState(callbackInstance, command, value) : false;
		}

		// Commands that reach this point need the view. If it is in continuous mode it is switched
		// to RENDERMODE_WHEN_DIRTY, and the call then reports success.
		if (parentLayout == null) {
			return false;
		}
		if (parentLayout.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			parentLayout.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		return true;
	}

	/**
	 * Returns the number of bytes written into byteStr, or 0 when nothing was written.
	 */
	@Override
	public int embeddedGetByteString(int command, byte[] byteStr)
	{
		int ret = 0;
		switch (command) {
			case ExCommand_AppDocumentsPath:
				// Encoded in the platform default charset. The path is copied only if the caller's
				// buffer is large enough, and no terminator is added.
				byte[] pathByteStr = appDocumentsPath.getBytes();
				if (byteStr.length >= pathByteStr.length) {
					System.arraycopy(pathByteStr, 0, byteStr, 0, pathByteStr.length);
					ret = pathByteStr.length;
				}
				break;
	
			default:
				if (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ret = userCallback.embeddedGetByteString(callbackInstance, command, byteStr);
				break;
		}
		return ret;
	}

	@Override
	public boolean embeddedGetString(int command, byte[][] value)
	{
		boolean ret = false;
		switch (command) {
			case ExCommand_AppDocumentsPath:
				try {
					value[0] = appDocumentsPath.getBytes(getCharCode());
					ret = true;
				} catch (UnsupportedEncodingException e) {
					value[0] = null;
				}
				break;
	
			default:
				if (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ret = userCallback.embeddedGetString(callbackInstance, command, value);
				break;
		}
		return ret;
	}

	/**
	 * StartActivity decodes the string in the content charset and starts the activity it names.
	 * Any other ID goes to the user callback after the range check, and false is returned
	 * otherwise.
	 */
	@Override
	public boolean embeddedSetString(int command, byte[] byteStr)
	{
		boolean ret = false;
	
		switch (command) {
			case ExCommand_StartActivity:
				try {
					String str = new String(byteStr, getCharCode());
					ret = startIntent(str);
				} catch (UnsupportedEncodingException e) {
					ret = false;
				}
				break;
	
			default:
				if (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ret = userCallback.embeddedSetString(callbackInstance, command, byteStr);
				break;
		}
		return ret;
	}

	@Override
	public boolean embeddedGetFloat(int command, float value[])
	{
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedGetFloat(callbackInstance, command, value) : false;
	}

	@Override
	public boolean embeddedSetFloat(int command, float value)
	{
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedSetFloat(callbackInstance, command, value) : false;
	}

	@Override
	public int embeddedGetIntArray(int command, int[] value)
	{
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedGetIntArray(callbackInstance, command, value) : 0;
	}

	@Override
	public int embeddedSetIntArray(int command, int[] value)
	{
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedSetIntArray(callbackInstance, command, value) : 0;
	}

	@Override
	public int embeddedGetFloatArray(int command, float[] value)
	{
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedGetFloatArray(callbackInstance, command, value) : 0;
	}

	@Override
	public int embeddedSetFloatArray(int command, float[] value)
	{
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedSetFloatArray(callbackInstance, command, value) : 0;
	}

	@Override
	public int embeddedGetStringArray(int command, byte[][] value)
	{
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedGetStringArray(callbackInstance, command, value) : 0;
	}

	@Override
	public int embeddedSetStringArray(int command, byte[][] value)
	{
		return (userCallback != null && (0x05000000 <= command && command <= 0x05800000)) ? userCallback.embeddedSetStringArray(callbackInstance, command, value) : 0;
	}

	/**
	 * The command must be exactly three parts separated by single spaces: an intent action, a
	 * package name and a class name, such as "ACTION pkg pkg.Cls". Two spaces in a row produce an
	 * empty part, making four parts, so the call returns false. A failed start is logged and also
	 * returns false.
	 */
	private boolean startIntent(String commandStr)
	{
		String[] commands;
		commands = commandStr.split(" ");
		if (commands != null && commands.length == 3) {
			Intent intent = new Intent(commands[0]);
			intent.setClassName(commands[1], commands[2]);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				MatrixEngineLog.w(TAG, e);
			} catch (Exception e) {
				MatrixEngineLog.w(TAG, e);
			}
		}
		return false;
	}

	/**
	 * Encoded in the platform default charset.
	 */
	public byte[] getTemporaryPath()
	{
		return tempPath.getBytes();
	}

	/**
	 * Deletes only plain files directly inside the temp directory. Subdirectories and their
	 * contents are left in place.
	 */
	public void deleteTemporaryAll()
	{
		File pathFile = new File(tempPath);
		if (pathFile.isDirectory()) {
			File[] files = pathFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Encoded in the platform default charset.
	 */
	public byte[] getSoLibraryPath()
	{
		return soLibraryPath.getBytes();
	}

	/**
	 * Each successful open is recorded in mpList so that app pause and resume reach the player. On
	 * a charset or open failure the engine gets null instead of a handle.
	 */
	@Override
	public Object soundOpen(byte[] fnameByteStr)
	{
		MxSoundPlayer mp = new CustomMediaPlayer(context, setting.audioStreamType);
		String fname;
		try {
			fname = new String(fnameByteStr, getCharCode());
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		if (mp.open(fname)) {
			mpList.add(mp);
			return mp;
		} else {
			return null;
		}

	}

	/**
	 * The engine must pass a handle it got from soundOpen or soundChangeToSoundPool. The player is
	 * released before it is removed from the list.
	 */
	@Override
	public void soundClose(Object p)
	{
		((MxSoundPlayer)p).release();
		mpList.remove(p);
	}

	@Override
	public void soundSeek(Object p, int time)
	{
		((MxSoundPlayer)p).seekTo(time);
	}

	@Override
	public int soundGetPosition(Object p)
	{
		return ((MxSoundPlayer)p).getCurrentPosition();
	}

	@Override
	public int soundGetDuration(Object p)
	{
		return ((MxSoundPlayer)p).getDuration();
	}

	/**
	 * Returns 0 when the charset is unsupported. Otherwise it returns what CustomMediaPlayer
	 * reports for the decoded file name.
	 */
	@Override
	public int soundGetDurationOfFile(byte[] fnameByteStr)
	{
		int msec = 0;
		try {
			msec = CustomMediaPlayer.getMediaFileDuration(context, new String(fnameByteStr, getCharCode()));
		} catch (UnsupportedEncodingException e) {
		}
		return msec;
	}

	@Override
	public void soundPlay(Object p)
	{
		((MxSoundPlayer)p).start();
	}

	@Override
	public void soundStop(Object p)
	{
		((MxSoundPlayer)p).stop();
	}

	@Override
	public void soundPause(Object p)
	{
		((MxSoundPlayer)p).pause();
	}

	@Override
	public void soundPauseOnly(Object p)
	{
		((MxSoundPlayer)p).pauseOnly();
	}

	@Override
	public boolean soundGetPlaying(Object p)
	{
		return ((MxSoundPlayer)p).isPlaying();
	}

	@Override
	public boolean soundGetPlayEnd(Object p)
	{
		return ((MxSoundPlayer)p).isPlayEnd();
	}

	@Override
	public void soundClearPlayEnd(Object p)
	{
		((MxSoundPlayer)p).clearPlayEnd();
	}

	@Override
	public void soundSetLoop(Object p, boolean loop)
	{
		((MxSoundPlayer)p).setLooping(loop);
	}

	/**
	 * Creates the shared pool only once. A second call returns false and keeps the existing pool
	 * and its stream count.
	 */
	@Override
	public boolean soundCreateSoundPool(int maxStreams)
	{
		if (spool == null) {
			spool = new SoundPool(maxStreams, setting.audioStreamType, 0);
			spoolMaxStreams = maxStreams;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void soundDeleteSoundPool()
	{
		if (spool != null) {
			spool.release();
			spool = null;
			spoolMaxStreams = 0;
		}
	}

	/**
	 * A media player is moved into the pool only when a pool exists. The player is closed, and the
	 * same file is opened in the pool; the result is the new handle, or null if that open fails.
	 * Without a pool the player comes back unchanged. A pool handle comes back as it is, null
	 * stays null, and any other type gives null.
	 */
	@Override
	public Object soundChangeToSoundPool(Object p)
	{
		if (p != null) {
			if (p instanceof CustomMediaPlayer) {
				if (spool != null) {
					CustomMediaPlayer mp = (CustomMediaPlayer)p;
					String fname = mp.getFilename();
					soundClose(p);
					CustomSoundPool sp = new CustomSoundPool(spool);
					if (sp.open(fname)) {
						mpList.add(sp);
						p = sp;
					} else {
						p = null;
					}
				}
			} else
			if (!(p instanceof CustomSoundPool)) {
				p = null;
			}
		}
		return p;
	}

	@Override
	public void soundSetVolume(Object p, float volume)
	{
		((MxSoundPlayer)p).setVolume(volume);
	}

	@Override
	public void soundSetStartType(Object p, int type)
	{
		((MxSoundPlayer)p).setStartType(type);
	}

	/**
	 * Byte strings are decoded in the platform default charset, and null stays null. The returned
	 * object is the handle the engine later passes to httpConnect and httpDisconnect. Null means
	 * initialisation failed.
	 */
	public Object httpOpen(long nativeHandle, byte[] byteUrl, byte[] byteOutFile, byte[] byteUser, byte[] bytePassword, byte[] requestBody, int method, boolean useCache)
	{
		MatrixEngineHttp http = new MatrixEngineHttp();
		if (http.init(
			this,
			nativeHandle,
			byteUrl == null ? null : new String(byteUrl),
			byteOutFile == null ? null : new String(byteOutFile),
			byteUser == null ? null : new String(byteUser),
			bytePassword == null ? null : new String(bytePassword),
			requestBody,
			method,
			useCache
		)) {
			return http;
		} else {
			return null;
		}
	}

	public void httpClose(Object obj)
	{
	}

	public boolean httpConnect(Object obj)
	{
		return ((MatrixEngineHttp)obj).connect();
	}

	public void httpDisconnect(Object obj)
	{
		((MatrixEngineHttp)obj).disconnect();
	}

	public byte[] httpCombineUrl(byte[] byteBaseUrl, byte[] byteUrl)
	{
		// A null base URL is passed on as null, so combineUrl decides how the URL stands alone.
		// Both input and output use the platform default charset.
		return byteBaseUrl == null ? MatrixEngineHttp.combineUrl(null, new String(byteUrl)).getBytes() : MatrixEngineHttp.combineUrl(new String(byteBaseUrl), new String(byteUrl)).getBytes();
	}

	/**
	 * Implemented natively. MatrixEngineHttp calls these with the nativeHandle given to httpOpen
	 * to report results and transfer progress.
	 */
	protected native void httpSetResultStatus(long nativeHandle, int resultStatus);
	protected native void httpSetConnectionStatus(long nativeHandle, int status, int transferredSize, int totalSize);

	/**
	 * The file name is decoded in the platform default charset. Returns 0 on success and -1 on an
	 * IOException, in which case both asset fields are cleared.
	 */
	public int assetOpen(byte[] byteFileName)
	{
		try {
			assetInputStream = new MxAssetInputStream(context.getAssets(), new String(byteFileName));
			// The read buffer starts at 4096 bytes and grows in assetReadBytes when needed.
			assetReadBuf = new byte[4096];
			return 0;
		} catch (IOException e) {
			assetInputStream = null;
			assetReadBuf = null;
			return -1;
		}
	}

	public void assetClose()
	{
		if (assetInputStream != null) {
			try {
				assetInputStream.close();
			} catch (IOException e) {
			}
			assetInputStream = null;
		}
		if (assetReadBuf != null) {
			assetReadBuf = null;
		}
	}

	public int assetGetSize()
	{
		// Returns -1 when no asset is open.
		return assetInputStream == null ? -1 : assetInputStream.getFileSize();
	}

	public boolean assetIsEof()
	{
		// Returns false when no asset is open.
		return assetInputStream == null ? false : assetInputStream.isEof();
	}

	public int assetReadByte()
	{
		int ret = -1;
		if (assetInputStream != null) {
			try {
				ret = assetInputStream.read();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * Reads into the shared buffer, which the native side then fetches with assetGetBytes. Returns
	 * the count read, or -1 when no asset is open or the read fails.
	 */
	public int assetReadBytes(int size)
	{
		int ret = -1;
		if (assetInputStream != null) {
			// A request larger than the buffer replaces it, so a read of 10000 bytes gets a
			// 10000-byte buffer. The buffer never shrinks while the asset stays open.
			if (size > assetReadBuf.length) {
				assetReadBuf = new byte[size];
			}
			try {
				ret = assetInputStream.read(assetReadBuf, 0, size);
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * Returns the buffer the latest assetReadBytes filled. Only the count that call returned is
	 * valid, and the array may be longer than that.
	 */
	public byte[] assetGetBytes()
	{
		return assetReadBuf;
	}

	/**
	 * Moves the stream to pos. Returns 0 on success and -1 on failure or when no asset is open.
	 */
	public int assetSeek(int pos)
	{
		int ret = -1;
		if (assetInputStream != null) {
			try {
				assetInputStream.seek(pos);
				ret = 0;
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * Skips pos bytes forward from the current position. Returns 0 on success and -1 on failure or
	 * when no asset is open.
	 */
	public int assetSkip(int pos)
	{
		int ret = -1;
		if (assetInputStream != null) {
			try {
				assetInputStream.skip(pos);
				ret = 0;
			} catch (IOException e) {
			}
		}
		return ret;
	}

	public int assetGetPos()
	{
		int ret = -1;
		if (assetInputStream != null) {
			try {
				ret = assetInputStream.getPos();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * Returns the UTF-8 length of the Shift_JIS input, so the caller can size a buffer before
	 * calling convertSJIStoUTF8. Returns 0 when either charset is missing.
	 */
	public int getSizeSJIStoUTF8(byte[] src)
	{
		int size = 0;
		try {
			byte[] dst = new String(src, "Shift_JIS").getBytes("UTF-8");
			size = dst.length;
		} catch (UnsupportedEncodingException e) {
		}
		return size;
	}

	/**
	 * Always converts from Shift_JIS, whatever the view's charset is. Returns null when a charset
	 * is missing.
	 */
	public byte[] convertSJIStoUTF8(byte[] src)
	{
		byte[] dst = null;
		try {
			dst = new String(src, "Shift_JIS").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return dst;
	}

	/*** Native methods, implemented by the MatrixEngine native library
	 */
	private native long open(String fname, Object view);
	/**
	 * Each of these takes the handle from open. The mxe wrappers always pass the current
	 * mxeHandle, which is 0 after mxeClose.
	 */
	private native void close(long handle);
	private native int prepare(long handle);
	private native int update(long handle);
	private native void restoreTexture(long handle);
	private native void setScalingParams(long handle, int mode, int w, int h, float scaleX, float scaleY);
	private native void setOptionInt(long handle, int optID, int optValue);
	private native void setOptionObject(long handle, int optID, Object optValue);
	private native boolean checkStageSize(String stage_name, int[] size);

	private native void eventKeyDown(long handle, int keyCode, int reserved);
	private native void eventKeyUp(long handle, int keyCode, int reserved);
	private native void eventKeyTrigger(long handle, int keyCode, int reserved);
	private native void eventMouseMove(long handle, int x, int y, int mouseID);
	private native void eventMouseDown(long handle, int mouseID);
	private native void eventMouseUp(long handle, int mouseID);

	private native void exEventDeviceOrientationChange(long handle, int accuracy, float azimuth, float pitch, float roll);
	private native void exEventScreenOrientationChange(long handle, int orientation);
	private native void exEventAccelerometerChange(long handle, int accuracy, float x, float y, float z);
	private native void exEventMagneticFieldChange(long handle, int accuracy, float x, float y, float z);
	private native void exEventLightChange(long handle, int accuracy, float value);
	private native void exEventProximityChange(long handle, int accuracy, float value);
	private native void exEventTemperatureChange(long handle, int accuracy, float value);
	private native void exEventGesture(long handle, int gestureId, float x0, float y0, float x1, float y1, float x2, float y2);
	private native void exEventWallpaperOffsetChange(long handle, float xoffset, float yoffset, float xstep, float ystep, int xpixel, int ypixel);

	private native String getVersion(long handle);
	private native String getVersionMXCP(long handle);

	private native int getTextureId(long handle, int castType, int castNum);
	private native void setTextureId(long handle, int castType, int castNum, int texId);
	private native void setTexturePremultiplied(long handle, int castType, int castNum, boolean trueOrFalse);
	private native boolean replaceTextureFromFile(long handle, int castType, int castNum, String filename);
	private native boolean replaceTextureFromBitmap(long handle, int castType, int castNum, Bitmap bitmap);

	/**
	 * Releases the pool itself but keeps spoolMaxStreams, so that resumeSounds can rebuild it.
	 * Each player then gets onAppPause.
	 */
	private void pauseSounds()
	{
		if (spool != null) {
			spool.release();
			spool = null;
		}

		for (Iterator<MxSoundPlayer> itr = mpList.iterator(); itr.hasNext(); ) {
			MxSoundPlayer mp = itr.next();
			mp.onAppPause();
		}
	}

	/**
	 * Runs after pauseSounds. If a pool existed it is created again with the remembered stream
	 * count, and every pool-backed player is pointed at the new pool before onAppResume. If spool
	 * was not released first, the pool is not rebuilt and the current one is handed to the
	 * players.
	 */
	public void resumeSounds()
	{
		if (spoolMaxStreams > 0) {
			soundCreateSoundPool(spoolMaxStreams);
		}

		for (Iterator<MxSoundPlayer> itr = mpList.iterator(); itr.hasNext(); ) {
			MxSoundPlayer mp = itr.next();
			if (mp instanceof CustomSoundPool) {
				((CustomSoundPool)mp).setSoundPool(spool);
			}
			mp.onAppResume();
		}
	}

	/**
	 * Pauses the sensors according to the texture restore mode, then pauses all sounds.
	 */
	protected void onPause()
	{
		if (sensor != null) {
			// In TRM_CONTENTS_RELOAD the sensor is dropped entirely, and onResume does not
			// bring it back. In other modes it is only paused.
			if (setting.textureRestoreMode == MatrixEngineSetting.TRM_CONTENTS_RELOAD) {
				sensor.release();
				sensor = null;
			} else {
				sensor.onPause();
			}
		}
		pauseSounds();
	}

	/**
	 * Resumes only the sensor. Sounds are resumed separately through resumeSounds. A sensor
	 * released in onPause stays null here.
	 */
	protected void onResume()
	{
		if (sensor != null) {
			sensor.onResume();
		}
	}

	protected Context getContext()
	{
		return context;
	}
}
