/*
 * Keeps a LubanModuleInfo per module name in two layers: an LruCache of ten entries in memory and
 * a LubanStorage opened under the package name plus "__luban3". Each module is stored as Gson JSON
 * under its own name, and a JSON array under "luban_modules2" lists the names so getAll can walk
 * them. The cache holds and hands out deepCopy results rather than the caller's own object, and
 * get refills the cache from storage on a miss.
 */
package com.dianping.luban;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

class LruModuleStore implements ModuleStore {
    /**
     * Capacity 10 counts entries, since sizeOf is not overridden; evicted modules are parsed again
     * from storage on their next get.
     */
    private LruCache<String, LubanModuleInfo> cache = new LruCache<String, LubanModuleInfo>(10);
    private LubanStorage storage;


    public LruModuleStore(Context context) {
        storage = LubanStorage.open(context, context.getPackageName() + "__luban3");
    }


    @Override
    public void put(String moduleName, LubanModuleInfo m) {
        Gson gson = new Gson();
        String value = gson.toJson(m);
        // A name is added to the list only when storage lacks its key and the list lacks the name,
        // so re-putting an existing module rewrites just its value.
        if (!storage.contains(moduleName)) {
            List<String> modules = getModuleList();
            if (modules != null && !modules.contains(moduleName)) {
                modules.add(moduleName);
                storage.put("luban_modules2", gson.toJson(modules));
            }
        }
        cache.put(moduleName, m.deepCopy());
        storage.put(moduleName, value);
    }


    /**
     * Parses the stored name list, defaulting to "[]"; on a parse failure the list is reset to
     * "[]" and an empty list returned, which hides every module from getAll while their values
     * stay in storage.
     */
    private List<String> getModuleList() {
        try {
            Gson gson = new Gson();
            return gson.fromJson(storage.get("luban_modules2", "[]"),
                    new TypeToken<List<String>>() {
                    }.getType()
            );
        } catch (Exception e) {
            Log.d("luban", "本地数据有误，无法解析json" + storage.get("luban_modules2", "[]"));
            storage.put("luban_modules2", "[]");
            return new ArrayList<String>();
        }
    }


    private LubanModuleInfo getFromMemory(String moduleName) {
        if (moduleName == null)
            return null;
        LubanModuleInfo m = cache.get(moduleName);
        return m == null ? null : m.deepCopy();
    }


    @Override
    public LubanModuleInfo get(String moduleName) {
        LubanModuleInfo m = getFromMemory(moduleName);
        if (m == null) {
            // Cache miss: reads the JSON from storage, where a null or empty value means the
            // module is absent and null is returned.
            String value = storage.get(moduleName, null);
            if (!TextUtils.isEmpty(value)) {
                try {
                    Gson gson = new Gson();
                    m = gson.fromJson(value, LubanModuleInfo.class);
                    if (m != null)
                        cache.put(moduleName, m.deepCopy());
                } catch (Throwable e) {
                    // A value that fails to parse is removed from the list, storage and cache, so
                    // later calls return null without parsing it again.
                    remove(moduleName);
                    e.printStackTrace();
                }
            }
        }
        return m;
    }


    @Override
    public void remove(String moduleName) {
        List<String> modules = getModuleList();
        if (modules != null && modules.contains(moduleName)) {
            modules.remove(moduleName);
            Gson gson = new Gson();
            storage.put("luban_modules2", gson.toJson(modules));
        }
        storage.remove(moduleName);
        cache.remove(moduleName);
    }


    @Override
    public List<LubanModuleInfo> getAll() {
        List<String> modules = getModuleList();
        List<LubanModuleInfo> list = new ArrayList<LubanModuleInfo>();
        if (modules != null) {
            // Each name goes through get, which refills the cache on the way; names whose value is
            // missing or unparsable are left out, and unparsable ones are deleted.
            for (String m : modules) {
                LubanModuleInfo f = get(m);
                if (f != null)
                    list.add(f);
            }
        }
        return list;
    }
}
