/*
 * Builds Java objects from Luban module JSON with Gson. Each getter reads the module through
 * LubanService.instance().get and deserializes it into the requested class; getModuleName returns
 * "appconfig" for every class, so all types read the same module. The variants differ on missing
 * data: get returns null, while getOrDefault and getDefault create an instance with
 * clazz.newInstance(). getDefault also adds a "cityid" parameter from cityIdProvider when one is
 * set, and any exception in all three leads to null.
 */
package com.dianping.luban;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 从模块数据解析对象
 */
public class LubanObjectLoader {
    /**
     * Set by LubanService.obtain; while null, getDefault queries with a null parameter map.
     */
    static CityIdProvider cityIdProvider;
    private static LubanObjectLoader instance;

    public interface CityIdProvider {
        String getCityId();
    }

    /**
     * 获得实例
     *
     * @return 实例
     */
    public static LubanObjectLoader getInstance() {
        if (instance == null)
            synchronized (LubanObjectLoader.class) {
                instance = new LubanObjectLoader();
            }
        return instance;
    }


    /**
     * 根据参数，获得数据对象
     *
     * @return 数据对象
     */
    public <T> T get(Map<String, String> param, Class<T> clazz) {
        Gson gson = new Gson();
        JsonObject jsonObject;
        String module = getModuleName(clazz);
        try {
            // LubanService.instance() throws if Luban was never initialized; that exception is
            // caught below and null returned.
            jsonObject = LubanService.instance().get(module, param);
            if (jsonObject != null)
                return gson.fromJson(jsonObject, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得对象, 无数据时返回默认实例
     * @param param 参数
     * @param clazz 要获得的数据格式
     * @param <T> this is T
     * @return 结果
     */
    public <T> T getOrDefault(Map<String, String> param, Class<T> clazz) {
        Gson gson = new Gson();
        JsonObject jsonObject;
        String module = getModuleName(clazz);
        try {
            jsonObject = LubanService.instance().get(module, param);
            if (jsonObject != null)
                return gson.fromJson(jsonObject, clazz);
            else
                return (T) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T> T getDefault(Class<T> clazz) {
        Gson gson = new Gson();
        JsonObject jsonObject;
        String module = getModuleName(clazz);
        Map<String, String> param = null;
        if (cityIdProvider != null) {
            param = new HashMap<String, String>();
            // The provider's value is stored as-is, even when it is null.
            param.put("cityid", cityIdProvider.getCityId());
        }
        try {
            jsonObject = LubanService.instance().get(module, param);
            if (jsonObject != null)
                return gson.fromJson(jsonObject, clazz);
            else
                return (T) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private <T> String getModuleName(Class<T> clazz) {
        return "appconfig";
    }
}
