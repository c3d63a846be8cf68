/*
 * Checks how the engine screen answers the engine's device calls: message boxes, links, render
 * stop and start, gestures and sensors. Each test opens the engine screen and calls the engine's
 * Java entry points directly. It then watches the MatrixEngineView, the Robolectric application
 * shadow or the calls that ShadowMatrixEngineJniLib records. The render mode is the shared state:
 * it drops to RENDERMODE_WHEN_DIRTY while a dialog is up or rendering is stopped, and returns to
 * RENDERMODE_CONTINUOUSLY afterwards.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.galratix.games.kimitokurio.stub.Host;
import com.syvito.android_jni.mx.MatrixEngineJniLib;
import com.syvito.android_jni.mx.MatrixEngineView;
import com.syvito.android_jni.shadow.NoOpGL10;
import com.syvito.android_jni.shadow.ShadowMatrixEngineJniLib;

import org.junit.Test;

import java.nio.charset.Charset;
import java.util.Arrays;

public class EngineDeviceTest extends AppTest {

    @Test
    public void aMessageBoxHoldsTheFramesUntilItClosesAndLinksOpenInAView() {
        openEngineScreen();
        MatrixEngineJniLib engine = engine();
        MatrixEngineView view = mxe().getView();
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        // The engine passes message text as Shift_JIS bytes, and the dialog must show it decoded.
        engine.messageBox("セーブしました".getBytes(Charset.forName("Shift_JIS")));
        // The dialog appears asynchronously, so the test waits for Host.alert before reading it.
        runUntil(() -> Host.alert() != null);
        AlertDialog alert = Host.alert();
        assertEquals("セーブしました", shadowOf(alert).getMessage().toString());
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        // Pressing the positive button closes the box and brings back continuous rendering.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());

        engine.urlExecute("https://example.com/kurio?a=1".getBytes());
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/kurio?a=1"), intent.getData());
        // a link that no app on the device opens
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity handles an intent, so this
        // line passes only if urlExecute handles that case without throwing.
        engine.urlExecute("kurio-none://x".getBytes());

        // ExCommand_StopRender returns true and switches the view to on-demand rendering until
        // view.startRender switches it back.
        assertTrue(engine.embeddedSetState(MatrixEngineJniLib.ExCommand_StopRender, 0));
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        view.startRender();
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
    }

    @Test
    public void theGestureCommandTurnsTouchesIntoGestures() {
        openEngineScreen();
        assertTrue(engine().embeddedSetState(MatrixEngineJniLib.ExCommand_Gesture, 1));
        // The event mode changes asynchronously, so runUntil waits until touch and gesture are
        // both set.
        runUntil(() -> mxe().getView().getEventMode() == (MatrixEngineView.EVENTMODE_TOUCH | MatrixEngineView.EVENTMODE_GESTURE));
        // A single touch down at (10, 20) gives a gesture event of type 3, then the usual mouse
        // move and mouse down, in that order.
        glView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertEquals(Arrays.asList("exEventGesture(3, 10.0, 20.0, 0.0, 0.0, 0.0, 0.0)", "eventMouseMove(10, 20, 0)",
                "eventMouseDown(0)"), ShadowMatrixEngineJniLib.getCalls());
        engine().embeddedSetState(MatrixEngineJniLib.ExCommand_Gesture, 0);
        runUntil(() -> mxe().getView().getEventMode() == MatrixEngineView.EVENTMODE_TOUCH);
    }

    @Test
    public void sensorCommandsAreRefusedWithoutASensorManager() {
        openEngineScreen();
        // the app's view, running its content, has no sensor manager
        glView().onSurfaceCreated(NoOpGL10.create(), null);
        // Turning the accelerometer on fails without a manager, but turning it off still succeeds.
        assertFalse(engine().embeddedSetState(MatrixEngineJniLib.ExCommand_AccelerometerSensor, 1));
        assertTrue(engine().embeddedSetState(MatrixEngineJniLib.ExCommand_AccelerometerSensor, 0));
    }
}
