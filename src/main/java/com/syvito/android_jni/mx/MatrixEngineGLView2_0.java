package com.syvito.android_jni.mx;

import android.content.Context;
import android.view.MotionEvent;

/**
 * GLES 2 view with multi touch, for Android 2.0 and later. Each pointer is a mouse with its
 * pointer ID; pointers with an ID of setting.maxMultiTouch or more are left out.
 */
public class MatrixEngineGLView2_0 extends MatrixEngineGLView {

	public MatrixEngineGLView2_0(Context context, MatrixEngineView parent, MatrixEngineSetting setting, MatrixEngineJniLib jnilib) {
		super(context, parent, setting, jnilib, 2);
	}

	@Override
	protected void sendTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Only the pointer that went down or up
				int index = event.getActionIndex();
				int id = event.getPointerId(index);
				if (id < setting.maxMultiTouch) {
					jnilib.mxeEventMouseMove((int)event.getX(index), (int)event.getY(index), id);
					if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
						jnilib.mxeEventMouseDown(id);
					} else {
						jnilib.mxeEventMouseUp(id);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				// Every pointer; a cancel lets all of them go
				for (int i = 0; i < event.getPointerCount(); i++) {
					int pid = event.getPointerId(i);
					if (pid < setting.maxMultiTouch) {
						jnilib.mxeEventMouseMove((int)event.getX(i), (int)event.getY(i), pid);
						if (action == MotionEvent.ACTION_CANCEL) {
							jnilib.mxeEventMouseUp(pid);
						}
					}
				}
				break;
		}
	}
}
