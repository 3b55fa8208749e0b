/*
 * Copies a stream into a file in 8 KB chunks, returning false on any I/O error.
 */
package com.meituan.mmp.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    /**
     * Copies the stream into the file and closes both; false when that fails.
     */
    public static boolean writeToFile(InputStream in, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The finally closes both streams on success and on failure; an error while closing is
            // ignored and does not change the result.
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // already written or failed
            }
        }
    }
}
