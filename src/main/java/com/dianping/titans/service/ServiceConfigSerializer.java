/*
 * Converts lists of ServiceConfig to and from JSON through JsonUtils for the storage serializer
 * interface; decoding uses a Gson TypeToken so the element type is kept despite erasure.
 */
package com.dianping.titans.service;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ObjectSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class ServiceConfigSerializer implements ObjectSerializer {
    public ServiceConfigSerializer() {
    }

    @Override
    public String encode(Object value) {
        // The value is cast to List, so passing anything else throws ClassCastException.
        return this.serialize((List) value);
    }

    @Override
    public Object decode(String raw) {
        return this.deserialize(raw);
    }

    public List<ServiceConfig> deserialize(String raw) {
        Type type = (new TypeToken<List<ServiceConfig>>() {
        }).getType();
        return (List) JsonUtils.fromJsonOfType(raw, type);
    }

    public String serialize(List<ServiceConfig> configs) {
        return JsonUtils.toJson(configs);
    }
}
