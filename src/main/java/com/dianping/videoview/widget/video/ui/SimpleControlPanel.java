/*
 * Finds every PanelItem view in its inflated subtree and drives them from a small status machine
 * (PanelStatus). It also links seek bars to a PlayerControl. After inflation the subtree is walked
 * once: each item gets this panel as its parent and is added as a weakly held status listener, and
 * each seekable PanelSeekBar reports its changes here. Callers push playback facts in through
 * updateProgress, setPlayState, setStatusPaused, onPlaybackEnded, setFullScreen and setMuteIcon.
 * Each status change goes through setPanelStatus, which notifies the listeners, and then
 * dispatchStatus runs the matching subclass hook. A posted runnable switches to LIGHT_OFF after
 * autoLightOffDelayTime ms unless it is cancelled first or the panel is paused.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dianping.imagemanager.utils.CollectionUtils;
import com.dianping.videoview.widget.control.PlayerControl;
import com.dianping.videoview.widget.video.ui.panelitem.FullscreenItem;
import com.dianping.videoview.widget.video.ui.panelitem.PanelItem;
import com.dianping.videoview.widget.video.ui.panelitem.PanelSeekBar;
import com.dianping.videoview.widget.video.ui.panelitem.PlayControlItem;
import com.dianping.videoview.widget.video.ui.panelitem.TimeTextItem;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class SimpleControlPanel extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

  /**
   * The order of these constants matters: items read their visibility flags as
   * panelStatus.ordinal() indexes, so reordering or inserting a constant changes which flag each
   * status uses.
   */
  public enum PanelStatus {IDLE, NOT_IN_FRONT, LIGHT_ON, LIGHT_OFF, END_OF_PLAY}

  protected PlayerControl mediaPlayerControl;

  private boolean playing;
  /**
   * Starts true, so scheduleAutoLightOff posts nothing until setPlayState clears it.
   */
  private boolean paused = true;
  /**
   * True while the user drags a seek bar. It stops updateProgress from moving the thumb, and it
   * holds the player seek back until the finger lifts.
   */
  private boolean seeking;
  /**
   * Delay in milliseconds before the controls hide themselves.
   */
  private int autoLightOffDelayTime = 3000;

  private PanelStatus panelStatus = PanelStatus.IDLE;
  private ArrayList<PanelItem> allPanelItems = new ArrayList<>();
  /**
   * The set is backed by a WeakHashMap, so a listener with no other strong reference can drop out
   * without removeStatusListener, and the order of notification is unspecified.
   */
  private final Set<PanelStatusListener> statusListeners = Collections.newSetFromMap(
      new WeakHashMap<PanelStatusListener, Boolean>());
  /**
   * Decides whether releasing a seek bar re-arms the hide timer; setStatusLightOn overwrites it
   * with its own argument.
   */
  private boolean autoOffLightEnabled = false;

  /**
   * Kept as one instance so that removeCallbacks in cancelAutoLightOff can find and remove the
   * pending post.
   */
  private final Runnable lightOffRunnable = new Runnable() {
    @Override
    public void run() {
      setStatusLightOff();
    }
  };

  public SimpleControlPanel(Context context) {
    this(context, null, 0);
  }

  public SimpleControlPanel(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimpleControlPanel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Cleared first so that a second inflation does not register the same items twice.
    allPanelItems.clear();
    collectPanelItems(this);
  }

  /**
   * Walks depth first and also descends into items that are themselves ViewGroups, so items nested
   * in a PanelLinearLayout are registered after their container.
   */
  private void collectPanelItems(ViewGroup viewGroup) {
    if (viewGroup == null) {
      return;
    }

    int itemsNumber = viewGroup.getChildCount();
    for (int i = 0; i < itemsNumber; ++i) {
      View child = viewGroup.getChildAt(i);
      if (child instanceof PanelItem) {
        PanelItem panelItem = (PanelItem) child;
        panelItem.setControlPanelParent(this);

        allPanelItems.add(panelItem);
        statusListeners.add(panelItem);

        if (child instanceof PanelSeekBar) {
          PanelSeekBar seekBar = (PanelSeekBar) child;
          // Progress is kept in permille (0 to 1000); the position arithmetic in
          // onProgressChanged, onStopTrackingTouch and updateProgress depends on this range.
          seekBar.setMax(1000);
          // A bar that is not seekable gets no listener and only displays progress.
          if (seekBar.isSeekable()) {
            seekBar.setOnSeekBarChangeListener(this);
          }
        }

        // Applies the IDLE visibility right away, because a later setPanelStatus(IDLE) is ignored
        // while the status is already IDLE.
        panelItem.onPanelStatusChanged(PanelStatus.IDLE, PanelStatus.IDLE);
      }
      if (child instanceof ViewGroup) {
        collectPanelItems((ViewGroup) child);
      }
    }
  }

  public void setMediaPlayerControl(PlayerControl playerControl) {
    mediaPlayerControl = playerControl;
  }

  public PlayerControl getMediaPlayerControl() {
    return mediaPlayerControl;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser && mediaPlayerControl != null) {
      // Maps permille to milliseconds, for example progress 250 with duration 80000 gives 20000.
      // The 1L keeps the product in long so that long videos do not overflow int.
      int newPosition = (int) (progress * 1L * mediaPlayerControl.getDuration() / 1000);
      for (PanelItem item : allPanelItems) {
        if (item instanceof TimeTextItem) {
          ((TimeTextItem) item).updateTime(newPosition, mediaPlayerControl.getDuration());
        }
      }
      // While dragging, only the time text follows the thumb and the seek is sent once on release;
      // changes made without touch tracking seek immediately.
      if (!seeking) {
        mediaPlayerControl.setProgress(newPosition, true);
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    seeking = true;
    // Keeps the controls on screen for the whole drag.
    cancelAutoLightOff();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    seeking = false;
    if (mediaPlayerControl != null) {
      int newPosition =
          (int) (seekBar.getProgress() * 1L * mediaPlayerControl.getDuration() / 1000);
      mediaPlayerControl.setProgress(newPosition, true);
    }
    // Restarts the hide countdown after the drag only when auto-hide is on.
    if (autoOffLightEnabled) {
      scheduleAutoLightOff();
    }
  }

  public void setVideoDuration(int duration) {
    for (PanelItem item : allPanelItems) {
      // Only time items of type 411 receive the duration, with position 0.
      if (item instanceof TimeTextItem && item.getType() == 411) {
        ((TimeTextItem) item).updateTime(0, duration);
      }
    }
  }

  public void updateProgress(int position, int duration) {
    // Ignored during a drag so that the playback position does not pull the thumb out from under
    // the finger.
    if (seeking) {
      return;
    }
    // For example 30000 of 120000 gives 250. A zero or negative duration gives 0 instead of
    // dividing by zero.
    int progressPermillage = duration > 0 ? (int) (position * 1000L / duration) : 0;
    for (PanelItem item : allPanelItems) {
      if (item instanceof TimeTextItem) {
        ((TimeTextItem) item).updateTime(position, duration);
      } else if (item instanceof PanelSeekBar) {
        ((PanelSeekBar) item).setProgress(progressPermillage);
      }
    }
  }

  public void setFullScreen(boolean fullScreen) {
    for (PanelItem item : allPanelItems) {
      if (item instanceof FullscreenItem) {
        ((FullscreenItem) item).setCurrentStatus(fullScreen ? 1 : 0);
      }
    }
  }

  public void setMuteIcon(boolean mute) {
    for (PanelItem item : allPanelItems) {
      if (item instanceof VolumnItem) {
        ((VolumnItem) item).setCurrentStatus(mute ? 0 : 1);
      }
    }
  }

  /**
   * Shows the pause-state icon (status 1) on every play control. Then stateType 1 hides the
   * controls, 0 shows them with no auto-hide, and 2 shows them with auto-hide; any other value
   * changes only the icon. paused is cleared first so that setStatusLightOn(true) really posts the
   * timer.
   */
  public void setPlayState(int stateType) {
    paused = false;
    for (PanelItem item : allPanelItems) {
      if (item instanceof PlayControlItem) {
        ((PlayControlItem) item).setCurrentStatus(1);
      }
    }
    if (stateType == 1) {
      setStatusLightOff();
    } else if (stateType == 0) {
      setStatusLightOn(false);
    } else if (stateType == 2) {
      setStatusLightOn(true);
    }
  }

  public void setStatusPaused() {
    paused = true;
    // Cancels the timer so the controls stay visible while paused.
    cancelAutoLightOff();
    for (PanelItem item : allPanelItems) {
      if (item instanceof PlayControlItem) {
        ((PlayControlItem) item).setCurrentStatus(0);
      }
    }
  }

  public void onPlaybackEnded() {
    paused = true;
    for (PanelItem item : allPanelItems) {
      if (item instanceof PlayControlItem) {
        ((PlayControlItem) item).setCurrentStatus(0);
      }
    }
    setStatusEndOfPlay();
  }

  /**
   * Stores the flag returned by isPlaying, then lets every item recompute its visibility against
   * the current status.
   */
  public void setPlaying(boolean playing, int direction) {
    this.playing = playing;
    for (PanelItem item : allPanelItems) {
      item.onPlayingChanged(playing);
    }
  }

  public boolean isPlaying() {
    return playing;
  }

  /**
   * Empty hooks for subclasses, called by dispatchStatus after the listeners have been notified.
   */
  protected void onStatusIdle() {
  }

  protected void onStatusNotInFront() {
  }

  protected void onStatusLightOn() {
  }

  protected void onStatusLightOff() {
  }

  protected void onStatusEndOfPlay() {
  }

  /**
   * Unlike the light on and off setters, this one dispatches the hook even when the status is
   * already IDLE; NOT_IN_FRONT and END_OF_PLAY behave the same way.
   */
  public void setStatusIdle() {
    cancelAutoLightOff();

    setPanelStatus(PanelStatus.IDLE);
    dispatchStatus();
  }

  public void setStatusNotInFront() {
    cancelAutoLightOff();

    setPanelStatus(PanelStatus.NOT_IN_FRONT);
    dispatchStatus();
  }

  public void setStatusEndOfPlay() {
    cancelAutoLightOff();

    setPanelStatus(PanelStatus.END_OF_PLAY);
    dispatchStatus();
  }

  public void setStatusLightOff() {
    cancelAutoLightOff();

    // Hook and listeners run only on a real change, so a repeated timeout does nothing.
    if (panelStatus != PanelStatus.LIGHT_OFF) {
      setPanelStatus(PanelStatus.LIGHT_OFF);
      dispatchStatus();
    }
  }

  public void setStatusLightOn(boolean isBufferring) {
    cancelAutoLightOff();

    if (panelStatus != PanelStatus.LIGHT_ON) {
      setPanelStatus(PanelStatus.LIGHT_ON);
      dispatchStatus();
    }
    // The buffering flag becomes the auto-hide setting, so a later seek release keeps or skips the
    // timer to match.
    autoOffLightEnabled = isBufferring;
    if (isBufferring) {
      scheduleAutoLightOff();
    }
  }

  protected void dispatchStatus() {
    switch (panelStatus) {
      case IDLE:
        onStatusIdle();
        break;
      case NOT_IN_FRONT:
        onStatusNotInFront();
        break;
      case LIGHT_ON:
        onStatusLightOn();
        break;
      case LIGHT_OFF:
        onStatusLightOff();
        break;
      case END_OF_PLAY:
        onStatusEndOfPlay();
        break;
    }
  }

  public void cancelAutoLightOff() {
    removeCallbacks(lightOffRunnable);
  }

  public void scheduleAutoLightOff() {
    // Cancels first so repeated calls never stack posts; the delay restarts from now.
    cancelAutoLightOff();

    // While paused nothing is posted, so the controls stay visible.
    if (!paused) {
      postDelayed(lightOffRunnable, autoLightOffDelayTime);
    }
  }

  /**
   * Interface definition for a callback to be invoked when the PanelStatus switch happens.
   */
  public interface PanelStatusListener {
    /**
     * Called when PanelStatus call setPanelStatus() to switch status.
     *
     * @param currentStatus The new status to switch
     * @param oldStatus     The old status before switch
     */
    public void onPanelStatusChanged(PanelStatus currentStatus, PanelStatus oldStatus);
  }

  /**
   * Does nothing when the status is unchanged. Otherwise each listener gets the new and the old
   * status.
   */
  public void setPanelStatus(PanelStatus panelStatus) {
    if (panelStatus != this.panelStatus) {
      PanelStatus oldStatus = this.panelStatus;
      this.panelStatus = panelStatus;
      for (PanelStatusListener listener : CollectionUtils.copyOf(statusListeners)) {
        listener.onPanelStatusChanged(this.panelStatus, oldStatus);
      }
    }
  }

  public PanelStatus getPanelStatus() {
    return panelStatus;
  }

  /**
   * A null listener is ignored.
   */
  public void addStatusListener(PanelStatusListener listener) {
    if (listener != null) {
      statusListeners.add(listener);
    }
  }

  public void removeStatusListener(PanelStatusListener listener) {
    if (listener != null) {
      statusListeners.remove(listener);
    }
  }

  public void setAutoOffLightEnabled(boolean enabled) {
    autoOffLightEnabled = enabled;
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList<PanelItem> getAllPanelItems() {
    return allPanelItems;
  }

  public void setAutoLightOffDelayTime(int millisecond) {
    autoLightOffDelayTime = millisecond;
  }

  public int getAutoLightOffDelayTime() {
    return autoLightOffDelayTime;
  }
}
