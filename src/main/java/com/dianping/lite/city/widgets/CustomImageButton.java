/*
 * Dims the button while it is pressed and restores it on release or cancel. Both constructors
 * register the button as its own touch listener.
 */
package com.dianping.lite.city.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.widget.view.NovaImageButton;

public class CustomImageButton extends NovaImageButton implements View.OnTouchListener{
    public CustomImageButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            // 123 on the 0 to 255 scale that 255 restores leaves the image about half opaque.
            setAlpha(123);
        }
        if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            setAlpha(255);
        }
        // Returning false leaves the event unconsumed, so normal press and click handling still
        // runs.
        return false;
    }
}
