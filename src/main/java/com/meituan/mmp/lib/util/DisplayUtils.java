/*
 * Converts between dp and pixels, and reads dp-valued numbers, rectangles and colors out of JSON,
 * using one static DisplayMetrics. setDisplayMetrics must run before any conversion, because every
 * dp method reads density from that shared field. The JSON helpers swallow parse errors and return
 * a default instead: 0, the fallback, or null.
 */
package com.meituan.mmp.lib.util;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayUtils {
    /**
     * Shared by all conversions; assigned through setDisplayMetrics.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * With a non-null object, the fallback is also scaled when the key is missing; with a null
     * object it is returned unscaled.
     */
    public static float optDp(JSONObject object, String name, float fallback) {
        float result = fallback;
        if (object != null) {
            try {
                result = dpToPx((float) object.optDouble(name, fallback));
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Returns 0 if the index is out of range or the value is not a number.
     */
    public static float getDpAt(JSONArray array, int index) {
        float result = 0.0f;
        if (array != null) {
            try {
                result = dpToPx((float) array.getDouble(index));
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Truncates toward zero: with density 2.625, 3dp gives 7.875 and becomes 7, while
     * dpToPxRounded gives 8.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * displayMetrics.density);
    }

    public static float dpToPx(float dp) {
        return dp * displayMetrics.density;
    }

    public static float pxToDp(float px) {
        return px / displayMetrics.density;
    }

    public static int dpToPxRounded(int dp) {
        return Math.round(dp * displayMetrics.density);
    }

    public static int dpToPxRounded(float dp) {
        return Math.round(DisplayUtils.dpToPx(dp));
    }

    public static int dpToPxInt(float dp) {
        return (int) DisplayUtils.dpToPx(dp);
    }

    /**
     * Both screen sizes come from the stored metrics, in pixels.
     */
    public static int getScreenWidth(Context context) {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return displayMetrics.heightPixels;
    }

    /**
     * Same lookup as getDpAt but rounded to the nearest pixel; failures give 0.
     */
    public static int getRoundedDpAt(JSONArray array, int index) {
        int result = 0;
        if (array != null) {
            try {
                result = Math.round(DisplayUtils.dpToPx((float) array.getDouble(index)));
            } catch (Exception ignore) {
            }
        }

        return result;
    }


    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
        DisplayUtils.displayMetrics = displayMetrics;
    }


    /**
     * Returns {left, top, width, height, zIndex}, with the first four scaled to pixels and zIndex
     * left as is. "position" may be a nested object or a JSON string, since optString yields its
     * text either way; if it is absent, cannot be parsed, or param is null, the result is null.
     */
    public static float[] parseRect(JSONObject param) {
        try {
            JSONObject position = new JSONObject(param.optString("position"));
            float left = DisplayUtils.optDp(position, "left", 0);
            float top = DisplayUtils.optDp(position, "top", 0);
            float width = (float) position.optDouble("width", 0);
            // Only positive sizes are scaled, so 0 and negative values pass through unchanged.
            if (width > 0) {
                width = DisplayUtils.dpToPx(width);
            }
            float height = (float) position.optDouble("height", 0);
            if (height > 0) {
                height = DisplayUtils.dpToPx(height);
            }
            // zIndex is read from param itself, not from position.
            float zIndex = param.optInt("zIndex", 0);
            return new float[]{left, top, width, height, zIndex};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Three entries give an opaque RGB color; four or more add alpha from index 3. Each channel is
     * masked to its low byte, so 256 becomes 0 and -1 becomes 255. Null or fewer than three
     * entries give transparent, and missing or non-numeric entries read as 0.
     */
    public static int parseColor(JSONArray array) {
        int color = Color.TRANSPARENT;
        if (array != null && array.length() >= 3) {
            if (array.length() == 3) {
                int r = (array.optInt(0) & 0xff);
                int g = (array.optInt(1) & 0xff);
                int b = (array.optInt(2) & 0xff);
                color = Color.rgb(r, g, b);
            } else {
                int a = (array.optInt(3) & 0xff);
                int r = (array.optInt(0) & 0xff);
                int g = (array.optInt(1) & 0xff);
                int b = (array.optInt(2) & 0xff);
                color = Color.argb(a, r, g, b);
            }
        }
        return color;
    }
}
