package com.syvito.android_jni.mx;

import android.content.Context;
import android.view.MotionEvent;

/**
 * GLES 1 view with a single touch point (mouse ID 0), for Android 1.6 and later.
 */
public class MatrixEngineGLView1_6 extends MatrixEngineGLView {

	public MatrixEngineGLView1_6(Context context, MatrixEngineView parent, MatrixEngineSetting setting, MatrixEngineJniLib jnilib) {
		super(context, parent, setting, jnilib, 1);
	}

	@Override
	protected void sendTouchEvent(MotionEvent event) {
		jnilib.mxeEventMouseMove((int)event.getX(), (int)event.getY(), 0);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				jnilib.mxeEventMouseDown(0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				jnilib.mxeEventMouseUp(0);
				break;
		}
	}
}
