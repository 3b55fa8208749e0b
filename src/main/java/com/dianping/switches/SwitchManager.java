package com.dianping.switches;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Feature switches by name, from the switch file the app ships (assets/switches.json, one
 * boolean a name). A switch the file does not name reads as the default its caller gives.
 */
public class SwitchManager {
    private static final SwitchManager instance = new SwitchManager();

    private final Map<String, Boolean> switches = new HashMap<>();

    public static SwitchManager getInstance() {
        return instance;
    }

    /**
     * Reads the switch file; a missing or broken file leaves every switch at its default.
     */
    public synchronized void load(Context context) {
        try {
            InputStream in = context.getAssets().open("switches.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                switches.put(name, json.getBoolean(name));
            }
        } catch (IOException | JSONException e) {
            switches.clear();
        }
    }

    public synchronized boolean isSwitchOn(String name, boolean defaultValue) {
        Boolean value = switches.get(name);
        return value == null ? defaultValue : value;
    }
}
