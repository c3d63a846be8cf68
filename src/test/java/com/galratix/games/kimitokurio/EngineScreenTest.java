/*
 * Checks that the engine screen's render view drives the engine and queues push information. The
 * first frame opens the content, sets options, prepares and sets scaling before its first update.
 * Pause, resume and layout changes each queue one push notice, and receivePush takes them in order
 * and gives None once the queue is empty.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType;
import com.galratix.games.kimitokurio.stub.Host;
import com.syvito.android_jni.mx.MatrixEngineGLView2_0;
import com.syvito.android_jni.mx.MatrixEngineSetting;
import com.syvito.android_jni.shadow.ShadowMatrixEngineJniLib;

import org.junit.Test;

import java.util.Arrays;

public class EngineScreenTest extends AppTest {

    @Test
    public void framesOfTheRenderViewOpenPrepareAndUpdateTheEngine() {
        openEngineScreen();
        assertTrue(glView() instanceof MatrixEngineGLView2_0);
        // the render view's surface and frame callbacks go to MxeInterface
        assertSame(mxe(), ((MatrixEngineSetting) field(glView(), "setting")).callback);

        drawFrame();
        String contents = Host.screen(activity).getArguments().getString("contents");
        // The first frame passes the screen's contents argument to open, sets the options before
        // prepare, and sets scaling before the first update.
        assertEquals(Arrays.asList("open(" + contents + ")", "setOptionInt(1002, 0)", "setOptionInt(1003, 0)",
                "setOptionInt(1004, 2)", "setOptionInt(1006, 0)", "setOptionObject(1007, null)", "prepare()",
                "setScalingParams(4, 320, 470, 1.0, 1.0)", "update()"), ShadowMatrixEngineJniLib.getCalls());
        drawFrame();
        // A second frame only updates, so open stays at one call.
        assertEquals(2, ShadowMatrixEngineJniLib.count("update"));
        assertEquals(1, ShadowMatrixEngineJniLib.count("open"));
    }

    @Test
    public void pauseResumeAndSizeChangeQueuePushInformation() {
        openEngineScreen();
        // Opening the screen by itself queues Resume and then ScreenChange.
        assertEquals(MxePushInformationType.Resume, receivePush());
        assertEquals(MxePushInformationType.ScreenChange, receivePush());
        assertEquals(MxePushInformationType.None, receivePush());

        controller.pause();
        assertEquals(MxePushInformationType.Pause, receivePush());
        controller.resume();
        assertEquals(MxePushInformationType.Resume, receivePush());
        // Laying the view out at 470 by 320 changes its size, which queues a single ScreenChange.
        mxe().getView().layout(0, 0, 470, 320);
        assertEquals(MxePushInformationType.ScreenChange, receivePush());
        assertEquals(MxePushInformationType.None, receivePush());
    }
}
