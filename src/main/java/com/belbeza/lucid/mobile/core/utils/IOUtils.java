/*
 * Utility for reading a whole input stream into a String in a given encoding, and for closing a
 * Closeable while ignoring null and any IOException.
 */
package com.belbeza.lucid.mobile.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then decodes all the bytes at
     * once. The stream is left open, so the caller closes it.
     */
    public static String toString(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(encoding);
    }

    /**
     * Closes without throwing; a null closeable is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
