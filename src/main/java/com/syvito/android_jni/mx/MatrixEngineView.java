package com.syvito.android_jni.mx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts the engine's GL view inside an AbsoluteLayout. Both constructors create and start the
 * engine, so the content file must be known at construction time.
 */
public class MatrixEngineView extends AbsoluteLayout {

	final static String NAMESPACE="http://schemas.android.com/apk/gen/com.syvito.android_jni.mx";

    final static int GESTURE_OFF=0x00030002;
    final static int GESTURE_ON=0x00030001;
    final static int SHOW_ALERT = 0x00020001;

    /** Event mode - Disable touch/gesture events */
    public final static int EVENTMODE_NONE = 0; 
    /** Event mode - Enable touch events */
    public final static int EVENTMODE_TOUCH = 1; 
    /** Event mode - Enable gesture events */
    public final static int EVENTMODE_GESTURE = 2;
    /** Event mode - Enable all touch/gesture events */
    public final static int EVENTMODE_ALL = -1;
    /**Contents render mode: non-continuous mode*/
	public final static int RENDERMODE_WHEN_DIRTY = 0;
    /**Contents render mode: continuous render mode*/
	public final static int RENDERMODE_CONTINUOUSLY = 1;
	
    /** Texture type:texture creation by texture ID*/    
    public final static int CASTTYPE_TEXTURE = 1;
    /** Texture type:texture creation by android.graphics.bitmap*/   
    public final static int CASTTYPE_BITMAP = 2;

    
    private boolean enableTrackball = false;

    public static final String TAG="MatrixEngine";
    
    private MatrixEngineSetting setting = null;
    
    private MatrixEngineGLView view = null;

    private int contentWidth = 0;
    private int contentHeight = 0;
    
    protected ScalingParams scalingParams = new ScalingParams();
    
    protected MatrixEngineCallback<Object> callback = null;
    protected MatrixEngineJniLib jnilib = null;

    protected String contentsCharCode = "Shift-JIS";

    protected ThisHandler handler = new ThisHandler();
    

	/**
	 * Constructor used for layout XML. Every engine option is read from attributes in NAMESPACE.
	 * Options that are absent, or string options with unrecognised values, keep the defaults of a
	 * new MatrixEngineSetting.
	 */
	protected MatrixEngineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(enableTrackball){
		    this.setClickable(true);
		    this.setFocusable(true);
		}
		
		setting = new MatrixEngineSetting();
		
		setting.filename = attrs.getAttributeValue(NAMESPACE, "file_name"); 
		if(setting.filename!=null){
			// A relative file_name is resolved against the app's data directory, so "a.mxr"
			// becomes dataDir + "/a.mxr". Paths starting with "/assets/" are left as they are and
			// opened from the APK assets later.
			if(setting.filename.charAt(0)!='/'){
				setting.filename = context.getApplicationInfo().dataDir + "/" + setting.filename;
			}
		}

		setting.tempPath = attrs.getAttributeValue(NAMESPACE, "temp_path");

		setting.appDocumentsPath = attrs.getAttributeValue(NAMESPACE, "app_documents_path");

		boolean translucent = attrs.getAttributeBooleanValue(NAMESPACE, "translucent", false);
		if (translucent) {
			setting.requestSurfaceType = MatrixEngineSetting.REQUEST_SURFACE_TRANSLUCENT;
		}
		
		setting.maxMultiTouch = attrs.getAttributeIntValue(NAMESPACE,"max_multi_touch", 1);		
		
		String valueStr;
		
		valueStr = attrs.getAttributeValue(NAMESPACE,"scaling_mode");
		if(valueStr!=null){
			if(valueStr.equals("SCALING_FIXED_ASPECT_RATIO")){
				setting.scalingMode = MatrixEngineSetting.SCALING_FIXED_ASPECT_RATIO;
			}
			else if(valueStr.equals("SCALING_FIT_TO_SCREEN")){
				setting.scalingMode = MatrixEngineSetting.SCALING_FIT_TO_SCREEN;
			}
			else if(valueStr.equals("SCALING_RESIZE_CONTENTS")){
				setting.scalingMode = MatrixEngineSetting.SCALING_RESIZE_VIEWPORT;
			}
		}

		valueStr = attrs.getAttributeValue(NAMESPACE,"texture_restore_mode");
		if(valueStr!=null){
			if(valueStr.equals("TRM_CONTENTS_RELOAD")){
				setting.textureRestoreMode = MatrixEngineSetting.TRM_CONTENTS_RELOAD;
			}
			else if(valueStr.equals("TRM_FROM_MEMORY")){
				setting.textureRestoreMode = MatrixEngineSetting.TRM_FROM_MEMORY;
			}
		}
		
