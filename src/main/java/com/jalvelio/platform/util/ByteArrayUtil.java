/*
 * Packs a byte array as the single entry of a zip stream and unpacks it again. decompress reads
 * only the first entry, so it pairs with compress.
 */
package com.jalvelio.platform.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ByteArrayUtil {

    private ByteArrayUtil() {
    }

    public static byte[] compress(byte[] bytes) throws IOException {
        ZipOutputStream zipOutStream = null;
        try {
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
            zipOutStream = new ZipOutputStream(byteOutStream);
            zipOutStream.putNextEntry(new ZipEntry("ENTRY"));
            zipOutStream.write(bytes);
            zipOutStream.closeEntry();
            // The array is taken before close, so it lacks the end records that close writes; the
            // ZipInputStream in decompress reads entries as a stream and does not need them.
            return byteOutStream.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            if (zipOutStream != null) {
                zipOutStream.close();
            }
        }
    }

    public static byte[] decompress(byte[] bytes) throws IOException {
        // Data is copied in 1024-byte chunks until read reports the end of the entry.
        byte[] buf = new byte[1024];
        ZipInputStream zipInStream = null;
        ByteArrayOutputStream byteOutStream = null;
        try {
            zipInStream = new ZipInputStream(new ByteArrayInputStream(bytes));
            int len;
            byteOutStream = new ByteArrayOutputStream();
            // Only the first entry is read; with no entry, read returns -1 and an empty array is
            // returned.
            zipInStream.getNextEntry();
            while ((len = zipInStream.read(buf)) > 0) {
                byteOutStream.write(buf, 0, len);
            }
            zipInStream.closeEntry();
            return byteOutStream.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            if (zipInStream != null) {
                zipInStream.close();
            }
            if (byteOutStream != null) {
                byteOutStream.close();
            }
        }
    }
}
