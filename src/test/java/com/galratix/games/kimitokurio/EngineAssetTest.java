/*
 * Checks the engine's asset stream and its stage-size reader against bytes the test already knows.
 * One test opens a font from the APK assets through the engine's asset calls and compares every
 * read, skip and seek with the same bytes read directly. These calls share one open asset inside
 * the engine, so they must run between assetOpen and assetClose. The other test writes synthetic
 * content files into app_res/mxra and asks MxCheckStageSize for their stage size, expecting either
 * the size or null.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvito.android_jni.mx.MatrixEngineJniLib;
import com.syvito.android_jni.mx.MxCheckStageSize;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

public class EngineAssetTest extends AppTest {

    /**
     * This font must stay larger than 200 KiB, which the test asserts, so that reads and skips go
     * past the engine's buffer.
     */
    private static final String FONT = "resource/font/KodomoRounded.otf";

    @Test
    public void anAssetLargerThanTheBufferReadsSkipsAndSeeksToTheRightBytes() throws IOException {
        openEngineScreen();
        byte[] file;
        try (InputStream in = context.getAssets().open(FONT)) {
            file = in.readAllBytes();
        }
        MatrixEngineJniLib engine = engine();
        // assetOpen returns -1 for a missing asset and 0 on success.
        assertEquals(-1, engine.assetOpen("resource/font/none.otf".getBytes()));
        assertEquals(0, engine.assetOpen(FONT.getBytes()));
        assertEquals(file.length, engine.assetGetSize());
        assertTrue(file.length > 200 * 1024);

        assertRead(engine, file, 0, 16);
        // After the first 16 bytes are read, skipping 150 KiB puts the position at 16 + 153600 =
        // 153616, which assertRead checks before it reads 5000 more bytes.
        assertEquals(0, engine.assetSkip(150 * 1024));
        assertRead(engine, file, 16 + 150 * 1024, 5000);
        assertEquals(0, engine.assetSeek(100));
        assertRead(engine, file, 100, 8);
        // Seeking to four bytes before the end is not yet EOF. Reading those four bytes reaches
        // it, and one more byte read gives -1.
        assertEquals(0, engine.assetSeek(file.length - 4));
        assertFalse(engine.assetIsEof());
        assertRead(engine, file, file.length - 4, 4);
        assertTrue(engine.assetIsEof());
        assertEquals(-1, engine.assetReadByte());
        engine.assetClose();
    }

    @Test
    public void theStageSizeIsReadBehindAPlatformHeaderAndFromCompressedProperties() throws IOException {
        ByteArrayOutputStream properties = new ByteArrayOutputStream();
        // The reader must resolve this properties block to 800 by 600, both raw and after zlib
        // compression, as the assertions below check.
        properties.write(new byte[] {(byte) 0xfa, 1, (byte) 0xc4, 0, 0, 0, 0, 16, 0x20, 0x03, 0, 0, 17, 0x58, 0x02, 0, 0});
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            out.write(properties.toByteArray());
        }
        // A first byte of 0xc0 is followed by an 81-byte platform header, then token 0 and the
        // uncompressed properties.
        byte[] plain = content(0xc0, new byte[81], 0, properties.toByteArray());
        assertArrayEquals(new int[] {800, 600}, MxCheckStageSize.getStageSize(context, write("plain.mxra", plain)));
        // With first byte 17 the token is left out; the next byte is the compressed length,
        // truncated to 8 bits by the cast, followed by the zlib data.
        byte[] compressed = content(17, new byte[] {(byte) zlib.size()}, -1, zlib.toByteArray());
        assertArrayEquals(new int[] {800, 600}, MxCheckStageSize.getStageSize(context, write("zlib.mxra", compressed)));
        // First byte 18, followed by four bytes, also decodes the same zlib data. First byte 19
        // with the same layout gives null.
        byte[] compressed2 = content(18, new byte[4], -1, zlib.toByteArray());
        assertArrayEquals(new int[] {800, 600}, MxCheckStageSize.getStageSize(context, write("zlib2.mxra", compressed2)));
        byte[] rangeCoded = content(19, new byte[4], -1, zlib.toByteArray());
        assertNull(MxCheckStageSize.getStageSize(context, write("range.mxra", rangeCoded)));
        // Data without the signature and a path that does not exist both give null rather than an
        // exception.
        assertNull(MxCheckStageSize.getStageSize(context, write("text.mxra", "not a content".getBytes())));
        assertNull(MxCheckStageSize.getStageSize(context, "/assets/mxra/none.mxra"));
    }

    private static void assertRead(MatrixEngineJniLib engine, byte[] file, int pos, int size) {
        // The position is checked both before and after each read, so a read that returns the
        // right bytes but moves the position wrongly still fails.
        assertEquals(pos, engine.assetGetPos());
        assertEquals(size, engine.assetReadBytes(size));
        // Only the first size bytes of assetGetBytes are compared, because the buffer it returns
        // can be longer than the read.
        assertArrayEquals(Arrays.copyOfRange(file, pos, pos + size), Arrays.copyOf(engine.assetGetBytes(), size));
        assertEquals(pos + size, engine.assetGetPos());
    }

    /** A content header: signature, 12 bytes, the token (after a platform header when first is 0xc0) and the data. */
    private static byte[] content(int first, byte[] afterFirst, int token, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("MXENGINEMXR".getBytes());
        out.write(new byte[12]);
        out.write(first);
        out.write(afterFirst);
        // A negative token leaves the token byte out, which is the layout the compressed cases
        // use.
        if (token >= 0) {
            out.write(token);
        }
        out.write(data);
        return out.toByteArray();
    }

    private String write(String name, byte[] bytes) throws IOException {
        // Files go under app_res/mxra, and the returned path is what getStageSize takes.
        File file = new File(context.getDir("res", Context.MODE_PRIVATE), "mxra/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getPath();
    }
}
