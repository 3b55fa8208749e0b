/*
 * Builds a padded, translucent dark strip holding one line of white text when constructed, and
 * only show() puts it on screen. show() pins the strip to the bottom of the activity's content
 * view and posts its own removal on the strip, so nothing else has to take it away.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.lite.R;

/**
 * A short message shown over the bottom of an activity's content, then taken away by itself.
 * Duration -1 is short (2 s), any other value long (3.5 s).
 */
public class SnackbarWidget {
    private final Activity activity;
    private final LinearLayout view;
    private final int duration;

    public SnackbarWidget(Activity activity, String message, int duration) {
        this.activity = activity;
        this.duration = duration;
        view = new LinearLayout(activity);
        view.setBackgroundColor(Color.argb(0xcc, 0x33, 0x33, 0x33));
        // Twelve density-independent pixels turned into real pixels for all four sides; at density
        // 2.0 that is 24 px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(activity);
        text.setId(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        text.setText(message);
        view.addView(text);
    }

    public void show() {
        // With no content view there is nothing to attach to, so nothing is shown and no removal
        // is posted.
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        content.addView(view, lp);
        // The delay is picked from duration: -1 gives 2000 ms, any other value, such as 0 or 1,
        // gives 3500 ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(view);
            }
        }, duration == -1 ? 2000 : 3500);
    }
}
