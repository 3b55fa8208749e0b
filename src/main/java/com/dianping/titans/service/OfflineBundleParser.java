/*
 * Reads an unpacked bundle directory in which bundle.json holds a JSON array of entries and every
 * other file is named by the decimal index of its entry. Each entry gets the given scope and
 * group, and a stamp if it has none. It is then turned into a ServiceConfig and passed with its
 * file to onEntry. onComplete finally receives all the configs.
 */
package com.dianping.titans.service;

import android.util.Log;

import com.sankuai.meituan.android.knb.KnbRuntime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class OfflineBundleParser {

  static void parse(String scope, String group, File rootDir, ParseCallback callback)
      throws IOException, JSONException {

    long msgTime = System.currentTimeMillis();

    File[] files = rootDir.listFiles();

    // listFiles returns null when rootDir is not a readable directory.
    if (files == null) {
      throw new RuntimeException("no entry");
    }

    FileInputStream bis = null;
    List<File> indexList = new ArrayList<>();

    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if ("bundle.json".equals(file.getName())) {
        bis = new FileInputStream(file);
      } else {
        indexList.add(file);
      }
    }

    if (bis == null) {
      throw new RuntimeException("no info");
    }

    ByteArrayOutputStream bos = new ByteArrayOutputStream(10240);
    // copyStream closes both bis and bos.
    FileHelper.copyStream(bis, bos);

    JSONArray info = new JSONArray(new String(bos.toByteArray()));

    if (KnbRuntime.isDebug()) {
      Log.e("knb_obpr", "info: " + info.toString());
    }

    List<ServiceConfig> configs = new ArrayList<>(info.length());

    // every other file is named after the index of its entry in bundle.json
    for (File file : indexList) {
      String entryName = file.getName();
      // A non-numeric file name throws NumberFormatException, which ends the whole parse.
      BundleModels.BundleEntry entry = JsonUtils.fromJson(info.optString(Integer.parseInt(entryName)), BundleModels.BundleEntry.class);
      if (entry == null) {
        continue;
      }

      // Entries without a stamp take the parse start time, so all such entries share one stamp.
      if (entry.stamp == 0L) {
        entry.stamp = msgTime;
      }

      entry.scope = scope;
      entry.group = group;

      configs.add(entry.toServiceConfig());

      callback.onEntry(entry, file);
    }

    callback.onComplete(configs);
  }

  static interface ParseCallback {
    void onEntry(BundleModels.BundleEntry entry, File file);

    void onComplete(List<ServiceConfig> configs);
  }
}
