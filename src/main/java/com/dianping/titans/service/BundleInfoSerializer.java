package com.dianping.titans.service;

import com.meituan.android.cipstorage.o;

/**
 * a and b delegate to serialize and deserialize. a throws ClassCastException for anything that is
 * not a BundleInfo.
 */
public class BundleInfoSerializer implements o{
    public BundleInfoSerializer()
    {

    }
    @Override
    public String a(Object o) {
        return serialize((BundleModels.BundleInfo)o);
    }

    @Override
    public Object b(String s) {

        return deserialize(s);
    }


    public BundleModels.BundleInfo deserialize(String serialzed)
    {
      return JsonUtils.fromJson(serialzed, BundleModels.BundleInfo.class);
    }

    public String serialize(BundleModels.BundleInfo entry)
    {
      return JsonUtils.toJson( entry);
    }
}
