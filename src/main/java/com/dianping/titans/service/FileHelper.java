/*
 * File utilities for the offline cache. They resolve a base directory, from the storage channel or
 * an external-cache fallback, and the tmp, per-scope and off-bundle directories derived from it.
 * They also build digest cache keys from URLs and size, delete, read and write files. The
 * directory getters create missing directories and throw when creation fails, and the stream
 * helpers close the streams they are given.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.cipstorage.StorageChannel;
import com.meituan.android.cipstorage.StorageMode;
import com.sankuai.meituan.android.knb.KnbRuntime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

public class FileHelper {

  /**
   * Fetched on the first getBaseDir call and reused after that.
   */
  private static StorageChannel storage;

  /**
   * Prefers the storage channel's directory and falls back to cips/common/sw_cache/assets under
   * the external cache dir when the channel returns none. Needs OfflineServiceManager to supply a
   * context.
   */
  static File getBaseDir() throws IOException {
    Context c = OfflineServiceManager.getInstance().getContext();
    if(storage==null) {
      storage = StorageChannel.get(c, "sw_cache");
    }
    File baseDir = null;
    if (storage!=null) {
      baseDir = storage.getDirectory(null, true, StorageMode.DEFAULT);
    }
    if (baseDir == null) {
      baseDir =  new File(c.getExternalCacheDir(), "cips/common/sw_cache/assets/");
    }
    if(!baseDir.exists() && !baseDir.mkdirs()){
      throw new IOException("make base dir failed: "+baseDir.getPath());
    }
    if(KnbRuntime.isDebug()){
      Log.i("knb_", "getBaseDir: " + baseDir.getPath());
    }
    return baseDir;
  }
  static File getTmpDir() throws IOException {
    File tmp = new File(FileHelper.getBaseDir(), "tmp");
    if(!tmp.exists() && !tmp.mkdirs()){
      throw new IOException("make tmp dir failed");
    }
    return tmp;
  }
   /**
    * The directory name is the scope's digest, the same digest CacheManager uses for cache channel
    * names. A creation failure here throws RuntimeException, not IOException.
    */
   static File getScopeDir(String scope) throws IOException {
    String key = JsonUtils.digest(scope);

    File dir = new File(getBaseDir(), key);

    if (!dir.exists() && !dir.mkdirs()) {
      throw new RuntimeException("make scope dir failed");
    }

    return dir;
  }

  static File getOffBundleDir(final String scope) throws IOException {
    File file = new File(getScopeDir(scope), "off-bundle");
    if (!file.exists() && !file.mkdirs()) {
      throw new RuntimeException("make off-pkg dir failed");
    }
    return file;
  }
  static File getOffBundleInfoFile() throws IOException {
    return new File(FileHelper.getTmpDir(), "off-bundle-info.json");
  }

  /**
   * The key is authority plus path plus, unless noQuery, the query parameters sorted by name with
   * each name followed by its first value, and the result is digested. Sorting makes parameter
   * order irrelevant: "h.com/p?b=2&a=1" gets the adapter scheme and becomes "h.com/pa1b2". Any
   * parse failure digests the raw string instead.
   */
  static String buildCacheKey(String urlString, boolean noQuery) {
    final StringBuilder sb = new StringBuilder();

    try {
      Uri url  = Uri.parse(urlString);
      // URLs without a scheme get a placeholder one so that they can be parsed
      if (TextUtils.isEmpty(url.getScheme())) {
        url = Uri.parse("adapter://" + urlString);
      }
      sb.append(url.getAuthority());
      sb.append(url.getPath());

      // Opaque URIs do not support query parameter lookup, so they are keyed by authority and path
      // only.
      if (!noQuery && url.isHierarchical()) {
        Set<String> keys = new TreeSet<>(url.getQueryParameterNames());
        for (String key : keys) {
          sb.append(key);
          sb.append(url.getQueryParameter(key));
        }
      }
    }catch (Throwable t){
      sb.setLength(0);
      sb.append(urlString);
    }

    return JsonUtils.digest(sb.toString());
  }
  /**
   * Sums file lengths recursively; missing paths and empty directories count as 0.
   */
  static long sizeOf(File file) {
    if (file == null || !file.exists()) {
      return 0;
    }

    if (file.isFile()) {
      return file.length();
    }

    File[] files = file.listFiles();
    if (files != null && files.length >= 1) {
      long size = 0;
      for (int i = 0; i < files.length; i++) {
        size = size + sizeOf(files[i]);
      }
      return size;
    }

    return 0;
  }

  /**
   * Returns the bytes actually freed, because a file counts only if its delete succeeds.
   * Directories are deleted after their children, and their own delete result is ignored.
   */
  static long deleteRecursively(File file) {
    if (file == null || !file.exists()) {
      return 0;
    }
    if (file.isFile()) {
      long size = file.length();
      return file.delete() ? size : 0;
    }

    File[] files = file.listFiles();
    if (files != null && files.length >= 1) {
      long size = 0;
      for (int i = 0; i < files.length; i++) {
        size = size + deleteRecursively(files[i]);
      }
      //noinspection ResultOfMethodCallIgnored
      file.delete();
      return size;
    }

    //noinspection ResultOfMethodCallIgnored
    file.delete();
    return 0;
  }

  static void writeString(File file, String string) throws IOException {
    FileOutputStream fos = null;
    try{
      fos = new FileOutputStream(file);
      fos.write(string.getBytes());
      fos.flush();
    } finally {
      JsonUtils.closeQuietly(fos);
    }
  }

  static void writeStream(File file, InputStream stream) throws IOException {
    BufferedOutputStream bos = null;
    try{
      bos = new BufferedOutputStream(new FileOutputStream(file));
      byte[] buffer = new byte[4096];
      int read = 0;
      while ((read = stream.read(buffer, 0, buffer.length)) != -1){
        bos.write(buffer, 0, read);
      }
    } finally {
      JsonUtils.closeQuietly(bos);
      // Also closes the caller's input stream.
      JsonUtils.closeQuietly(stream);
    }
  }

  static String readString(File file)throws IOException {
    InputStreamReader reader = null;
    try{
      reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)));
      // Files over 10240 bytes are read in 4096-char chunks. Smaller ones go into an array sized
      // to the byte length, and only the chars actually read are kept in the returned string.
      final int len = (int) file.length();
      if (len > 10240) {
        char[] buffer = new char[4096];
        StringBuilder builder = new StringBuilder(len / 2);

        int count;
        while ((count = reader.read(buffer)) != -1) {
          builder.append(buffer, 0, count);
        }

        return builder.toString();
      } else {
        final char[] buffer = new char[len];
        int read = 0;
        int count;
        while (read < len && (count = reader.read(buffer, read, len - read)) != -1) {
          read += count;
        }
        return new String(buffer, 0, read);
      }

    } finally {
      JsonUtils.closeQuietly(reader);
    }
  }

  /**
   * Closes both streams, even on failure, so callers must not use them afterwards.
   */
  public static void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
    try {
      byte[] buffer = new byte[4096];
      int read = 0;
      while ((read = inputStream.read(buffer, 0, buffer.length)) != -1){
        outputStream.write(buffer, 0, read);
      }
    } finally {
      JsonUtils.closeQuietly(outputStream);
      JsonUtils.closeQuietly(inputStream);
    }
  }

}
