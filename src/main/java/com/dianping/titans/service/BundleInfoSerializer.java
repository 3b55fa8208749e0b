package com.dianping.titans.service;

import com.meituan.android.cipstorage.ObjectSerializer;

/**
 * encode and decode delegate to serialize and deserialize. encode throws ClassCastException for anything that is
 * not a BundleInfo.
 */
public class BundleInfoSerializer implements ObjectSerializer{
    public BundleInfoSerializer()
    {

    }
    @Override
    public String encode(Object o) {
        return serialize((BundleModels.BundleInfo)o);
    }

    @Override
    public Object decode(String s) {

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
