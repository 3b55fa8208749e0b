/*
 * An AppCompatSeekBar used as a panel item. Its type comes from the seekBarType attribute,
 * defaulting to 300, and type 310 makes it display-only, so it ignores touches and the panel
 * attaches no listener. Visibility follows the shared status tables, and progress resets to 0 on
 * IDLE. When the drawable state changes, it re-centres a stateful thumb at the thumb's own
 * intrinsic size.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PanelSeekBar extends AppCompatSeekBar implements PanelItem {

  /**
   * The type given here is replaced by the attribute value in the constructor.
   */
  protected PanelItemState state = new PanelItemState(2000);
  protected boolean seekable = true;

  public PanelSeekBar(Context context) {
    this(context, null);
  }

  public PanelSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PanelSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelSeekBar);
    state.type = a.getInt(R.styleable.PanelSeekBar_seekBarType, 300);
    a.recycle();

    // The control panel checks isSeekable once, when it collects the bar, so a later setSeekable
    // affects touch handling only.
    seekable = state.type != 310;
    state.readAttributes(context, attrs);
  }

  public void setSeekable(boolean seekable) {
    this.seekable = seekable;
  }

  public boolean isSeekable() {
    return seekable;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // When not seekable, super is never called and false is returned, so the touch is not
    // consumed.
    return seekable && super.onTouchEvent(event);
  }

  @Override
  public int getType() {
    return state.type;
  }

  @Override
  public void onPanelStatusChanged(SimpleControlPanel.PanelStatus currentStatus,
      SimpleControlPanel.PanelStatus oldStatus) {
    boolean isFullScreen = state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null
        && state.controlPanel.getMediaPlayerControl().isFullscreen();
    applyVisibility(currentStatus, isFullScreen);
    if (currentStatus == SimpleControlPanel.PanelStatus.IDLE) {
      // Going IDLE resets the bar to the start.
      setProgress(0);
    }
  }

  @Override
  public void onPlayingChanged(boolean playing) {
    applyVisibility(state.controlPanel.getPanelStatus(), playing);
  }

  public void applyVisibility(SimpleControlPanel.PanelStatus panelStatus, boolean playing) {
    boolean visibility = (playing ? state.playingVisibility : state.pausedVisibility)
        [panelStatus.ordinal()];
    this.setVisibility(visibility ? VISIBLE : GONE);
  }

  public void setPanelItemVisibility(String fullString) {
    setPanelItemVisibility(fullString, fullString);
  }

  public void setPanelItemVisibility(String playingString, String pausedString) {
    state.parseVisibility(playingString, pausedString);
    if (state.controlPanel != null) {
      applyVisibility(state.controlPanel.getPanelStatus(), state.controlPanel.isPlaying());
    }
  }

  @Override
  public void setControlPanelParent(SimpleControlPanel simpleControlPanel) {
    state.controlPanel = simpleControlPanel;
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();

    Drawable thumb = getThumb();
    if (thumb != null && thumb.isStateful()) {
      Rect rect = thumb.getBounds();
      // Keeps the old centre at the intrinsic size; for example, bounds 10 to 30 with an intrinsic
      // width of 30 become 5 to 35.
      int left = ((rect.left + rect.right) >> 1) - (thumb.getIntrinsicWidth() >> 1);
      int top = ((rect.top + rect.bottom) >> 1) - (thumb.getIntrinsicHeight() >> 1);

      rect = new Rect(left, top, left + thumb.getIntrinsicWidth(), top + thumb.getIntrinsicHeight());
      thumb.setBounds(rect);
    }
  }
}
