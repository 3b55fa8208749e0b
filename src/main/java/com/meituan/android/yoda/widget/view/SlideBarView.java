/*
 * Draws a column of titles, one per equal-height row, and maps a touch's vertical position to a
 * row index. The touched row's title is reported to the listener. Drawing and touch use the same
 * row division, so the letter under a finger is the one reported.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The index letters down the side of a list; touching one tells the listener its title.
 */
public class SlideBarView extends View {
    public interface OnIndexSelectedListener {
        void onIndexSelected(String title);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> titles = new ArrayList<>();
    private OnIndexSelectedListener listener;

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<String> titles) {
        // The list is copied, so later changes to the caller's list are not seen.
        this.titles = new ArrayList<>(titles);
        invalidate();
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each title gets getHeight()/size rows of height. The baseline sits at the row centre
        // plus a third of the text size, to sit the glyphs near the centre. For example, height
        // 260 with 26 titles gives rows of 10, and with text size 12 the first baseline is at 5 +
        // 4 = 9.
        float row = titles.isEmpty() ? 0 : (float) getHeight() / titles.size();
        for (int i = 0; i < titles.size(); i++) {
            canvas.drawText(titles.get(i), getWidth() / 2f, row * i + row / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false on an empty list or a zero height, so the gesture is not taken and the
        // division below never runs on zero.
        if (titles.isEmpty() || getHeight() == 0) {
            return false;
        }
        // The index comes from the touch's fraction of the height: y 125 of 260 with 26 titles
        // gives 12.5, truncated to 12. A y slightly above the top truncates towards zero and also
        // gives 0.
        int index = (int) (event.getY() / getHeight() * titles.size());
        // Only down and move events report, and a drag reports on every move, even while it stays
        // in the same row. An index past the end, from a y below the view, is dropped.
        if (listener != null && index >= 0 && index < titles.size()
                && (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE)) {
            listener.onIndexSelected(titles.get(index));
        }
        // Returns true whenever there are titles, so that the view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
