package com.dianping.titans.service;

import com.meituan.android.cipstorage.ObjectSerializer;

/**
 * encode and decode delegate to serialize and deserialize. encode throws ClassCastException for anything that is
 * not a CacheEntry.
 */
public class CacheEntrySerializer implements ObjectSerializer{
    public CacheEntrySerializer()
    {

    }
    @Override
    public String encode(Object o) {
        return serialize((CacheEntry)o);
    }

    @Override
    public Object decode(String s) {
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
