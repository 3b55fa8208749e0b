/*
 * Gson adapter for ImageData that reads the object nested under "data" instead of the element
 * itself.
 */
package com.sankuai.meituan.android.knb.network;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.meituan.android.knb.image.ImageData;

import java.lang.reflect.Type;

public class ImageDeserializer implements JsonDeserializer{

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ImageData _image = deserializeImage(json, typeOfT,context);
        return _image;
    }

    /**
     * 特殊处理image类型的返回
     */
    public ImageData deserializeImage(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // json must be an object, since getAsJsonObject throws otherwise. {"data":{...}} yields an
        // ImageData, while a missing or unparsable "data" yields null. A plain Gson parses the
        // inner object, so this adapter is not re-entered recursively.
        JsonObject jsonObject = json.getAsJsonObject();
        ImageData image = null;
        if (jsonObject.has("data")) {
            try {
                Gson gson = new Gson();
                image = gson.fromJson(jsonObject.get("data"), ImageData.class);
            } catch (Exception e) {
                image = null;
            }
        }
        return image;
    }

}
