/*
 * Checks how the engine's GL view talks to the engine library, whose calls
 * ShadowMatrixEngineJniLib records as text. A size change passes scaling parameters, and touches
 * become mouse events per pointer. A lost surface restores textures, leaving the screen closes the
 * engine, and a refused window surface raises a non-cancelable alert that finishes the app. The
 * calls helper reads and then clears the record, so each assertion sees only the calls made since
 * the last look.
 */
package com.galratix.games.kimitokurio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.galratix.games.kimitokurio.stub.Host;
import com.syvito.android_jni.mx.MatrixEngineGLView;
import com.syvito.android_jni.mx.MatrixEngineGLView2_0;
import com.syvito.android_jni.shadow.NoSurfaceEGL10;
import com.syvito.android_jni.shadow.ShadowMatrixEngineJniLib;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class RenderViewTest extends AppTest {

    @Test
    public void aSizeChangeScalesTheStageAndTouchesBecomeMouseEventsOfTheirPointers() {
        openEngineScreen();
        MatrixEngineGLView view = glView();
        assertTrue(view instanceof MatrixEngineGLView2_0);
        // the first frame opens the engine (EngineScreenTest)
        drawFrame();
        // The record is drained so the next assertion sees only the resize.
        calls();

        // the device turns: the stage takes the new size of the view
        mxe().getView().layout(0, 0, 470, 320);
        view.onSurfaceChanged(gl, 470, 320);
        view.onDrawFrame(gl);
        // The new width and height reach setScalingParams, and the next frame then runs update.
        assertEquals(Arrays.asList("setScalingParams(4, 470, 320, 1.0, 1.0)", "update()"), calls());

        // a second finger is mouse 1; a third one is past maxMultiTouch (2)
        touch(view, MotionEvent.ACTION_DOWN, 0, 10, 20);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 1, 10, 20, 30, 40);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 2, 10, 20, 30, 40, 50, 60);
        // A move reports only pointers under the limit, so pointer 2 is dropped and two mouse
        // moves follow.
        touch(view, MotionEvent.ACTION_MOVE, 0, 11, 21, 31, 41, 51, 61);
        // Lifting pointer 1 sends its position once more before its mouse-up.
        touch(view, MotionEvent.ACTION_POINTER_UP, 1, 11, 21, 31, 41);
        touch(view, MotionEvent.ACTION_UP, 0, 11, 21);
        assertEquals(Arrays.asList("eventMouseMove(10, 20, 0)", "eventMouseDown(0)",
                "eventMouseMove(30, 40, 1)", "eventMouseDown(1)",
                "eventMouseMove(11, 21, 0)", "eventMouseMove(31, 41, 1)",
                "eventMouseMove(31, 41, 1)", "eventMouseUp(1)",
                "eventMouseMove(11, 21, 0)", "eventMouseUp(0)"), calls());
    }

    @Test
    public void aLostSurfaceRestoresTexturesAndLeavingTheScreenClosesTheEngine() {
        openEngineScreen();
        MatrixEngineGLView view = glView();
        // The second surface creation, after the record is cleared, must produce only
        // restoreTexture.
        view.onSurfaceCreated(gl, null);
        ShadowMatrixEngineJniLib.reset();
        view.onSurfaceCreated(gl, null);
        assertEquals(Arrays.asList("restoreTexture()"), calls());

        // Destroying the activity must close the engine exactly once.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("close()"), calls());
    }

    @Test
    public void aWindowSurfaceThatCantBeMadeShowsTheUpdateDialogWhoseButtonEndsTheApp() {
        openEngineScreen();
        MatrixEngineGLView view = glView();
        // the GL thread makes the surface through the view's factory; this device's EGL refuses it
        GLSurfaceView.EGLWindowSurfaceFactory factory = (GLSurfaceView.EGLWindowSurfaceFactory) field(view, "mEGLWindowSurfaceFactory");
        // NoSurfaceEGL10 gives no surface, so the factory returns null, and that is what brings up
        // the update dialog.
        assertNull(factory.createWindowSurface(new NoSurfaceEGL10(), null, null, view.getHolder()));

        assertEquals(context.getString(R.string.alert_title_mxe) + ": " + context.getString(R.string.alert_message_mxe_update), awaitAlert());
        // The alert cannot be cancelled, so the button that ends the app is the only way out.
        assertFalse(shadowOf(Host.alert()).isCancelable());
        press(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** The engine's calls since the last look. */
    private static List<String> calls() {
        List<String> calls = ShadowMatrixEngineJniLib.getCalls();
        ShadowMatrixEngineJniLib.reset();
        return calls;
    }

    /** A touch event of the pointers 0, 1, ... at the given x, y pairs; index is the pointer acting. */
    private static void touch(View view, int action, int index, float... xy) {
        // An odd trailing value is ignored because n rounds down.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The acting pointer's index is packed into the action's high bits with
        // ACTION_POINTER_INDEX_SHIFT; for example, POINTER_DOWN with index 1 marks pointer 1 as
        // the new finger. The remaining arguments give no meta or button state and a precision of
        // 1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                n, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
