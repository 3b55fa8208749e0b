/*
 * Maps download URLs to local paths and stores small text files for the download manager. Each URL
 * is hashed with md5 and given the extension from getFileExtension, so a URL's data file and its
 * .state file share one base name, either under the app's external files download folder or under
 * a folder the caller gives. readFirstLine and writeFileSafely read and replace such files, and
 * writeFileSafely stages content in a .temp sibling first. Most helpers swallow I/O errors and
 * report failure as an empty string, null or false.
 */
package com.meituan.android.downloadmanager.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

public class DownloadFileUtils {

    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Any exception from the storage query counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        try {
            return "mounted".equals(Environment.getExternalStorageState());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns an empty string when the context is null, storage is not mounted or the platform
     * gives no external files dir. The mkdirs result is not checked, so the path is returned even
     * if the folder could not be made.
     */
    public static String getDownloadDir(Context context) {
        if (context != null && isExternalStorageMounted()) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                File downloadFile = new File(externalFilesDir, "download");
                downloadFile.mkdirs();
                return downloadFile.getAbsolutePath();
            }
        }
        return "";
    }

    public static String getDownloadFilePath(Context context, String downloadUrl) {
        String downloadDir = getDownloadDir(context);
        if (!TextUtils.isEmpty(downloadDir)) {
            // Example: a URL ending in /pkg/app.apk?v=2 gives <dir>/<32 hex chars>.apk. An empty
            // dir is returned unchanged, so callers must test for empty.
            downloadDir += File.separator + DownloadFileUtils.md5(downloadUrl) + DownloadFileUtils.getFileExtension(downloadUrl);
        }
        return downloadDir;
    }

    public static String getDownloadStatePath(Context context, String downloadUrl) {
        String downloadDir = DownloadFileUtils.getDownloadDir(context);
        if (!TextUtils.isEmpty(downloadDir)) {
            downloadDir += File.separator + DownloadFileUtils.md5(downloadUrl) + ".state";
        }
        return downloadDir;
    }

    /**
     * Returns null when path is empty, names an existing non-directory, or cannot be created.
     * Rebuilding it through new File drops a trailing separator, so the separator is not doubled.
     */
    public static String makeFilePath(String path, String downloadUrl){
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    path = null;
                }
            } else {
                if (!dir.mkdirs()) {
                    path = null;
                }
            }
            if (!TextUtils.isEmpty(path)) {
                path = new File(path) + File.separator + DownloadFileUtils.md5(downloadUrl) + DownloadFileUtils.getFileExtension(downloadUrl);
                return path;
            }
        }
        return null;
    }

    /**
     * Returns null for a missing file, a read error or an empty file, since readLine gives null at
     * end of stream.
     */
    public static String readFirstLine(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine();
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                closeQuietly(reader);
            }
        }
        return null;
    }

    public static void writeFileSafely(File file, String str) throws IOException {
        if (file != null) {
            String absolutePath = file.getAbsolutePath();
            // The target is deleted only after the temp file is confirmed to exist, so a failed
            // write leaves the old content. An empty string leaves the temp file empty, which
            // replaces the target with an empty file.
            File tempFile = new File(absolutePath + ".temp");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
            writeStringToFile(tempFile, str);
            if (!tempFile.exists()) {
                throw new IOException("write temp file failed: " + tempFile.getAbsolutePath());
            }
            file.delete();
            tempFile.renameTo(file);
        }
    }

    private static void writeStringToFile(File file, String str) {
        if (file != null && file.exists() && !TextUtils.isEmpty(str)) {
            BufferedWriter bufferedWriter = null;
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(str);
                bufferedWriter.flush();
                fileWriter.flush();
            } catch (Exception e) {
                // This method throws nothing, so deleting the file is how writeFileSafely learns
                // that the write failed.
                file.delete();
            } finally {
                closeQuietly(bufferedWriter);
                closeQuietly(fileWriter);
            }
        }
    }


    public static String getFileExtension(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return "";
        }
        int lastSparator = downloadUrl.lastIndexOf('/');
        int lastQ = downloadUrl.lastIndexOf('?');
        // When there is a query, the dot is searched only before the '?', so app.zip?v=1.2 gives
        // .zip. A dot before the last slash, as in a bare host URL, gives an empty string.
        int lastPoint = lastQ == -1 ? downloadUrl.lastIndexOf('.') : downloadUrl.lastIndexOf('.', lastQ);
        if (lastSparator == -1 || lastPoint == -1 || lastPoint <= lastSparator) {
            return "";
        }
        if (lastQ == -1) {
            return downloadUrl.substring(lastPoint, downloadUrl.length());
        }
        return downloadUrl.substring(lastPoint, lastQ);
    }

    public static String md5(String str) {
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            // A null input fails in getBytes and surfaces as a RuntimeException.
            byte[] digest = md5Digest.digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte md5Byte : digest) {
                // toHexString sign-extends negative bytes: -102 yields ffffff9a, and the last two
                // chars, 9a, are kept. 5 yields 5 and is padded to 05, which gives 32 hex chars in
                // all.
                String hex = Integer.toHexString(md5Byte);
                if (hex.length() == 1) {
                    builder.append('0').append(hex.charAt(hex.length() - 1));
                } else {
                    builder.append(hex.substring(hex.length() - 2));
                }
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
