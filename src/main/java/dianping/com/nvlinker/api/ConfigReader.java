package dianping.com.nvlinker.api;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Reads named configuration entries from the linker and returns them as JSON objects.
 */
public interface ConfigReader {
    /**
     * read config from luban service
     *
     * @param key config key
     * @return config json
     */
    public JsonObject get(String key);

    /**
     * Same lookup as get(key), also passing condition key/value pairs.
     */
    public JsonObject get(String key, Map<String, String> conditions);

}