		boolean enableSensor = attrs.getAttributeBooleanValue(NAMESPACE,"enable_sensor", false);
		if(enableSensor){
			// Get reference to SensorManager
			setting.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}

		// The engine callback is taken from the context only when the hosting Activity implements
		// MatrixEngineCallback.
		if(context instanceof MatrixEngineCallback){
    		setting.callback = (MatrixEngineCallback)context;
		}
		
		boolean debug_mode = attrs.getAttributeBooleanValue(NAMESPACE,"debug_mode", false);
    	// The order matters: startMxe uses the jnilib and view built by createMxe, and setDebug
    	// only reaches the view once it exists.
    	createMxe(debug_mode);
    	startMxe();
    	setDebug(debug_mode);
	}

	/**
	 * MatrixEngineView Constructor
	 * @param context A context in which MatrixEngineView is created
	 * @param setting A MatrixEngine setting set
	 */
    public MatrixEngineView(Context context, MatrixEngineSetting setting) {
        super(context);
        if(enableTrackball){
        	this.setClickable(true);
        	this.setFocusable(true);
        }
        
        this.setting = setting;
        this.callback = setting.callback;
        if(setting.convertSJIStoUTF8){
        	contentsCharCode = "UTF-8";
        }
        
    	createMxe(setting.debugMode);
    	startMxe();
    	setDebug(setting.debugMode);
    }

	/**
	 * Builds the JNI bridge and the GL view. Without a file name nothing is built, and jnilib and
	 * view stay null.
	 */
	private void createMxe(boolean debug_mode){

        if(setting.filename==null)
        	return;
    	
        MxUtil.setDebugConfigs(getContext(), debug_mode);
		
		String libName = MxJniLibraryName.obtain(getContext());

		if(MatrixEngineGLView.DEBUG) {
			MatrixEngineLog.i(TAG,"MatrixEngine JNI Library Name= " + libName);
		}

        jnilib = new MatrixEngineJniLib(getContext(),this,setting);
        
        int osVer = android.os.Build.VERSION.SDK_INT;
		// The multi-touch view is used only when more than one pointer is requested and the
		// platform is API level 5 or later. Multi-pointer MotionEvent support starts at API level
		// 5.
		if(setting.maxMultiTouch >= 2 && osVer>=5){
			view = new MatrixEngineGLView2_0(getContext(),this,setting,jnilib);
		}
        else{
        	view = new MatrixEngineGLView1_6(getContext(),this,setting,jnilib);
        }
        
	}

	
    /**
     * A square view counts as vertical.
     */
    private boolean isVirtical(){
    	if(getWidth()<=getHeight())
    		return true;
    	return false;
    }

    private void updateScalingParams(){
    	int vw = 0, vh = 0;
    	// Separate content sizes for vertical and horizontal screens
    	if(setting.scalingMode ==MatrixEngineSetting.SCALING_SPECIFIED_VP){
    		if(isVirtical()){
        		vw = setting.contentVWidth;
        		vh = setting.contentVHeight;
    		}
    		else{
        		vw = setting.contentHWidth;
        		vh = setting.contentHHeight;
    		}
    	}
    	scalingParams.calcParams(setting.scalingMode,contentWidth,contentHeight,getWidth(),getHeight(),vw,vh);
    }
    
    private void startMxe(){
		// Nothing was built without a file name, so there is nothing to start.
		if(view==null)
			return;
		
		// The content size comes from the file header. If it cannot be read, both values stay 0;
		// this is logged and startup continues.
		int contentSize[] = MxCheckStageSize.getStageSize(getContext(), setting.filename);
		if(contentSize!=null){
			contentWidth  = contentSize[0];
			contentHeight = contentSize[1];
		}
		else
			MatrixEngineLog.e(TAG,"Can't get content screen size.");
		
		if(contentWidth<=0||contentHeight<=0)
			MatrixEngineLog.e(TAG,String.format("Illegal content screen size. w=%d h=%d",contentWidth,contentHeight));
		
 		
		// A font asset that fails to load is logged and skipped, and the engine keeps its default
		// typeface.
		if(setting.textFontPathInAssets!=null){
        	try{
        		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), setting.textFontPathInAssets);
        		jnilib.SetTypeface(typeface);
        	}
        	catch(Exception e){
        		MatrixEngineLog.e(TAG,String.format("Can't create typeface from assets(%s).",setting.textFontPathInAssets));
        	}
		}

        // Without scaling the GL view keeps the content size
        if(contentWidth!=0&&setting.scalingMode==MatrixEngineSetting.SCALING_OFF){
    		// Only with scaling off and a known size is the GL view pinned to the content size at
    		// the origin.
    		addView(view, new AbsoluteLayout.LayoutParams(contentWidth,contentHeight,0,0));
    	}
    	else{
    		addView(view);
    	}
    }
    
    /**
     * Recomputes scaling for the current view size. Only modes with bit 0 set resize the GL view,
     * for example 1 and 261 (0x105); modes 2 and 4 do not.
     */
    private void updateMxeLayout(){
    	updateScalingParams();
    	view.setScalingParams(scalingParams);

		if((setting.scalingMode & 1)!=0){
			// The layout params are edited in place, so the GL view is forced to lay out again
			// below.
			LayoutParams layout = (LayoutParams)view.getLayoutParams();
			if(layout!=null){
				layout.x = 0;
				layout.y = 0;
				layout.width = scalingParams.glviewWidth;
				layout.height= scalingParams.glviewHeight;
			}
			view.forceLayout();
	        view.requestLayout();
		}
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Scaling is recomputed only when the bounds change, for example on rotation.
        if(changed&&view!=null){
        	updateMxeLayout();
        }
        super.onLayout(changed, l, t, r, b);
    }

	/**
	 * Call this method when this view is paused.
	 */
	public void onPause() {
		// Any open alert is closed and the engine is told the message box was closed, so the
		// engine is not left waiting on it while paused.
		if(handler.alertDialog!=null){
			handler.alertDialog.dismiss();
			jnilib.messageBoxClosed();
		}
        // The GL view is paused before the engine, and on resume it is resumed before the engine.
        view.onPause();
        jnilib.onPause();
    }

	/**
	 * Call this method when this view is resumed.
	 */
	public void onResume() {
		// Sounds come back while the GL thread, which runs the engine's sound calls, is still paused.
		jnilib.resumeSounds();
		view.onResume();
        jnilib.onResume();
    }
    
    public void onErrorCreateWindowSurface(){
    	MatrixEngineLog.e(TAG,"Can not create GLSurfaceView.");
    }

	/**
	 * On key down event handler. Usually this method can do call from Activity.onKeyDown().
	 * @param keyCode keyCode parameter of Activity.onKeyDown()
	 * @param event reserved value
	 */
	public void eventKeyDown(int keyCode, int event){
		jnilib.mxeEventKeyDown(keyCode, event);
	}

	/**
	 * On key up event handler. Usually this method can do call from Activity.onKeyUp().
	 * @param keyCode keyCode parameter of Activity.onKeyUp()
	 * @param event reserved value
	 */
	public void eventKeyUp(int keyCode, int event){
		jnilib.mxeEventKeyUp(keyCode, event);
	}
	
	/**
	 * On mouse move event handler. Allow other than the finger e.g Bluetooth mouse, nvidia shield controller and so on. 
	 * @param x x position(pixcel)
	 * @param y y position(pixcel)
	 * @param mouseID mouse ID
	 */
	public void eventMouseMove(int x, int y, int mouseID){
		jnilib.mxeEventMouseMove(x,y,mouseID);
	}

	/**
	 * On mouse down event handler. Allow other than the finger e.g Bluetooth mouse, nvidia shield controller and so on. 
	 * @param mouseID mouse ID
	 */
	public void eventMouseDown(int mouseID){
		jnilib.mxeEventMouseDown(mouseID);
	}

	/**
	 * On mouse up event handler. Allow other than the finger e.g Bluetooth mouse, nvidia shield controller and so on. 
	 * @param mouseID mouse ID
	 */
	public void eventMouseUp(int mouseID){
		jnilib.mxeEventMouseUp(mouseID);
	}
	
	/** 
	 * Enable or disable debug mode.
	 * @param debug true to enable debug mode.
	 */
	public void setDebug(boolean debug){
		if(view!=null)
			view.setDebug(debug);
	}

	/** 
	 * Set a touch/gesture event mode.
	 * @param mode See Also MatrixEngineView.EVENTMODE_*
	 */
	public void setEventMode(int mode) {
		if(view!=null)
			view.setEventMode(mode);
	}

	/** 
	 * Get a touch/gesture event mode.
	 * 
	 */
	public int getEventMode() {
		// Returns EVENTMODE_NONE when no view was created.
		return view==null?EVENTMODE_NONE:view.getEventMode();
	}

	/** 
	 * Get a content render mode.
	 * @return content render mode. See Also MatrixEngineView.RENDERMODE_*
	 */
	public int getRenderMode() {
		// This method and the other view or jnilib delegates below require that the engine was
		// created, that is, a file name was given.
		return view.getRenderMode();
	}

	/** 
	 * Set a content render mode.
	 * @param mode Render mode. One of the MatrixEngineView.RENDERMODE_* constants.
	 */
	public void setRenderMode(int mode) {
		view.setRenderMode(mode);
	}
    
	/**
	 * Dirty the content rendering and draw next frame for content rendering.
	 */
	public void requestRender(){
		view.requestRender();
	}
	
	/**
	 * Let the Runnable be executed on the GL thread. 
	 * @param r Runnable to execute
	 */
	public void queueEvent(Runnable r) {
		view.queueEvent(r);
	}

    /**
     * Get a content texture ID.<br/><br/>
     * @param castType Cast type. See Also MatrixEngineView.CASTTYPE_*.
     * @param castNum Cast number.
     */
	public int getTextureId(int castType, int castNum){
		return jnilib.mxeGetTextureId(castType, castNum);
	}

    /**
     * Set a user's texture ID to a cast.<br/><br/>
     * @param castType Cast type. See Also MatrixEngineView.CASTTYPE_*.
     * @param castNum Cast number.
     * @param textureID User's texture ID. 
     */
	public void setTextureId(int castType, int castNum, int textureID){
		jnilib.mxeSetTextureId(castType, castNum, textureID);
	}

	/**
	 * Set the flag of texture alpha premultiplied or not.<br/><br/>
	 * @param castType Cast type. See Also MatrixEngineView.CASTTYPE_*.
     * @param castNum Cast number.
     * @param premultiplied True, the texture alpha premultiplied. False, not premultiplied. 
	 */
	public void setTexturePremultiplied(int castType, int castNum, boolean premultiplied){
		jnilib.mxeSetTexturePremultiplied(castType, castNum, premultiplied);
	}

	/**
	 * Replace cast textures with an image file.<br/><br/>
	 * @param castType Cast type. See Also MatrixEngineView.CASTTYPE_*.
     * @param castNum Cast number.
     * @param filePath Image file path.
	 */
	public void replaceTextureFromFile(int castType, int castNum, String filePath){
		jnilib.mxeAddReplaceTextureFromFile(castType, castNum, filePath);
	}
	
	/**
	 * Replace cast textures with a bitmap.<br/><br/>
	 * @param castType Cast type. See Also MatrixEngineView.CASTTYPE_*.
     * @param castNum Cast number.
     * @param bitmap Bitmap.
	 */
	public void replaceTextureFromBitmap(int castType, int castNum, Bitmap bitmap){
		jnilib.mxeAddReplaceTextureFromBitmap(castType, castNum, bitmap);
	}

	/**
	 * Get a current GL object.
	 * @return current GL object
	 */
	public GL10 getCurrentGL(){
		return view.getCurrentGL();
	}

	/**
	 * Start content rendering.
	 */
	public void startRender(){
		view.startRender();
	}

	/**
     * Get version number of a MatrixEngine.
     */
	public String getVersion(){
		return jnilib.mxeGetVersion();
	}

	/**
     * Get version number of a player.
     */
	public String getVersionMXCP(){
		return jnilib.mxeGetVersionMXCP();
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Handles engine requests on the thread that created the view. SHOW_ALERT carries the message
     * text as a String in obj. GESTURE_ON and GESTURE_OFF toggle the gesture bit of the event
     * mode.
     */
    protected class ThisHandler extends Handler implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener,DialogInterface.OnDismissListener{

		private AlertDialog alertDialog = null;

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling is routed through dismiss so that onDismiss does the cleanup.
			if(dialog==alertDialog){
				dialog.dismiss();
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Reacts only to the current alert. Clearing alertDialog lets the next SHOW_ALERT open
			// a new one.
			if(dialog==alertDialog){
				jnilib.messageBoxClosed();
				alertDialog = null;
			}
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(dialog==alertDialog){
				dialog.dismiss();
			}
		}

    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		case SHOW_ALERT:
    			// Only one alert is shown at a time. A SHOW_ALERT that arrives while one is open
    			// is dropped, not queued.
    			if(alertDialog==null){
    				String str = (String)msg.obj;
	    			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
	    			dlgBuilder.setMessage(str);
	    			dlgBuilder.setOnCancelListener(this);
	    			dlgBuilder.setPositiveButton("OK", this);
	    			alertDialog = dlgBuilder.show();
	    			// The dismiss listener is set on the shown dialog, because
	    			// AlertDialog.Builder.setOnDismissListener needs API level 17.
	    			alertDialog.setOnDismissListener(this);
    			}
    			break;

            case GESTURE_ON:
            	// Only the gesture bit is changed, so the touch bit is kept. For example, TOUCH
            	// (1) becomes 3, and GESTURE_OFF turns 3 back into 1.
            	setEventMode(getEventMode()|MatrixEngineView.EVENTMODE_GESTURE);
                break;

            case GESTURE_OFF:
            	setEventMode(getEventMode()&~MatrixEngineView.EVENTMODE_GESTURE);
                break;
        }

    	}
    }
}
