/*
 * A RelativeLayout that acts as one panel item, showing or hiding the whole group by status. It
 * reads the same playing and paused tables, indexed by status ordinal, as the other items, while
 * its children are collected separately by the control panel. getType always returns 2000.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PanelRelativeLayout extends RelativeLayout implements PanelItem {

  protected PanelItemState state = new PanelItemState(2000);

  public PanelRelativeLayout(Context context) {
    this(context, null, 0);
  }

  public PanelRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PanelRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    state.readAttributes(context, attrs);
  }

  @Override
  public void onPanelStatusChanged(SimpleControlPanel.PanelStatus currentStatus,
      SimpleControlPanel.PanelStatus oldStatus) {
    // The player's fullscreen flag picks the table, and the paused table is used when no panel or
    // player exists.
    boolean isFullScreen = state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null
        && state.controlPanel.getMediaPlayerControl().isFullscreen();
    applyVisibility(currentStatus, isFullScreen);
  }

  @Override
  public void onPlayingChanged(boolean playing) {
    // Requires the parent panel to be set first.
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
    // The new tables apply immediately only when a parent panel is set.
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
  public int getType() {
    return 2000;
  }
}
