/*
 * An ImageView panel item whose visibility is looked up in two boolean tables in PanelItemState,
 * one used while playing and one while paused, each indexed by status ordinal. The type comes from
 * the panelItemType attribute, with 100 when it is unset. The control panel sets the parent during
 * collection, and later visibility updates read it.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PanelImageItem extends ImageView implements PanelItem {

  protected PanelItemState state = new PanelItemState();

  public PanelImageItem(Context context) {
    this(context, null, 0);
  }

  public PanelImageItem(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PanelImageItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelImageItem);
    // -1 marks an unset type; getType turns it into 100.
    state.type = a.getInt(R.styleable.PanelImageItem_panelItemType, -1);
    a.recycle();

    state.readAttributes(context, attrs);
  }

  @Override
  public int getType() {
    return state.type == -1 ? 100 : state.type;
  }

  @Override
  public void onPanelStatusChanged(SimpleControlPanel.PanelStatus currentStatus,
      SimpleControlPanel.PanelStatus oldStatus) {
    // On a status change, the player's fullscreen flag picks the table: the playing table in
    // fullscreen, the paused table otherwise, and the paused table when no panel or player exists.
    boolean isFullScreen = state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null
        && state.controlPanel.getMediaPlayerControl().isFullscreen();
    applyVisibility(currentStatus, isFullScreen);
  }

  @Override
  public void onPlayingChanged(boolean playing) {
    // Requires setControlPanelParent to have run first.
    applyVisibility(state.controlPanel.getPanelStatus(), playing);
  }

  public void setPanelItemVisibility(String fullString) {
    setPanelItemVisibility(fullString, fullString);
  }

  public void setPanelItemVisibility(String playingString, String pausedString) {
    // The new tables are applied at once if attached, otherwise at the next status change.
    state.parseVisibility(playingString, pausedString);
    if (state.controlPanel != null) {
      applyVisibility(state.controlPanel.getPanelStatus(), state.controlPanel.isPlaying());
    }
  }

  public void applyVisibility(SimpleControlPanel.PanelStatus panelStatus, boolean playing) {
    // For example LIGHT_OFF reads index 3. A hidden item becomes GONE, so it gives up its layout
    // space.
    boolean visibility = (playing ? state.playingVisibility : state.pausedVisibility)
        [panelStatus.ordinal()];
    this.setVisibility(visibility ? VISIBLE : GONE);
  }

  @Override
  public void setControlPanelParent(SimpleControlPanel simpleControlPanel) {
    state.controlPanel = simpleControlPanel;
  }
}
