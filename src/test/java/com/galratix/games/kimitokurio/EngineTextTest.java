/*
 * Checks the engine's text rendering under Robolectric's native graphics: font metrics, pixel
 * surfaces and GL textures for one string as Shift_JIS and as UTF-16LE. The string is measured
 * first, and those metrics size each surface. The upper half of a surface holds the text and the
 * lower half holds the background or nothing. For the texture part, the render view gets a
 * recording GL, so the calls the engine makes on the GL thread can be checked.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvito.android_jni.mx.MatrixEngineJniLib;
import com.syvito.android_jni.shadow.NoOpGL10;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Native graphics mode makes text draw real pixels, which the color counts below depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTextTest extends AppTest {

    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    @Test
    public void textOfShiftJisAndUnicodeGetsItsSizesPixelsAndTextures() {
        openEngineScreen();
        MatrixEngineJniLib engine = engine();
        byte[] sjis = "きみとクリオ".getBytes(Charset.forName("Shift_JIS"));
        byte[] unicode = "きみとクリオ".getBytes(Charset.forName("UTF-16LE"));
        int width = engine.textGetFontWidth(20, false, 0, sjis);
        // Six characters at size 20 must measure at least 10 pixels each.
        assertTrue(width >= 6 * 10);
        // The true flag selects UTF-16LE, and both encodings must measure the same width.
        assertEquals(width, engine.textGetFontWidth(20, true, 0, unicode));
        int height = engine.textGetFontHeight(20);
        assertTrue(height >= 20);

        // The surface is two text heights tall with the text in the first height, so every pixel
        // of the lower half is BLUE here.
        int[] pixels = engine.textCreateSurface(width, height * 2, new byte[][] {sjis, null}, false, RED, BLUE,
                false, 20, 0, 0, height);
        assertEquals(width * height * 2, pixels.length);
        assertTrue(count(pixels, 0, width * height, RED) > 0);
        assertEquals(width * height, count(pixels, width * height, pixels.length, BLUE));
        int[] unicodePixels = engine.textCreateSurface(width, height * 2, new byte[][] {unicode, null}, true, RED, BLUE,
                true, 20, 0, 0, height);
        // With the Unicode call's flags set, the lower half is 0 instead of BLUE, and its RED text
        // pixels match the Shift_JIS surface one for one.
        assertEquals(width * height, count(unicodePixels, width * height, pixels.length, 0));
        for (int i = 0; i < width * height; i++) {
            assertEquals(pixels[i] == RED, unicodePixels[i] == RED);
        }

        // on the GL thread, as GLSurfaceView plays it: the texture goes to the engine's texture name
        List<String> glCalls = new ArrayList<>();
        // onSurfaceCreated hands the recording GL to the view, so the texture calls below run
        // against it.
        glView().onSurfaceCreated(deviceGL(glCalls), null);
        engine.textCreateTexture(7, width, height, new byte[][] {sjis}, false, RED, BLUE, false, 20, 0, 0, height);
        // Texture 7 at the measured width is bound. Texture 8 at 4096 pixels is wider than the
        // 2048 limit and is never bound, and the limit is queried only once across both calls.
        engine.textCreateTexture(8, 4096, height, new byte[][] {sjis}, false, RED, BLUE, false, 20, 0, 0, height);
        assertEquals(Arrays.asList("glGetIntegerv", "glBindTexture(3553, 7)"), glCalls);
    }

    /** The played GL of a device whose textures may be 2048 pixels wide; it records the calls. */
    private static GL10 deviceGL(List<String> calls) {
        GL10 gl = NoOpGL10.create();
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    // Only the max-texture-size query is answered and recorded; 2048 goes into the
                    // caller's array at the given offset before the call reaches the no-op GL.
                    if (method.getName().equals("glGetIntegerv") && (int) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
                        ((int[]) args[1])[(int) args[2]] = 2048;
                        calls.add(method.getName());
                    } else if (method.getName().equals("glBindTexture")) {
                        calls.add("glBindTexture(" + args[0] + ", " + args[1] + ")");
                    }
                    return method.invoke(gl, args);
                });
    }

    private static int count(int[] pixels, int from, int to, int color) {
        int n = 0;
        for (int i = from; i < to; i++) {
            n += pixels[i] == color ? 1 : 0;
        }
        return n;
    }
}
