/*
 * An image item that registers itself as its own View click listener and forwards each click to
 * the listener stored through setOnClickListener. It falls back to type 110 when no type attribute
 * was set.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PanelImageButton extends PanelImageItem implements View.OnClickListener {

  private OnClickListener clickListener;

  public PanelImageButton(Context context) {
    this(context, null, 0);
  }

  public PanelImageButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PanelImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Calls the View version directly because the override below only stores the listener.
    super.setOnClickListener(this);
  }

  @Override
  public int getType() {
    return state.type == -1 ? 110 : state.type;
  }

  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }

  /**
   * Leaves View's listener pointing at this object; passing null just stops the forwarding.
   */
  @Override
  public void setOnClickListener(OnClickListener listener) {
    clickListener = listener;
  }
}
