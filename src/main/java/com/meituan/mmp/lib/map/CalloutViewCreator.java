package com.meituan.mmp.lib.map;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meituan.mmp.lib.util.ColorUtils;
import com.meituan.mmp.lib.util.DisplayUtils;
import com.meituan.mmp.lib.widget.bubble.BubbleDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a marker's callout from its JSON: the content in its colour, font size and padding (dp),
 * aligned by textAlign, on a bubble of bgColor with borderRadius corners whose arrow points at the
 * marker.
 */
public class CalloutViewCreator {

    public View create(String json, Context context) {
        JSONObject callout;
        try {
            callout = new JSONObject(json);
        } catch (JSONException e) {
            callout = new JSONObject();
        }
        TextView text = new TextView(context);
        text.setText(callout.optString("content"));
        text.setTextColor(ColorUtils.parseArgbColor(callout.optString("color", "#000000")));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) callout.optDouble("fontSize", 14));
        String align = callout.optString("textAlign");
        text.setGravity("left".equals(align) ? Gravity.START : "right".equals(align) ? Gravity.END : Gravity.CENTER);
        // The bubble's body is inset by 3 dp on each side and its arrow takes 3 dp below it.
        int inset = DisplayUtils.dpToPxRounded(3);
        int padding = DisplayUtils.dpToPxRounded((float) callout.optDouble("padding", 0)) + inset;
        text.setPadding(padding, padding, padding, padding + inset);
        BubbleDrawable bubble = new BubbleDrawable();
        bubble.paint.setColor(ColorUtils.parseArgbColor(callout.optString("bgColor", "#ffffff")));
        bubble.cornerRadius = DisplayUtils.dpToPx((float) callout.optDouble("borderRadius", 0));
        text.setBackground(bubble);
        return text;
    }
}
