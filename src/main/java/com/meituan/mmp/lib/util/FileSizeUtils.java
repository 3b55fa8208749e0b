/*
 * Measures the byte size of files, directory trees and zip contents, and converts byte counts to
 * bytes, KB, MB or GB rounded to two decimals. getFormattedFileSize either recurses through a
 * directory or reads a single file's length, then passes the total to formatSize. Errors during
 * measurement are logged and produce 0.
 */
package com.meituan.mmp.lib.util;

import com.meituan.mmp.lib.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileSizeUtils {
    /**
     * 获取指定文件大小
     */
    public static double getFormattedFileSize(String filePath, int UNIT) {
        File file = new File(filePath);
        long size = 0;
        try {
            // Any exception during measurement, including one deep in the recursion, leaves size
            // at 0.
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("获取文件大小", "获取失败!");

        }
        return formatSize(size, UNIT);
    }

    /**
     * 获得文件的字节数
     *
     * @throws IOException
     */
    public static long getFileSize(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            // Opening the stream makes an existing file that cannot be opened for reading throw
            // FileNotFoundException instead of reporting its length.
            fis = new FileInputStream(file);
            try {
                size = file.length();
            } finally {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        } else {
            // A missing file counts as 0 bytes.
            Logger.error("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 递归获得文件夹的大小
     *
     * @param file 文件
     * @throws IOException
     */
    private static long getDirectorySize(File file) throws IOException {
        // Sums file lengths depth-first; an IOException from any single file aborts the whole
        // total.
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getDirectorySize(fileList[i]);

            } else {
                size = size + getFileSize(fileList[i]);
            }
        }
        return size;
    }

    /**
     * 获取格式化文件大小
     */
    public static double formatSize(long fileS, int UNIT) {
        // 返回结果
        double resultValue = 0;
        // Fixed symbols so that Double.valueOf can parse the formatted text in any locale
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // UNIT 1 keeps bytes, 2 divides by 1024, 3 by 1024², 4 by 1024³; any other value returns
        // 0. Example: 1536 bytes with UNIT 2 gives 1.5, formatted as "1.50" and parsed back to
        // 1.5.
        switch (UNIT) {
            case 1:
                resultValue = Double.valueOf(df.format((double) fileS));
                break;
            case 2:
                resultValue = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case 3:
                resultValue = Double.valueOf(df.format((double) fileS / (1024 * 1024)));
                break;
            case 4:
                resultValue = Double.valueOf(df.format((double) fileS / (1024 * 1024 * 1024)));
                break;
            default:
                break;
        }
        return resultValue;
    }

    /**
     * Totals the uncompressed sizes recorded in the zip entries; if the file cannot be opened as a
     * zip, its on-disk length is returned instead.
     */
    public static long getArchiveSize(String path) {
        long size = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEnt = entries.nextElement();
                size += zipEnt.getSize();
            }
            zipFile.close();
        } catch (IOException e) {
            size = new File(path).length();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return size;
    }
}
