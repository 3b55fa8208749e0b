/*
 * Draws a list's section labels in equal slots down the view and turns touches into list
 * positions. setSectionIndexter supplies the labels and their positions, setListView the list to
 * scroll; while a finger is down each touch selects the section under it, scrolls the list and
 * tells the listener, and lifting or cancelling tells the listener the selection ended.
 */
package com.dianping.lite.city.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The section letters down a list's side; touching one scrolls the list to its section.
 */
public class AlphabetBar extends View {

    public interface OnLetterSelectedListener {
        void onLetterSelected(int position);

        void onSelectionCleared();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private SectionIndexer indexer;
    private OnLetterSelectedListener listener;

    public AlphabetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setSectionIndexter(SectionIndexer indexer) {
        this.indexer = indexer;
        invalidate();
    }

    public void setOnSelectedListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    private Object[] sections() {
        return indexer == null ? new Object[0] : indexer.getSections();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object[] sections = sections();
        // Each section gets an equal slice of the height, and the baseline offset by half of
        // ascent plus descent centres each letter in its slice; 26 sections in 260 pixels give
        // slices of 10 with the first centred at 5.
        float step = sections.length == 0 ? 0 : (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, step * i + step / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections.length == 0 || listView == null) {
            // Returning false when there are no sections or no list lets the touch pass on.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onSelectionCleared();
            }
            return true;
        }
        // Scales y to a section index and clamps it for fingers dragged past either edge; the max
        // with 1 avoids dividing by zero. Height 260 with 26 sections maps y 135 to 13.
        int section = Math.max(0, Math.min(sections.length - 1, (int) (event.getY() * sections.length / Math.max(getHeight(), 1))));
        int position = indexer.getPositionForSection(section);
        if (position >= 0) {
            listView.setSelection(position);
            if (listener != null) {
                listener.onLetterSelected(position);
            }
        }
        // Returning true keeps the move events coming while the finger slides.
        return true;
    }
}
