/*
 * Static file helpers for the bundle updater: recursive delete, the MD5 of a file as lowercase
 * hex, and the extension of a path. None of them declares a checked exception; failure shows in
 * the return value.
 */
package com.dianping.lite.update;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Returns true for an empty or nonexistent path. Otherwise it deletes children depth-first and
     * then the directory itself, keeps going after a failed child so that as much as possible is
     * removed, and returns false if any delete failed.
     */
    public static boolean deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        File[] children = file.listFiles();
        // listFiles returns null on an I/O error; then only the directory delete is tried, and
        // that fails if the directory still has contents.
        if (children == null || children.length == 0) {
            return file.delete();
        }
        boolean res = true;
        for (File f : children) {
            if (f.isFile()) {
                res = f.delete() && res;
            } else {
                res = deleteRecursively(f.getAbsolutePath()) && res;
            }
        }
        return file.delete() && res;
    }

    public static String computeMd5(File f) {
        if (!f.isFile()) {
            return null;
        }
        byte[] buffer = new byte[4096];
        int len;
        MessageDigest messageDigest;
        FileInputStream in = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(f);
            // read returns -1 only at end of stream; a zero-length read adds nothing to the
            // digest.
            while ((len = in.read(buffer)) >= 0) {
                messageDigest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
        // An MD5 digest is 16 bytes, so a successful result is 32 hex characters.
        return toHexString(messageDigest.digest());
    }

    /**
     * Each byte is masked to 0–255 and padded to two digits, so byte 0x0A gives "0a" and byte -1
     * gives "ff"; null or empty input gives null.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }

    /**
     * Returns everything from the last dot onward, dot included: "/a/b.zip" gives ".zip". The dot
     * may also sit in a directory name, so "/v1.2/file" gives ".2/file".
     */
    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int lastPathIndex = url.lastIndexOf(".");
        if (lastPathIndex != -1) {
            return url.substring(lastPathIndex);
        } else {
            return "";
        }
    }

}
