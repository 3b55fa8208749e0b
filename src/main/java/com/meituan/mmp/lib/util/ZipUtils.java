package com.meituan.mmp.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts the zip file into destDir; false when the file cannot be read.
     */
    public static boolean unzip(String zipPath, String destDir) {
        try {
            return unzip(new FileInputStream(zipPath), destDir);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Extracts the zip stream into destDir and closes it. An entry that would land outside
     * destDir fails the whole extraction.
     */
    public static boolean unzip(InputStream in, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(in)) {
            String root = dest.getCanonicalPath() + File.separator;
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    if (!IOUtils.writeToFile(new NonClosing(zip), out)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lets one entry be copied without closing the zip stream.
     */
    private static class NonClosing extends java.io.FilterInputStream {
        NonClosing(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
