/*
 * Extends a rich text view with analytics tracking. A GAViewHelper built from this view and its
 * GAUserInfo holds the GA string, bids and event info, and every GAViewTrackable method here hands
 * its work to that helper. A click event is sent through EventTracker only when a click listener
 * is present. The expose block id comes from XML attributes or from its setter.
 */
package com.dianping.lite.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dianping.judas.GAViewHelper;
import com.dianping.judas.R;
import com.dianping.judas.interfaces.GAViewTrackable;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.widget.view.EventTracker;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

public class RichTextView extends BaseRichTextView implements GAViewTrackable {

    /**
     * This initializer runs before either constructor body, so the helper always receives a
     * non-null GAUserInfo.
     */
    public GAUserInfo gaUserInfo = new GAUserInfo();

    /**
     * Copies the listener given to super so that performClick can check whether one is set.
     */
    private OnClickListener clickListener;

    private GAViewHelper gaHelper;

    private String exposeBlockId;

    public RichTextView(Context context){
        super(context);
        this.gaHelper = new GAViewHelper(this, gaUserInfo);
    }

    public RichTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.gaHelper = new GAViewHelper(this, gaUserInfo);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 of the judas styleable is read as the expose block id, which is null when the
        // attribute is absent. The array is recycled right after reading, so it must not be used
        // afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.judas);
        exposeBlockId = typedArray.getString(0);
        typedArray.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        clickListener = listener;
    }

    @Override
    public boolean performClick() {
        // The event is tracked before super.performClick, so it is recorded ahead of the
        // listener's own work. Passing null to setOnClickListener turns tracking off.
        if(clickListener != null){
            EventTracker.getInstance().trackEvent(this, "click", EventName.MGE);
        }
        return super.performClick();
    }

    /**
     * All the setGAString overloads pass their arguments to the helper unchanged.
     */
    public void setGAString(String word) {
        gaHelper.setGAString(word);
    }

    public void setGAString(String word, String nodeName) {
        gaHelper.setGAString(word, nodeName);
    }

    public void setGAString(String word, String nodeName, int requestCode) {
        gaHelper.setGAString(word, nodeName, requestCode);
    }

    public void setGAString(String word, GAUserInfo userInfo) {
        gaHelper.setGAString(word, userInfo);
    }

    @Override
    public String getGAString() {
        return gaHelper.getGAString();
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        return gaHelper.getGAUserInfo();
    }

    @Override
    public void setBid(String bid, GAViewTrackable.EventType type) {
        gaHelper.setBid( bid,  type);
    }

    @Override
    public String getBid(GAViewTrackable.EventType type) {
        return gaHelper.getBid(type);
    }

    @Override
    public void setEventInfo(EventInfo eventInfo, GAViewTrackable.EventType type) {
        gaHelper.setEventInfo(eventInfo, type);
    }

    @Override
    public EventInfo getEventInfo(GAViewTrackable.EventType type) {
        return gaHelper.getEventInfo(type);
    }

    public void setExposeBlockId(String exposeBlockId) {
        this.exposeBlockId = exposeBlockId;
    }
}
