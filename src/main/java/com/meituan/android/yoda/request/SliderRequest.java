package com.meituan.android.yoda.request;

import android.app.Activity;

import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Sends a slide to the server's slider check; the listener hears the response code, or the
 * error (which may carry a new request code for another verification).
 */
public class SliderRequest {
    private final FragmentSwitchListener listener;
    private final String body;
    private final String action;

    public SliderRequest(Activity activity, FragmentSwitchListener listener, String body, String action) {
        this.listener = listener;
        this.body = body;
        this.action = action;
    }

    public void send(String requestCode) {
        Map<String, String> form = new HashMap<>();
        form.put("requestCode", requestCode);
        form.put("action", action);
        form.put("behavior", body);
        VerifyCall.verify(EnvironmentHolder.getInstance().getBaseUrl() + "/yoda/slider/verify", form, requestCode, listener);
    }

    /**
     * The slide as the server reads it: the slider's size and place on screen (px), when the
     * screen opened and the first slide began (ms), the counts of slides and long presses, and
     * the last three trails of [0, x, y, ms since the screen opened] points.
     */
    public static class SliderRequestBuilder {
        private final JSONObject data = new JSONObject();

        private SliderRequestBuilder put(String name, Object value) {
            try {
                data.put(name, value);
            } catch (JSONException ignore) {
            }
            return this;
        }

        public SliderRequestBuilder setSize(float length, float height) {
            return put("length", length).put("height", height);
        }

        public SliderRequestBuilder setPosition(float left, float top) {
            return put("left", left).put("top", top);
        }

        public SliderRequestBuilder setTime(long init, long firstSlip) {
            return put("init", init).put("firstSlip", firstSlip);
        }

        public SliderRequestBuilder setSwipeCount(int count) {
            return put("swipes", count);
        }

        public SliderRequestBuilder setPressCount(int count) {
            return put("presses", count);
        }

        public SliderRequestBuilder setHistory(Queue<List<float[]>> history) {
            JSONArray trails = new JSONArray();
            for (List<float[]> trail : history) {
                JSONArray points = new JSONArray();
                for (float[] point : trail) {
                    JSONArray values = new JSONArray();
                    for (float value : point) {
                        try {
                            values.put(value);
                        } catch (JSONException ignore) {
                        }
                    }
                    points.put(values);
                }
                trails.put(points);
            }
            return put("trails", trails);
        }

        public JSONObject build() {
            return data;
        }
    }
}
