/*
 * Tests the commands that draw text into textures and bind images to casts. They run on the render
 * view's GL thread through onGLThread, because the engine makes these calls there. An upload is
 * detected from ShadowMatrixEngineJniLib's recorded setTexturePremultiplied call for a cast type
 * and cast number. One test instead reads the bitmap that a GLUtils shadow copies at texImage2D.
 * Native graphics mode lets bitmaps, fonts and PNG coding give real pixels and sizes.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;

import com.galratix.games.kimitokurio.mxe.MxeConst.MxeBindTextureAsyncStatus;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeBoolean;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCastType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCommand;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeImagePathType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeResult;
import com.galratix.games.kimitokurio.mxe.util.BitmapCache;
import com.syvito.android_jni.shadow.ShadowMatrixEngineJniLib;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
    /**
     * Status that both the per-cast query and the all-completed query give once loading is done.
     */
    private static final int COMPLETED = MxeBindTextureAsyncStatus.Completed.getValue();

    @Test
    public void textAndImagesAreDrawnIntoTheCastTextures() throws Exception {
        openEngineScreen();
        // renderText gives texture width and height, then text width and height; text in BITMAP
        // cast 7.
        int[] size = onGLThread(() -> renderText("Default", 7));
        assertTrue(size[2] > 0 && size[3] > 0);
        // Each texture side must be the smallest power of two that holds the text.
        assertTrue(isFittingPowerOfTwo(size[0], size[2]) && isFittingPowerOfTwo(size[1], size[3]));
        assertTrue(uploaded(BITMAP, 7));

        assertEquals(MxeResult.Ok.getValue(), (int) onGLThread(() -> {
            // Runs in the same GL task as nextInt, so the Ok result is read right after the
            // command.
            call(MxeCommand.ClearTexture, TEXTURE, 3, 0x40ff8000);
            return nextInt();
        }));
        assertTrue(uploaded(TEXTURE, 3));

        // The directory path is queued for nextString, not returned by call.
        call(MxeCommand.GetResourcesDirectoryPath);
        String image = nextString() + "/image/kurio.png";
        writeImage(new File(image));
        // A sync bind uploads before the GL task returns, so the check can follow directly.
        onGLThread(() -> bind(MxeCommand.BindTexture, image, MxeImagePathType.FilePath, TEXTURE, 4));
        assertTrue(uploaded(TEXTURE, 4));
        onGLThread(() -> bind(MxeCommand.BindTexture, "resource/image/placeholder.png", MxeImagePathType.Assets, TEXTURE, 5));
        assertTrue(uploaded(TEXTURE, 5));

        onGLThread(() -> bind(MxeCommand.BindTextureAsync, image, MxeImagePathType.FilePath, BITMAP, 6));
        // Each poll is its own GL task with its own frame, because the async load completes
        // between frames.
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
    public void syncAndAsyncBindsFitTheImageIntoTheSameCastSize() throws Exception {
        openEngineScreen();
        call(MxeCommand.GetResourcesDirectoryPath);
        String dir = nextString() + "/image/";
        writeImage(new File(dir + "sync.png"));
        writeImage(new File(dir + "async.png"));
        // Caching on keeps the fitted bitmaps in BitmapCache, where the test can measure them.
        int cached = MxeBoolean.True.getValue();
        // Arguments: path, no none image, no error image, path type, cast type, cast, the 32 by 64
        // cast size, cache flag.
        onGLThread(() -> call(MxeCommand.BindTexture, dir + "sync.png", "", "", MxeImagePathType.FilePath.getValue(), TEXTURE, 4, 32, 64, cached));
        onGLThread(() -> call(MxeCommand.BindTextureAsync, dir + "async.png", "", "", MxeImagePathType.FilePath.getValue(), BITMAP, 6, 32, 64, cached));
        // The cache is reached through private fields of the engine's decoder and texture objects.
        BitmapCache cache = (BitmapCache) field(field(field(mxe(), "mCommonDecoder"), "mMxeTexture"), "mCache");
        // The async bind fills the cache later, so the loop waits for it.
        runUntil(() -> cache.get(dir + "async.png") != null);
        for (String image : new String[]{"sync.png", "async.png"}) {
            // Both 40 by 20 images come out at the cast's 32 by 64, not at the image's own size.
            assertEquals(image, 32, cache.get(dir + image).getWidth());
            assertEquals(image, 64, cache.get(dir + image).getHeight());
        }
    }

    @Test
    @Config(shadows = TextureCommandsTest.ShadowGLUtils.class)
    public void textShadowWithOnlyASidewaysOffsetIsDrawn() {
        openEngineScreen();
        // blue text, a red shadow 6 px to the right
        onGLThread(() -> call(MxeCommand.RenderText, "クリオ", "Default", 24, 0, 7, 1, 0x0000ff, 0, 0, 0,
                4, 6, 0, 0xffff0000, 0, 0, 0, 0));
        // The last bitmap passed to GLUtils.texImage2D, as ShadowGLUtils copied it.
        Bitmap drawn = ShadowGLUtils.uploaded;
        boolean red = false;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                int c = drawn.getPixel(x, y);
                // The text is blue, so a pixel that is not fully transparent and has more red than
                // blue can only come from the red shadow.
                red |= Color.alpha(c) > 0 && Color.red(c) > Color.blue(c);
            }
        }
        assertTrue(red);
    }

    /** Keeps a copy of the bitmap that the app uploads last, as the GL texture would hold it. */
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        /**
         * Static, so it keeps the last upload from any earlier test until the next upload replaces
         * it.
         */
        static Bitmap uploaded;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // The copy keeps the pixels as they were at upload, whatever is done to the app's
            // bitmap afterwards.
            uploaded = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    @Test
    public void renderTextTakesTheFontByItsName() {
        openEngineScreen();
        // Index 3 is the text height; three different heights show three different fonts were
        // used.
        int kodomo = onGLThread(() -> renderText("KodomoRounded", 1))[3];
        int tetsubin = onGLThread(() -> renderText("07TetsubinGothic", 1))[3];
        int standard = onGLThread(() -> renderText("Default", 1))[3];
        assertTrue(kodomo != tetsubin && kodomo != standard && tetsubin != standard);
        // An unknown font name gives the same height as Default.
        assertEquals(standard, onGLThread(() -> renderText("NoSuchFont", 1))[3]);
    }

    @Test
    public void asyncBindsOfMissingAndBrokenImagesEndWithoutATexture() throws Exception {
        openEngineScreen();
        // The file is under the app's private "res" directory and holds text, not image data.
        File broken = new File(context.getDir("res", Context.MODE_PRIVATE), "image/broken.png");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not an image".getBytes());

        assertEquals(COMPLETED, (int) onGLThread(() -> {
            // A path that does not exist reports Completed within the same GL task that bound it.
            bind(MxeCommand.BindTextureAsync, broken.getPath() + ".missing", MxeImagePathType.FilePath, BITMAP, 8);
            call(MxeCommand.GetBindTextureAsyncStatus, BITMAP, 8);
            return nextInt();
        }));
        // loads that fail at once, each still completes
        onGLThread(() -> {
            // Binds 100 casts, 9 to 108, all to the broken file, and all must still complete.
            for (int cast = 9; cast < 109; cast++) {
                bind(MxeCommand.BindTextureAsync, broken.getPath(), MxeImagePathType.FilePath, BITMAP, cast);
            }
            return null;
        });
        runUntil(() -> onGLThread(() -> {
            call(MxeCommand.GetBindTextureAsyncAllCompleted, BITMAP);
            return nextInt() == COMPLETED;
        }));
        // A failed load leaves its cast without an upload.
        assertFalse(uploaded(BITMAP, 8) || uploaded(BITMAP, 9));
    }

    /**
     * Runs engine calls where the engine makes them: on the render view's GL thread, after a frame
     * (the first frame creates the surface). A bind that the app queues there runs between frames.
     */
    private <T> T onGLThread(Callable<T> calls) {
        // The frame is drawn first because the first frame creates the surface the calls need.
        FutureTask<T> frame = new FutureTask<>(() -> {
            drawFrame();
            return calls.call();
        });
        glView().queueEvent(frame);
        try {
            // Waits up to 20 seconds; a timeout or an exception from the calls fails the test as
            // an AssertionError.
            return frame.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Two lines of text in a font at size 24; gives texture width and height, text width and height. */
    private int[] renderText(String font, int cast) {
        call(MxeCommand.RenderText, "きみとクリオ\nこんにちは", font, 24, 0, cast, 1, 0x3080f0, 0, 2, 0xff000000,
                0, 0, 0, 0, 0, 0, 0, 0);
        // The four results are read in the order the command queues them.
        return new int[]{nextInt(), nextInt(), nextInt(), nextInt()};
    }

    /** A bind of an image into a 32 x 64 cast without the cache and without none and error images. */
    private int bind(MxeCommand command, String path, MxeImagePathType pathType, int castType, int cast) {
        // The trailing 0 turns caching off.
        return call(command, path, "", "", pathType.getValue(), castType, cast, 32, 64, 0);
    }

    private static boolean isFittingPowerOfTwo(int texture, int content) {
        // The texture must be a single power of two, no smaller than the content, and either 8 or
        // too small at half its size: content 100 takes 128 (64 < 100) but not 256. Small content
        // may take 8.
        return Integer.bitCount(texture) == 1 && texture >= content && (texture == 8 || texture / 2 < content);
    }

    private static boolean uploaded(int castType, int cast) {
        // Looks for the exact call text the JNI shadow recorded for this cast, with premultiplied
        // true.
        return ShadowMatrixEngineJniLib.getCalls().contains("setTexturePremultiplied(" + castType + ", " + cast + ", true)");
    }

    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        // An opaque 40 by 20 image, smaller than the 32 by 64 casts in one side and larger in the
        // other.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff30a0f0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
