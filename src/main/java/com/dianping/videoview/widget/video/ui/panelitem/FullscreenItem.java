/*
 * A toggle item whose status 1 means fullscreen; it falls back to type 220 when no type attribute
 * was set. A status change asks the player to enter or leave fullscreen and restarts the panel's
 * hide timer.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.util.AttributeSet;

public class FullscreenItem extends ToggleImageItem {

  public FullscreenItem(Context context) {
    super(context);
  }

  public FullscreenItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FullscreenItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public int getType() {
    return state.type == -1 ? 220 : state.type;
  }

  /**
   * Sets the status from the panel's playing flag and then calls the parent handler directly,
   * skipping this class's override, so no fullscreen request reaches the player.
   */
  @Override
  public void onPlayingChanged(boolean playing) {
    super.onPlayingChanged(playing);
    if (state.controlPanel != null) {
      setCurrentStatus(state.controlPanel.isPlaying() ? 1 : 0);
      super.onStatusChanged(currentStatus);
    }
  }

  @Override
  protected void onStatusChanged(int status) {
    super.onStatusChanged(status);
    if (state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null) {
      state.controlPanel.getMediaPlayerControl().setFullscreenEnabled(status == 1);
      // Restarts the hide countdown after the toggle.
      state.controlPanel.scheduleAutoLightOff();
    }
  }
}
