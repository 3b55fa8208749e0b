/*
 * Static helpers for screen units, text measurement and the soft keyboard, each working on the
 * context or view it is given.
 */
package com.dianping.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class DisplayUtils {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dip at density
        // 1.5 is 4.5, becomes 5.0 and gives 5 rather than 4.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Width in pixels of the view's text as its paint draws it.
     */
    public static int getTextWidth(TextView textView) {
        Paint paint = textView.getPaint();
        CharSequence text = textView.getText();
        // ceil rounds a fractional width up so the whole text fits; null text measures as the
        // empty string, giving 0.
        return (int) Math.ceil(paint.measureText(text == null ? "" : text.toString()));
    }

    /**
     * Hides the soft keyboard when a touch goes down outside the focused input view.
     */
    public static void hideKeyboardOnTouch(MotionEvent ev, View view, Activity activity) {
        // Only the start of a touch counts; moves and lifts are ignored, as is a null view.
        if (ev.getAction() != MotionEvent.ACTION_DOWN || view == null) {
            return;
        }
        Rect rect = new Rect();
        // Screen coordinates of the view's visible part, matching the raw screen coordinates of
        // the touch rather than view-local ones.
        view.getGlobalVisibleRect(rect);
        if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
