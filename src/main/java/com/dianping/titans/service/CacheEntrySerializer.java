package com.dianping.titans.service;

import com.meituan.android.cipstorage.o;

/**
 * a and b delegate to serialize and deserialize. a throws ClassCastException for anything that is
 * not a CacheEntry.
 */
public class CacheEntrySerializer implements o{
    public CacheEntrySerializer()
    {

    }
    @Override
    public String a(Object o) {
        return serialize((CacheEntry)o);
    }

    @Override
    public Object b(String s) {
        return deserialize(s);
    }
    public CacheEntry deserialize(String serialzed)
    {
        return JsonUtils.fromJson(serialzed,CacheEntry.class);
    }

    public String serialize(CacheEntry entry)
    {
        return JsonUtils.toJson(entry);
    }
}
