/*
 * Extracts a ZIP stream into a directory, recreating entry subdirectories and copying each file
 * entry through writeData. Entry names are converted to the local separator, and any entry whose
 * canonical path falls outside the canonical output root is skipped. The ZipInputStream, and with
 * it the caller's stream, is always closed at the end, even on failure.
 */
package com.galratix.games.kimitokurio.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ファイル操作系ヘルパー
 */
public class FileHelper {
    private static final String TAG = FileHelper.class.getSimpleName();

    /**
     * ZIPファイルを解凍する
     *
     * @param in ZIP
     * @param out 解凍先の場所
     */
    public static void unzip(InputStream in, File out) throws IOException {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(in);
            // The trailing separator makes a sibling directory with the same prefix fail the
            // startsWith test, for example "/a/out2" against "/a/out/".
            String outRootPath = out.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Backslashes become the local separator, so names written as "dir\\file" still
                // create subdirectories.
                String entryFilePath = entry.getName().replace('\\', File.separatorChar);
                File outFile = new File(out, entryFilePath);

                // 解凍先の外を指すエントリは展開しない
                if (!outFile.getCanonicalPath().startsWith(outRootPath)) {
                    continue;
                }

                if (entry.isDirectory()) {
                    // ディレクトリの時
                    if (!outFile.exists()) {
                        outFile.mkdirs();
                    }

                } else {
                    String absolutePath = outFile.getAbsolutePath();
                    // 親ディレクトリのパスを取り出す
                    String outDirPath = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator));

                    File outputDir = new File(outDirPath);
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }

                    // writeData closes the FileOutputStream but never zis, so the next entry can
                    // still be read.
                    writeData(zis, new FileOutputStream(outFile));

                    // getNextEntry also closes an open entry, so directory entries need no
                    // explicit call.
                    zis.closeEntry();
                }
            }
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ioe) {
                    MyLog.e(TAG, "error in unzip", ioe);
                }
            }
        }
    }

    /**
     * データをコピー
     *
     * @param is 入力元
     * @param os 出力先
     */
    private static void writeData(InputStream is, OutputStream os) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(os);

            int len;
            byte[] buf = new byte[1024];
            // Only the bytes read in each pass are written, so a short final read is copied
            // exactly.
            while ((len = is.read(buf, 0, buf.length)) > 0) {
                bos.write(buf, 0, len);
            }
            // The buffered bytes reach the file before close, and close also closes os.
            bos.flush();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioe) {
                    MyLog.e(TAG, "error in writeData", ioe);
                }
            }
        }
    }
}
