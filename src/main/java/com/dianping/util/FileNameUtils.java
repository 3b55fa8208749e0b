package com.dianping.util;

public class FileNameUtils {
    /**
     * The part after the last dot, or "" when the name has none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
