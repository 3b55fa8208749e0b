/*
 * Process-wide singleton that keeps an ordered set of scope names, persisted as newline-joined
 * text in the "knb-scope-usage" channel. It also reads and writes bundle infos and per-scope cache
 * entries in StorageChannel stores. Every storage call catches Throwable and logs only in debug,
 * so failures return null or false instead of throwing. Cache entries live in a channel named by
 * the digest of their scope, so putCacheEntry needs entry.scope to be set. addScope changes only
 * memory; saveScopes or removeScope must run for the change to persist.
 */
package com.dianping.titans.service;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.cipstorage.StorageChannel;
import com.meituan.android.cipstorage.StorageMode;
import com.sankuai.meituan.android.knb.KnbExecutor;
import com.sankuai.meituan.android.knb.KnbRuntime;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

final class CacheManager {

  /**
   * Used as an insertion-ordered set: every value is null and only the key order matters.
   */
  private final LinkedHashMap<String, String> scopes;

  private final Object lock =new Object();

  private CacheManager() {
    scopes = new LinkedHashMap<>();
    try {
      final StorageChannel center = StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb-scope-usage");
      final String s = center.getString("knb-scope-usage", "", StorageMode.DEFAULT);
      // An empty stored string means no scopes. split drops the trailing empty piece left by the
      // newline that saveScopes writes after the last scope.
      if(!TextUtils.isEmpty(s)) {
        final String[] ss = s.split("\n");
        for (String str : ss) {
          scopes.put(str, null);
        }
      }
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.e("knb_cm", null, e);
      }
    }
  }

  private static volatile CacheManager instance;

  /**
   * Double-checked locking; the volatile field makes the fully constructed instance visible to
   * other threads.
   */
  static CacheManager getInstance() {
    if (instance == null) {
      synchronized (CacheManager.class) {
        if (instance == null) {
          instance = new CacheManager();
        }
      }
    }

    return instance;
  }

  Set<String> getScopes() {
    synchronized (lock) {
      // Returns a copy, so callers can iterate it while other threads change scopes.
      return new LinkedHashSet<>(scopes.keySet());
    }
  }

  void saveScopes(){
    try {
      final Set<String> set = getScopes();

      // Each scope is followed by a newline, so {a, b} becomes "a\nb\n". The text is captured
      // here, before the write is handed to the executor.
      final StringBuilder sb = new StringBuilder();

      final Iterator<String> iterator = set.iterator();
      while (iterator.hasNext()) {
        sb.append(iterator.next());
        sb.append("\n");
      }

      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          try {
            final StorageChannel center = StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb-scope-usage");
            center.putString("knb-scope-usage", sb.toString(), StorageMode.DEFAULT);
          } catch (Throwable e) {
            if (KnbRuntime.isDebug()) {
              Log.e("knb_cm", null, e);
            }
          }
        }
      };

      KnbExecutor.getInstance().execute(runnable);

    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.e("knb_cm", null, e);
      }
    }
  }

  void addScope(String scope) {
    synchronized (lock) {
      // Removing first moves an existing scope to the end, so the order reflects the latest
      // addition: [a, b] followed by addScope(a) gives [b, a].
      scopes.remove(scope);
      scopes.put(scope, null);
    }
  }

  void removeScope(String scope) {
    synchronized (lock) {
      scopes.remove(scope);
      // saveScopes calls getScopes, which takes the same lock again; this works because Java
      // monitors are reentrant.
      saveScopes();
    }
  }

  BundleModels.BundleInfo getBundleInfo(String scope) {
    try {
      return StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb_bundle_info").getObject(scope, new BundleInfoSerializer(), StorageMode.DEFAULT);
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.i("knb_cm", null, e);
      }
    }

    return null;
  }

  void putBundleInfo(String scope, BundleModels.BundleInfo info) {
    try {
      StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb_bundle_info").putObject(scope, info, new BundleInfoSerializer(), StorageMode.DEFAULT);
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.e("knb_cm", null, e);
      }
    }
  }

  void removeBundleInfo(String scope) {
    try {
      StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb_bundle_info").remove(scope, StorageMode.DEFAULT);
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.e("knb_cm", null, e);
      }
    }
  }

  CacheEntry getCacheEntry(String scope, String key) {
    try {
      return StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb_sw_cache_" + JsonUtils.digest(scope)).getObject(key, new CacheEntrySerializer(), StorageMode.DEFAULT);
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.i("knb_cm", null, e);
      }
    }

    return null;
  }

  void removeCacheEntry(String scope, String key) {
    try {
      StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb_sw_cache_" + JsonUtils.digest(scope)).remove(key, StorageMode.DEFAULT);
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.i("knb_cm", null, e);
      }
    }
  }

  void clearCache(String scope) {
    try {
      StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb_sw_cache_" + JsonUtils.digest(scope)).clear();
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.i("knb_cm", null, e);
      }
    }
  }

  boolean putCacheEntry(CacheEntry entry) {
    try {
      return StorageChannel.get(KnbRuntime.getInstance().getContext(), "knb_sw_cache_" + JsonUtils.digest(entry.scope)).putObject(entry.key, entry, new CacheEntrySerializer(), StorageMode.DEFAULT);
    } catch (Throwable e) {
      if (KnbRuntime.isDebug()) {
        Log.i("knb_cm", null, e);
      }
    }

    return false;
  }
}
