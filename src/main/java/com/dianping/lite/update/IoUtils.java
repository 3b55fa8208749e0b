/*
 * Stream helpers for the updater: closing several Closeables while swallowing their IOExceptions,
 * and copying an InputStream into a file. writeStreamToFile owns the input stream it is given and
 * always closes it along with the output.
 */
package com.dianping.lite.update;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    private IoUtils() {}

    /**
     * Null entries are skipped, and a failing close does not stop the remaining ones from being
     * closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only after the stream has been read to its end and the output flushed. On any
     * IOException it returns false and leaves the partly written file on disk.
     */
    public static boolean writeStreamToFile(InputStream in, File saveFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024 * 4];
            int len;
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in, out);
        }
    }
}
