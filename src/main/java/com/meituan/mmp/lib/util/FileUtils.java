package com.meituan.mmp.lib.util;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.mmp.lib.config.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(String path) {
        return TextUtils.isEmpty(path) || delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }

    /**
     * The file extension of a path with its dot ("/a/b.png" gives ".png"), or "".
     */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * A page's path as a URL: web and file URLs stay; wdfile:// names a file of the app's lib
     * directory; any other path is relative to the app's package directory.
     */
    public static String resolvePath(Context context, String path, AppConfig config) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")
                || path.startsWith("file://")) {
            return path;
        }
        if (path.startsWith("wdfile://")) {
            return "file://" + config.getAppLibDir(context) + path.substring("wdfile://".length());
        }
        String relative = path.startsWith("/") ? path.substring(1) : path;
        return "file://" + config.getAppStorageDir(context) + config.getRootDir() + relative;
    }

    public static boolean writeBytes(byte[] bytes, String path) {
        return IOUtils.writeToFile(new ByteArrayInputStream(bytes), new File(path));
    }

    /**
     * The MD5 of a file's content in hex, or "" when it cannot be read.
     */
    public static String getFileHash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}
