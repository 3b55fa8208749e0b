package com.dianping.videoview.widget.control;

/**
 * Extends Durable with setters for fullscreen, mute, playing, progress and visibility state, plus
 * a fullscreen query.
 */
public interface PlayerControl extends Durable {
    boolean isFullscreen();

    void setFullscreenEnabled(boolean enabled);

    void setMute(boolean mute, boolean notifyChange);

    void setPlaying(boolean playing);

    void setProgress(int progress, boolean fromUser);

    void setVisibleMode(boolean visible, int mode);
}
