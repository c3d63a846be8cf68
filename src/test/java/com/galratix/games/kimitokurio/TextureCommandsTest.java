package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galratix.games.kimitokurio.mxe.MxeConst.MxeBindTextureAsyncStatus;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCastType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCommand;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeImagePathType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeResult;
import com.syvito.android_jni.shadow.ShadowMatrixEngineJniLib;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Text and textures: the engine makes these calls on the render view's GL thread. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureCommandsTest extends AppTest {

    private static final int TEXTURE = MxeCastType.Texture.getValue();
    private static final int BITMAP = MxeCastType.Bitmap.getValue();
    private static final int COMPLETED = MxeBindTextureAsyncStatus.Completed.getValue();

    @Test
    public void textAndImagesAreDrawnIntoTheCastTextures() throws Exception {
        openEngineScreen();
        int[] size = onGLThread(() -> renderText("Default", 7));
        assertTrue(size[2] > 0 && size[3] > 0);
        assertTrue(isFittingPowerOfTwo(size[0], size[2]) && isFittingPowerOfTwo(size[1], size[3]));
        assertTrue(uploaded(BITMAP, 7));

        assertEquals(MxeResult.Ok.getValue(), (int) onGLThread(() -> {
            call(MxeCommand.ClearTexture, TEXTURE, 3, 0x40ff8000);
            return nextInt();
        }));
        assertTrue(uploaded(TEXTURE, 3));

        call(MxeCommand.GetResourcesDirectoryPath);
        String image = nextString() + "/image/kurio.png";
        writeImage(new File(image));
        onGLThread(() -> bind(MxeCommand.BindTexture, image, MxeImagePathType.FilePath, TEXTURE, 4));
        assertTrue(uploaded(TEXTURE, 4));
        onGLThread(() -> bind(MxeCommand.BindTexture, "resource/image/placeholder.png", MxeImagePathType.Assets, TEXTURE, 5));
        assertTrue(uploaded(TEXTURE, 5));

        onGLThread(() -> bind(MxeCommand.BindTextureAsync, image, MxeImagePathType.FilePath, BITMAP, 6));
        runUntil(() -> onGLThread(() -> {
            call(MxeCommand.GetBindTextureAsyncStatus, BITMAP, 6);
            return nextInt() == COMPLETED;
        }));
        assertEquals(COMPLETED, (int) onGLThread(() -> {
            call(MxeCommand.GetBindTextureAsyncAllCompleted, BITMAP);
            return nextInt();
        }));
        assertTrue(uploaded(BITMAP, 6));
    }

    @Test
    public void renderTextTakesTheFontByItsName() {
        openEngineScreen();
        int kodomo = onGLThread(() -> renderText("KodomoRounded", 1))[3];
        int tetsubin = onGLThread(() -> renderText("07TetsubinGothic", 1))[3];
        int standard = onGLThread(() -> renderText("Default", 1))[3];
        assertTrue(kodomo != tetsubin && kodomo != standard && tetsubin != standard);
        assertEquals(standard, onGLThread(() -> renderText("NoSuchFont", 1))[3]);
    }

    @Test
    public void asyncBindsOfMissingAndBrokenImagesEndWithoutATexture() throws Exception {
        openEngineScreen();
        File broken = new File(context.getDir("res", 0), "image/broken.png");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not an image".getBytes());

        assertEquals(COMPLETED, (int) onGLThread(() -> {
            bind(MxeCommand.BindTextureAsync, broken.getPath() + ".missing", MxeImagePathType.FilePath, BITMAP, 8);
            call(MxeCommand.GetBindTextureAsyncStatus, BITMAP, 8);
            return nextInt();
        }));
        // loads that fail at once, each still completes
        onGLThread(() -> {
            for (int cast = 9; cast < 109; cast++) {
                bind(MxeCommand.BindTextureAsync, broken.getPath(), MxeImagePathType.FilePath, BITMAP, cast);
            }
            return null;
        });
        runUntil(() -> onGLThread(() -> {
            call(MxeCommand.GetBindTextureAsyncAllCompleted, BITMAP);
            return nextInt() == COMPLETED;
        }));
        assertFalse(uploaded(BITMAP, 8) || uploaded(BITMAP, 9));
    }

    /**
     * Runs engine calls where the engine makes them: on the render view's GL thread, after a frame
     * (the first frame creates the surface). A bind that the app queues there runs between frames.
     */
    private <T> T onGLThread(Callable<T> calls) {
        FutureTask<T> frame = new FutureTask<>(() -> {
            drawFrame();
            return calls.call();
        });
        glView().queueEvent(frame);
        try {
            return frame.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Two lines of text in a font at size 24; gives texture width and height, text width and height. */
    private int[] renderText(String font, int cast) {
        call(MxeCommand.RenderText, "きみとクリオ\nこんにちは", font, 24, 0, cast, 1, 0x3080f0, 0, 2, 0xff000000,
                0, 0, 0, 0, 0, 0, 0, 0);
        return new int[]{nextInt(), nextInt(), nextInt(), nextInt()};
    }

    /** A bind of an image into a 64 x 32 cast without the cache and without none and error images. */
    private int bind(MxeCommand command, String path, MxeImagePathType pathType, int castType, int cast) {
        return call(command, path, "", "", pathType.getValue(), castType, cast, 32, 64, 0);
    }

    private static boolean isFittingPowerOfTwo(int texture, int content) {
        return Integer.bitCount(texture) == 1 && texture >= content && (texture == 8 || texture / 2 < content);
    }

    private static boolean uploaded(int castType, int cast) {
        return ShadowMatrixEngineJniLib.getCalls().contains("setTexturePremultiplied(" + castType + ", " + cast + ", true)");
    }

    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff30a0f0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
