/*
 * Wraps a DPVideoPlayer in an inner container with a preview image, an optional last-frame capture
 * image, a rotating loading icon and a control panel, and runs them together as one playback
 * widget. setVideo only records the url. setVisibleMode prepares the source, going through the
 * proxy cache for network urls, and starts playback. Player callbacks come in through
 * PlayerEventListener and reach onPrepared, onInfo, onSeekComplete and onPlaybackCompleted, which
 * drive the loading icon, the preview and the ProgressUpdater. The prepared and completed flags,
 * two PauseLevel fields and a pause-flag bitmask set from activity lifecycle callbacks decide when
 * playback pauses and resumes. With a shared progress tag set, the position is kept in
 * SettingsCache keyed by url and restored on prepare; fullscreen moves the container into the
 * activity decor view.
 */
package com.dianping.videoview.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.imagemanager.utils.ImageLog;
import com.dianping.imagemanager.utils.UrlUtils;
import com.dianping.imagemanager.utils.lifecycle.CacheCallback;
import com.dianping.imagemanager.utils.lifecycle.ImageLoaderFactory;
import com.dianping.imagemanager.utils.lifecycle.ViewLifecycle;
import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.listener.ErrorListener;
import com.dianping.videoview.listener.InfoListener;
import com.dianping.videoview.listener.LayoutChangeListener;
import com.dianping.videoview.listener.PrepareListener;
import com.dianping.videoview.listener.ReadyListener;
import com.dianping.videoview.listener.StopListener;
import com.dianping.videoview.manager.VideoViewManager;
import com.dianping.videoview.proxy.CacheListener;
import com.dianping.videoview.proxy.HttpProxyCacheServer;
import com.dianping.videoview.util.OrientationChangeMonitor;
import com.dianping.videoview.util.SettingsCache;
import com.dianping.videoview.util.VideoLogger;
import com.dianping.videoview.widget.control.PlayerControl;
import com.dianping.videoview.widget.layout.VideoScaleType;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.dianping.videoview.widget.video.ui.VideoPreviewImageView;
import com.sankuai.meituan.android.ui.widget.SnackbarWidget;

import java.io.File;

/**
 * A video view hosting a {@link DPVideoPlayer}, a preview image, a loading indicator
 * and a control panel, with fullscreen handling and shared playback progress.
 */

public class DPVideoView extends FrameLayout implements CacheCallback, CacheListener, PlayerControl {

    /**
     * Used whenever the two-argument constructor receives 0 as its layout resource.
     */
    public static final int DEFAULT_LAYOUT = R.layout.panel_default_layout_new;

    /**
     * Single shared instance returned by getVideoDisplayRect while no player exists.
     */
    private static final Rect EMPTY_RECT = new Rect(0, 0, 0, 0);

    /**
     * Created in initViews and kept GONE until setVisibleMode shows it; stopVideo hides it again.
     */
    private DPVideoPlayer videoPlayer = null;
    // the mediaplayer control panel
    private SimpleControlPanel controlPanel;
    /**
     * the background of the video container.
     */
    private Drawable background;

    /**
     * the container with bg and video player / controller.
     */
    private ImmersiveFrameLayout container;

    /**
     * Kept so that setPanelStatusListener can detach the previous listener from the panel before
     * attaching a new one.
     */
    private SimpleControlPanel.PanelStatusListener panelStatusListener;

    private OnVideoCompletionListener completionListener;

    private OnVideoDisplayUpdateListener displayUpdateListener;

    private OnFullscreenChangeListener fullscreenListener;

    private OnTemporaryDetachListener detachListener;

    /**
     * Obtained from VideoViewManager in initViews; when non-null, network urls are played through
     * its proxy url instead of directly.
     */
    protected HttpProxyCacheServer videoCacheProxy;

    /**
     * Milliseconds between progress-bar refreshes; handed to ProgressUpdater in initViews and
     * later changed through setProgressUpdateInterval.
     */
    private long progressInterval = 500L;

    protected ImageView loadingView;

    protected String url;
    /**
     * Stays on top of the player while idle and is hidden by delayHidePreview once frames are
     * rendering.
     */
    VideoPreviewImageView previewView;
    /**
     * Exists only while capture is enabled and is null otherwise, so every use goes through
     * isCaptureViewShown first.
     */
    VideoPreviewImageView captureView;

    /**
     * refresh the progress bar periodically while playing
     */
    ProgressUpdater mUpdater;

    /**
     * whether or not to attach the control panel to the container
     */
    protected boolean attachPanel = true;

    /**
     * the mute status of the videoplayer
     */
    private boolean mute = false;

    /**
     * whether to restart the video when it completes
     */
    protected boolean looping = false;

    /**
     * Applied to the player, the preview and the capture view.
     */
    private VideoScaleType scaleType = VideoScaleType.FIT_X;

    /**
     * Set when a non-looping video ends and reset by setVisibleMode; while true, ProgressUpdater
     * stops rescheduling and saveProgress stores nothing.
     */
    private boolean completed = false;

    /**
     * ZERO means not started. setVisibleMode raises it to SOFT or HARD from its poststop argument,
     * and setPlaying, stopVideo and releasePlayer drop it back to ZERO.
     */
    protected PauseLevel playLevel = PauseLevel.ZERO;

    /**
     * Starts at HARD so that suspendPlayback never resumes a view that was never started. SOFT
     * marks a pause that suspendPlayback may undo, and ZERO means not paused.
     */
    protected PauseLevel pauseLevel = PauseLevel.HARD;

    /**
     * True once a path has been handed to the player; it stops prepareVideo from preparing twice
     * and gates the teardown in stopVideo and releasePlayer.
     */
    protected boolean prepared = false;
    /**
     * Set only by onPrepared, so a true value in setVisibleMode means the source is already
     * prepared and no render-start callback will hide the preview.
     */
    protected boolean pendingSeek = false;

    /**
     * Zero makes createControlPanel fall back to createDefaultPanel.
     */
    protected int panelLayoutRes = 0;

    /**
     * When either flag is true, onVideoSizeChanged rewrites this view's layout params; with both
     * false it notifies displayUpdateListener instead.
     */
    private boolean adjustWidth = false;
    private boolean adjustHeight = false;

    /**
     * Shared by every loading-icon rotation so each turn spins at constant speed.
     */
    LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * Set by showLoading and cleared by hideLoading; loadingRunnable checks it before showing the
     * icon or starting another turn.
     */
    boolean loadingVisible = false;

    // indicates whether ussing available lastframe capture feature
    boolean captureEnabled = false;

    /**
     * Tracks whether captureView has been added to the container, so enabling twice adds it only
     * once.
     */
    boolean captureViewCreated = false;

    /**
     * Uses DEFAULT_LAYOUT for the panel.
     */
    public DPVideoView(Context context) {
        this(context, DEFAULT_LAYOUT);
    }

    /**
     * A layoutRes of 0 is replaced by DEFAULT_LAYOUT, and the panel is always attached in this
     * path.
     */
    public DPVideoView(Context context, int layoutRes) {
        super(context);
        panelLayoutRes = (layoutRes == 0) ? DEFAULT_LAYOUT : layoutRes;
        attachPanel = true;
        initViews();
    }

    public DPVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before initViews because initViews applies scaleType, mute and
     * loadingIconRes. If the panel layout attribute is absent, panelLayoutRes stays 0, so
     * createDefaultPanel is used and it sets attachPanel to false.
     */
    public DPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DPVideoView, defStyleAttr, 0);
        if (a != null) {
            // The stored int is used as an index into values(), so a value outside the enum range
            // throws ArrayIndexOutOfBoundsException.
            int i = a.getInt(R.styleable.DPVideoView_videoScaleType, VideoScaleType.FIT_X.ordinal());
            scaleType = VideoScaleType.values()[i];
            mute = a.getBoolean(R.styleable.DPVideoView_isMute, false);
            looping = a.getBoolean(R.styleable.DPVideoView_isLooping, false);
            loadingIconRes = a.getResourceId(R.styleable.DPVideoView_loadingIconRes, 0);
            attachPanel = a.getBoolean(R.styleable.DPVideoView_attachPanel, true);
            if (attachPanel && a.hasValue(R.styleable.DPVideoView_panelLayoutResource)) {
                panelLayoutRes = a.getResourceId(R.styleable.DPVideoView_panelLayoutResource, DEFAULT_LAYOUT);
            }
            a.recycle();
        }
        initViews();
    }

    /**
     * Builds the child stack inside the container: player at index 0, preview above it, loading
     * icon above that, and the panel on top. A capture view added later goes in at index 1,
     * between the player and the preview. Also registers for lifecycle callbacks and creates the
     * orientation callback.
     */
    protected void initViews() {

        // init must run before getProxyServer so that the manager has its context.
        VideoViewManager.getInstance().init(getContext());
        videoCacheProxy = VideoViewManager.getInstance().getProxyServer();

        container = new ImmersiveFrameLayout(getContext());
        // background is non-null here only if setBackground ran before initViews; otherwise the
        // container defaults to black.
        if (background == null) {
            container.setBackgroundColor(Color.BLACK);
        } else {
            container.setBackground(background);
        }
        // The container, not this view, holds all visible parts, which lets fullscreen move them
        // into the decor view as a unit.
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        //Create the video view
        videoPlayer = new DPVideoPlayer(getContext());
        videoPlayer.setVideoScaleType(scaleType);
        videoPlayer.setMute(mute);

        PlayerEventListener eventListener = new PlayerEventListener();
        // The player itself never loops; onPlaybackCompleted handles looping by seeking to 0 and
        // restarting.
        videoPlayer.setLooping(false);
        // One PlayerEventListener receives every player callback and forwards it to the protected
        // hooks of this view.
        videoPlayer.setOnInfoListener(eventListener);
        videoPlayer.setOnPreparedListener(eventListener);
        videoPlayer.setOnCompletionListener(eventListener);
        videoPlayer.setOnSeekCompleteListener(eventListener);
        videoPlayer.setOnVideoSizeChangedListener(eventListener);
        videoPlayer.setOnErrorListener(eventListener);
        // Hidden until setVisibleMode, so the preview alone is visible before playback.
        videoPlayer.setVisibility(View.GONE);
        container.addView(videoPlayer, LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT);

        //Create the image view
        previewView = new VideoPreviewImageView(getContext());
        previewView.setPlaceholder(1, android.R.color.black);
        previewView.setVideoScaleType(scaleType);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        container.addView(previewView, params);

        //Create the loading view
        loadingView = new ImageView(getContext());
        loadingView.setVisibility(View.GONE);
        loadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // loadingIconRes may already have been set from XML; 0 selects the built-in drawable.
        loadingView.setImageResource((loadingIconRes == 0) ? R.drawable.videoplayer_loading_new : loadingIconRes);
        // A 40 dp square centered over the video.
        params = new LayoutParams(dpToPx(getContext(), 40), dpToPx(getContext(), 40));
        params.gravity = Gravity.CENTER;
        container.addView(loadingView, params);

        //Create the panels
        if (controlPanel == null) {
            controlPanel = createControlPanel();
        }

        // The panel drives playback back through the PlayerControl methods of this view.
        controlPanel.setMediaPlayerControl(this);
        // When not attached, the panel still receives every status and progress call but is not in
        // the view hierarchy.
        if (attachPanel) {
            container.addView(controlPanel);
        }

        // Created with the interval current at construction time.
        mUpdater = new ProgressUpdater(progressInterval);

        // Registering with the lifecycle is what delivers onStart, onPause, onResume, onStop and
        // onDestroy here; releasePlayer unregisters.
        if (lifecycle == null) {
            lifecycle = ImageLoaderFactory.getLifecycle(getContext());
        }

        if (lifecycle != null) {
            lifecycle.addCallback(this);
        }

        // Reacts only to a real change of orientation, recording it before refreshOrientation
        // reads it. It is registered only while autoChangeOrientation is true and playback is
        // active.
        orientationCallback = new OrientationChangeMonitor.OrientationChangeListener() {
            @Override
            public void onOrientationChange(int newOrientation) {
                if (currentOrientation != newOrientation) {
                    currentOrientation = newOrientation;
                    refreshOrientation();
                }
            }
        };
    }


    /**
     * With autoChangeOrientation on, either landscape orientation enters fullscreen and any other
     * exits it, keeping the sensor's orientation. With it off, the callback unregisters itself on
     * its next call.
     */
    void refreshOrientation() {
        //portrait videos keep their orientation when fullscreen is portrait sensitive
        if (fullscreenPortraitSensitive && portraitVideo) {
            return;
        }

        if (autoChangeOrientation) {
            //landscape orientations switch to fullscreen
            applyFullscreenState(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, currentOrientation);
        } else {
            OrientationChangeMonitor.getInstance().removeListener(orientationCallback);
        }
    }

    /**
     * Delegates straight to the preview view.
     */
    public void setPreviewImage(String url) {
        previewView.setImage(url);
    }

    public void setVideo(String url) {

        // A null url or the url already set is ignored, so repeated calls do not stop a running
        // video.
        if (url == null || url.equals(this.url)) {
            return;
        }

        switchUrl(url);
    }

    /**
     * Stops before replacing the url so that the progress saved in stopVideo is keyed by the old
     * url, since getSharedProgressKey returns url. The new source is prepared only at the next
     * setVisibleMode.
     */
    protected void switchUrl(String url) {
        if (prepared || isPlayerPlaying()) {
            stopVideo();
        }
        this.url = url;
    }

    /**
     * No-op while the url is null or a source is already prepared. pendingSeek is reset so that
     * only onPrepared for the new source can set it again.
     */
    protected void prepareVideo() {
        if (url == null || prepared) {
            return;
        }

        pendingSeek = false;

        // Network urls go through the cache proxy when one exists; anything else is handed to the
        // player as given.
        if (UrlUtils.isNetworkUrl(url) && videoCacheProxy != null) {
            String proxyUrl = videoCacheProxy.getProxyUrl(url);
            getVideoPlayer().setVideoPath(proxyUrl);
        } else {
            getVideoPlayer().setVideoPath(url);
        }
        prepared = true;
    }


    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Only logs; cache progress does not affect playback state.
        VideoLogger.d("DPVideoView", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
    }

    /**
     * Called on every ProgressUpdater tick with the player's current position and duration.
     */
    protected void updateProgress() {
        getControlPanel().updateProgress(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
    }

    /**
     * Acts as the start path. It shows and prepares the player, raises playLevel, clears the pause
     * level and completed flag, starts the player, and then applies any saved seek.
     */
    @Override
    public void setVisibleMode(boolean poststop, int defaultLightFlag) {
        videoPlayer.setVisibility(View.VISIBLE);
        if (!prepared) {
            prepareVideo();
        }

        // keep a hard play level once it is set
        if (playLevel != PauseLevel.HARD) {
            // Example: a start with poststop true sets HARD, and a later start with poststop false
            // leaves it HARD.
            playLevel = poststop ? PauseLevel.HARD : PauseLevel.SOFT;
        }
        // ZERO marks the view as not paused, which lets saveAndStop pause it when a pause flag is
        // set.
        pauseLevel = PauseLevel.ZERO;
        VideoLogger.d("DPVideoView", "start, level=" + playLevel);

        completed = false;

        // The icon appears only if the player is not yet in a playback state, and showLoading adds
        // its own 500 ms delay.
        if (!videoPlayer.isInPlaybackState()) {
            showLoading();
        }

        getControlPanel().setPlayState(defaultLightFlag);

        // The source was prepared in an earlier round, for example when resuming after a pause, so
        // progress updates start now and the preview is hidden at once instead of waiting for
        // render start.
        if (pendingSeek) {
            mUpdater.start();

            delayHidePreview(0);
        }

        videoPlayer.start();

        // -1 means no pending position. A value comes from suspendPlayback or onError, is applied
        // right after start, and is then consumed.
        if (savedSeekPosition != -1) {
            seekTo(savedSeekPosition);
        }
        savedSeekPosition = -1;
        // An explicit start discards every temporary pause reason still recorded.
        pauseFlags = 0;

        // The orientation listener is active only while playback runs, and the stop and pause
        // paths remove it.
        if (autoChangeOrientation) {
            OrientationChangeMonitor.getInstance().addListener(orientationCallback);
        }
    }

    /**
     * Acts as the pause path. Progress is saved first, while the player still reports its
     * position, and then the panel, updater, player and loading icon are paused.
     */
    @Override
    public void setPlaying(boolean poststop) {
        saveProgress(false);
        getControlPanel().setStatusPaused();
        mUpdater.stop();
        videoPlayer.pause();
        hideLoading();
        // playLevel returns to ZERO, so saveAndStop will not pause again while paused.
        playLevel = PauseLevel.ZERO;
        //do not overwrite higher pause level set before
        if (pauseLevel != PauseLevel.HARD) {
            // Example: pausing with poststop true sets HARD, and a later pause with poststop false
            // keeps HARD, so suspendPlayback will not resume it.
            pauseLevel = poststop ? PauseLevel.HARD : PauseLevel.SOFT;
        }
        VideoLogger.d("DPVideoView", "pause, level=" + pauseLevel);
    }

    /**
     * Resets both levels. When a source is prepared, it saves progress with autoCompleted true,
     * stops the player, hides it and restores the idle UI, so the next setVisibleMode prepares
     * again.
     */
    public void stopVideo() {
        playLevel = PauseLevel.ZERO;
        pauseLevel = PauseLevel.ZERO;

        if (prepared) {
            prepared = false;
            pendingSeek = false;
            saveProgress(true);

            videoPlayer.stopPlayback();
            videoPlayer.setVisibility(View.GONE);
            resetPlaybackUi();
        }

        // Runs whether or not a source was prepared.
        if (videoCacheProxy != null) {
            videoCacheProxy.b(url);
        }
    }

    /**
     * Teardown used by onDestroy. Unlike stopVideo it releases the player instead of stopping it,
     * skips saving progress and the UI reset, and unregisters from the lifecycle, so no lifecycle
     * callbacks arrive afterwards.
     */
    public void releasePlayer() {
        playLevel = PauseLevel.ZERO;
        pauseLevel = PauseLevel.ZERO;

        if (prepared) {
            prepared = false;
            pendingSeek = false;

            videoPlayer.releaseAll();
            hideLoading();
            if (videoCacheProxy != null) {
                videoCacheProxy.b(url);
            }

            mUpdater.stop();
        }

        if (autoChangeOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(orientationCallback);
        }

        if (lifecycle != null) {
            lifecycle.removeCallback(this);
        }
    }

    /**
     * Brings the preview back over the player, hides loading, and sets the panel first to paused
     * and then to idle before stopping progress updates.
     */
    public void resetPlaybackUi() {
        showPreviewImage();
        hideLoading();

        getControlPanel().setStatusPaused();
        getControlPanel().setStatusIdle();

        if (autoChangeOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(orientationCallback);
        }

        mUpdater.stop();
    }

    /**
     * Bitmask of reasons for a temporary pause. The low 16 bits are for callers and the high 16
     * bits are reserved, as with FLAG_ACTIVITY_STOP. Going from 0 to non-zero pauses through
     * saveAndStop, and going back to 0 resumes through suspendPlayback.
     */
    private int pauseFlags = 0;

    /**
     * With verify false, reserved high bits are logged and masked off, and a flag that masks to 0
     * is ignored. Example: pauseFlags 0x00010000 minus FLAG_ACTIVITY_STOP leaves 0, so
     * suspendPlayback runs. If pauseFlags was already 0, it stays 0 and suspendPlayback still
     * runs.
     */
    private void clearPauseFlag(int flag, boolean verify) {
        if (!verify && ((0xffff0000 & flag) != 0)) {
            VideoLogger.e("DPVideoView", "Do NOT use high 16 bits (which is reserved) for a temporary-left flag.");
            flag &= 0xFFFF;
        }
        if (flag == 0) {
            return;
        }

        pauseFlags = pauseFlags & (~flag);

        if (pauseFlags == 0) {
            suspendPlayback();
        }
    }

    /**
     * Same masking as clearPauseFlag. Only the first flag triggers saveAndStop; example: setting
     * 0x00010000 twice saves and pauses once and leaves pauseFlags at 0x00010000.
     */
    private void setPauseFlag(int flag, boolean verify) {
        if (!verify && ((0xffff0000 & flag) != 0)) {
            VideoLogger.e("DPVideoView", "Do NOT use high 16 bits (which is reserved) for a temporary-left flag.");
            flag &= 0xFFFF;
        }
        if (flag == 0) {
            return;
        }

        if (pauseFlags == 0) {
            saveAndStop();
        }

        pauseFlags = pauseFlags | flag;
    }

    /**
     * -1 means nothing to seek to when the next start happens.
     */
    protected int savedSeekPosition = -1;
    /**
     * Called once all temporary pause flags are cleared; restores the saved progress
     * and resumes a softly paused video.
     */
    protected void suspendPlayback() {
        // if sharedProgress is changed, do not restore it in a round again
        int p = getSharedProgress();
        // Example: the pause stored 12000 ms and another view with the same tag later stored
        // 30000, so 30000 becomes the seek target. If the values are equal, -1 lets the player
        // continue from its own position. With no tag both values are -1, so nothing is restored.
        savedSeekPosition = (p == savedSharedProgress ? -1 : p);

        // Only a SOFT pause of an unfinished video resumes here, using defaultLightFlag for the
        // panel; HARD and ZERO stay as they are.
        if (!completed) {
            if (pauseLevel == PauseLevel.SOFT) {
                setVisibleMode(false, defaultLightFlag);
            }
        }

        if (autoChangeOrientation) {
            OrientationChangeMonitor.getInstance().addListener(orientationCallback);
        }

        // Re-hides the system bars if the view is fullscreen.
        applyImmersiveFlags();
    }

    /**
     * save current video status and pause
     */
    protected void saveAndStop() {
        // The value returned is compared in suspendPlayback to detect changes made while paused.
        savedSharedProgress = saveProgress(false);

        hideLoading();

        // Pauses only a started, not-yet-paused video, and always as SOFT, so that clearing the
        // flags can resume it.
        if (playLevel != PauseLevel.ZERO && pauseLevel == PauseLevel.ZERO) {
            setPlaying(false);
        }

        // Captures the current frame when capture is enabled and the player has one, so the paused
        // picture stays on screen.
        if (videoPlayer.isInPlaybackState() && isCaptureViewShown()) {
            captureLastFrame();
        }


        if (autoChangeOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(orientationCallback);
        }
    }

    @Override
    public int getDuration() {
        return videoPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return videoPlayer.getCurrentPosition();
    }

    /**
     * The updater stays stopped until onSeekComplete restarts it, so a tick cannot show the old
     * position. With needFeedback false the panel jumps to the target at once; for example,
     * seekTo(5000) shows 5000 out of the duration.
     */
    @Override
    public void setProgress(int ms, boolean needFeedback) {
        videoPlayer.seekTo(ms);
        //disable updating till the new seeking happens
        mUpdater.stop();
        if (!needFeedback) {
            getControlPanel().updateProgress(ms, videoPlayer.getDuration());
        }
    }

    public void seekTo(int ms) {
        setProgress(ms, false);
    }

    public boolean isPlayerPlaying() {
        return videoPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        return videoPlayer.getBufferPercentage();
    }


    @Override
    public void setMute(boolean mute, boolean needRequest) {
        this.mute = mute;
        getControlPanel().setMuteIcon(mute);
        videoPlayer.setMute(mute, needRequest);
    }

    /**
     * Read whenever the orientation listener would be added or removed; turning it off makes the
     * next refreshOrientation unregister the listener.
     */
    private boolean autoChangeOrientation = false;

    public void setAutoChangeOrientation(boolean enable) {
        autoChangeOrientation = enable;
    }

    private int loadingIconRes = 0;

    /**
     * Updates the existing loading view at once as well as the stored resource.
     */
    public void setLoadingIconResId(int resId) {
        loadingIconRes = resId;
        if (loadingView != null) {
            loadingView.setImageResource(resId);
        }
    }

    /**
     * Panel play state passed by suspendPlayback when it resumes after every pause flag is
     * cleared.
     */
    private int defaultLightFlag = 1;

    /**
     * controller flag used when playback resumes after all pause flags are cleared
     *
     * @param flag
     */
    public void setDefaultLightFlag(int flag) {
        defaultLightFlag = flag;
    }

    /**
     * Last orientation reported by the monitor; only changes trigger refreshOrientation.
     */
    protected int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected boolean currentFullscreen = false;

    /**
     * Last orientation requested from the activity; applyFullscreenState compares against it to
     * skip repeated requests.
     */
    protected int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * When true, portrait videos go fullscreen without rotating to landscape.
     */
    private boolean fullscreenPortraitSensitive = false;

    @Override
    public void setFullscreenEnabled(boolean enabled) {
        if (fullscreenPortraitSensitive && portraitVideo) {
            applyFullscreenState(enabled, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            int orientation = (enabled ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            applyFullscreenState(enabled, orientation);
        }
    }


    /**
     * Orientation and fullscreen are changed independently, and listeners are notified once if
     * either changed. Example: from portrait and not fullscreen, (true, LANDSCAPE) requests
     * landscape, enters fullscreen and notifies (true, LANDSCAPE); the same call again changes
     * nothing and notifies nothing.
     */
    protected void applyFullscreenState(boolean isFullscreen, int toOrientation) {
        boolean changed = false;
        if (toOrientation != requestedOrientation) {
            // setOrientation may skip the request for non-activity contexts or negative values,
            // but requestedOrientation is still updated on the next line.
            setOrientation(toOrientation);
            requestedOrientation = toOrientation;
            fullscreenTransition = (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            changed = true;
        }
        if (isFullscreen != currentFullscreen) {
            if (isFullscreen) {
                enterFullscreen();
            } else {
                exitFullscreen();
            }
            currentFullscreen = isFullscreen;
            changed = true;
        }
        if (changed) {
            notifyFullscreenChanged(currentFullscreen, requestedOrientation);
        }
    }

    /**
     * The panel is updated before the external listener is told.
     */
    protected void notifyFullscreenChanged(boolean isFullscreen, int newOrientation) {
        controlPanel.setPlaying(isFullscreen, newOrientation);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(this, isFullscreen, newOrientation);
        }
    }

    protected void setOrientation(int orientation) {
        // Negative values such as SCREEN_ORIENTATION_UNSPECIFIED (-1) and contexts that are not an
        // Activity are ignored.
        if (orientation >= 0 && getContext() instanceof Activity) {
            requestedOrientation = orientation;
            ((Activity) getContext()).setRequestedOrientation(orientation);
        }
    }

    @Override
    public boolean isFullscreen() {
        return currentFullscreen;
    }

    public void setOnFullScreenStatusChangedListener(OnFullscreenChangeListener listener) {
        fullscreenListener = listener;
    }

    public void setOnVideoCompletionListener(OnVideoCompletionListener l) {
        completionListener = l;
    }

    public void setOnVideoDisplayUpdateListener(OnVideoDisplayUpdateListener l) {
        displayUpdateListener = l;
    }

    /**
     * Set on each size change and read by refreshOrientation and setFullscreenEnabled.
     */
    protected boolean portraitVideo = false;

    protected void onVideoSizeChanged(int width, int height, int scaleX, int scaleY) {
        // Any non-zero rotation counts as portrait, and so does height >= width; for example
        // 1080x1920 and a square video are both portrait.
        portraitVideo = (videoPlayer.getRotateDegree() != 0 || height >= width);

        if (adjustWidth) {
            if (width > 0) {
                // Keeps the width and derives the height from the video ratio plus padding.
                // Example: content width 1080 with no padding and a 1920x1080 video gives
                // 1080*1080/1920 = 607 after integer division.
                int finalHeight = ((getWidth() - getPaddingLeft() - getPaddingRight()) * height) / width;
                getLayoutParams().width = getWidth();
                getLayoutParams().height = finalHeight + getPaddingTop() + getPaddingBottom();
            } else {
                VideoLogger.e("DPVideoView", "Can't adjust the view size adaptively since width <= 0");

            }
        } else if (adjustHeight) {
            if (height > 0) {
                // Keeps the height and derives the width. Example: content height 600 and a
                // 1280x720 video gives 1280*600/720 = 1066.
                int finalWidth = (width * (getHeight() - getPaddingTop() - getPaddingBottom())) / height;
                getLayoutParams().width = finalWidth + getPaddingLeft() + getPaddingRight();
                getLayoutParams().height = getHeight();
            } else {
                VideoLogger.e("DPVideoView", "Can't adjust the view size adaptively since height <= 0");
            }
        } else {
            // In the default mode the layout is left alone and the listener gets the size and the
            // player's display rect.
            if (displayUpdateListener != null) {
                displayUpdateListener.onDisplayUpdate(width, height, videoPlayer.getVideoDisplayRect());
            }
        }
    }

    /**
     * Controls whether onError shows the snackbar message.
     */
    private boolean showNetworkError = true;

    /**
     * Shows a snackbar when the context is an Activity, keeps any positive position as the seek
     * target for the next start, and stops playback, so the next setVisibleMode prepares again and
     * resumes there.
     */
    protected boolean onError(int what, int extra) {
        if (getContext() instanceof Activity && showNetworkError) {
            new SnackbarWidget((Activity) getContext(), "网络错误，请检查网络设置并重试", 0).show();
        }
        //if error occurs, current position should be recorded for next start play
        if (videoPlayer.getCurrentPosition() > 0) {
            savedSeekPosition = videoPlayer.getCurrentPosition();
        }
        stopVideo();
        return true;
    }

    public void setMute(boolean mute) {
        setMute(mute, false);
    }

    public void setFullscreenPortraitVideoSensitive(boolean portraitVideoSensitive) {
        fullscreenPortraitSensitive = portraitVideoSensitive;
    }

    /**
     * Read only by onPlaybackCompleted; the player itself stays non-looping.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * The panel is first set to the full duration. Without looping, the panel shows the end state,
     * completed is set, the shared progress is cleared so the next play starts at 0, and the
     * listener is notified. With looping, it seeks to 0 and restarts, passing 3 as the panel flag.
     */
    protected void onPlaybackCompleted() {
        getControlPanel().updateProgress(videoPlayer.getDuration(), videoPlayer.getDuration());
        if (!looping) {
            getControlPanel().onPlaybackEnded();
            hideLoading();
            mUpdater.stop();
            completed = true;
            clearSharedProgress();

            if (completionListener != null) {
                completionListener.onCompleted(this);
            }
        } else {
            seekTo(0);
            setVisibleMode(false, 3);
        }
    }

    /**
     * Maps the buffering start, buffering end and rendering start codes to their hooks. The return
     * value is ignored because PlayerEventListener always returns true.
     */
    protected boolean onInfo(int what, int extra) {
        VideoLogger.d("DPVideoView", "onInfo, what = " + what + " extra=" + extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            onBufferingStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            onBufferingEnd();
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            onRenderStart();
        }
        return false;
    }

    protected void onBufferingStart() {
        showLoading();
    }

    protected void onBufferingEnd() {
        hideLoading();
    }

    /**
     * On the first rendered frame, loading is hidden, the preview is hidden 200 ms later, and
     * progress updates start.
     */
    protected void onRenderStart() {
        hideLoading();
        delayHidePreview(200);
        mUpdater.start();
    }

    /**
     * Marks the source as prepared for setVisibleMode. A positive shared progress is sought to,
     * leaving loading visible until playback renders; otherwise the loading icon is hidden now.
     */
    protected void onPrepared() {
        pendingSeek = true;
        int sharedProgress = getSharedProgress();
        if (sharedProgress > 0) {
            seekTo(sharedProgress);
        } else {
            hideLoading();
        }
    }


    /**
     * A Handler bound to the looper of the thread that creates it, which here is the one running
     * initViews. It loops one message with what 0; running prevents a second chain, and the loop
     * ends by itself once the video completes.
     */
    protected final class ProgressUpdater extends Handler {

        private long intervalMs;
        private boolean running = false;

        public ProgressUpdater(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        /**
         * Sends the first message immediately so the bar updates at once instead of after a full
         * interval.
         */
        public void start() {
            if (!running) {
                running = true;
                sendEmptyMessage(0);
            }
        }

        /**
         * Removing pending messages ends the chain; running is cleared so start can begin a new
         * one.
         */
        public void stop() {
            if (running) {
                removeMessages(0);
                running = false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The update happens before the completion check, so the final position is still
            // drawn. running is cleared on completion so that a later start works again.
            updateProgress();
            if (isCompleted()) {
                running = false;
            } else {
                sendEmptyMessageDelayed(0, intervalMs);
            }
        }

        /**
         * Takes effect when the next message is scheduled.
         */
        public void setInterval(long interval) {
            intervalMs = interval;
        }
    }

    /**
     * Runs view changes on its thread: what 0 hides the preview and the capture view, and what 1
     * shows the captured bitmap. This lets captureLastFrame post from its worker thread.
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // hide the image
                previewView.setVisibility(View.GONE);
                if (isCaptureViewShown()) {
                    captureView.setVisibility(View.GONE);
                }
            } else if (msg.what == 1) {
                // The bitmap is set before the visibility check, and the view is shown only while
                // capture is enabled.
                captureView.setImageBitmap(lastCapture);
                if (isCaptureViewShown()) {
                    captureView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Created at field initialisation, so delayed hides and capture results arrive on the
     * constructing thread.
     */
    UiHandler uiHandler = new UiHandler();

    protected void showPreviewImage() {
        // Cancels any pending delayed hide so it cannot remove the preview just shown.
        uiHandler.removeMessages(0);
        if (isCaptureViewShown()) {
            captureView.setVisibility(View.GONE);
        }
        previewView.setVisibility(View.VISIBLE);
    }


    /**
     * Reused as the buffer passed to the next getCaptureBitmap call.
     */
    Bitmap lastCapture;

    /**
     * Hides the preview and grabs the current frame. A worker thread sets pixel (0,0) to
     * transparent and calls prepareToDraw, then posts message 1 so the view thread shows it. An
     * exception from the capture is logged and no thread is started.
     */
    protected void captureLastFrame() {
        uiHandler.removeMessages(0);
        previewView.setVisibility(View.GONE);
        try {
            lastCapture = videoPlayer.getCaptureBitmap(lastCapture);
            new Thread() {
                @Override
                public void run() {
                    if (lastCapture != null) {
                        lastCapture.setPixel(0, 0, Color.TRANSPARENT);
                        lastCapture.prepareToDraw();
                    }
                    uiHandler.sendEmptyMessage(1);
                }
            }.start();
        } catch (Exception ex) {
            ImageLog.e(DPVideoView.class, "error occurs in videoPlayer.getCaptureBitmap(lastCapture)");
        }
    }

    /**
     * A positive delay schedules the hide; 0 hides now. onRenderStart passes 200 and
     * setVisibleMode passes 0 when the source was already prepared.
     */
    protected void delayHidePreview(int delay) {
        //cancel any pending hide
        uiHandler.removeMessages(0);

        if (delay > 0) {
            uiHandler.sendEmptyMessageDelayed(0, delay);
        } else {
            previewView.setVisibility(View.GONE);
            if (isCaptureViewShown()) {
                captureView.setVisibility(View.GONE);
            }
        }
    }


    protected boolean isCaptureViewShown() {
        // Checks only that capture is enabled and the view exists, not whether it is visible.
        return captureEnabled && captureView != null;
    }

    /**
     * Enabling inserts the capture view at index 1, above the player and below the preview, with
     * fade-in off and hidden at first. Disabling removes it and sets it to null so that
     * isCaptureViewShown turns false.
     */
    public void setShowCaptureEnabled(boolean enable) {
        captureEnabled = enable;
        if (captureEnabled) {
            if (!captureViewCreated) {
                captureView = new VideoPreviewImageView(getContext());
                captureView.setVideoScaleType(scaleType);
                captureView.setFadeInEnabled(false);

                captureView.setVisibility(View.GONE);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                container.addView(captureView, 1, params);
                captureViewCreated = true;
            }
        } else if (captureViewCreated && captureView != null) {
            container.removeView(captureView);
            captureView = null;
            captureViewCreated = false;
        }
    }

    /**
     * Reserved pause flag (high 16 bits) set by the activity lifecycle callbacks.
     */
    private final static int FLAG_ACTIVITY_STOP = 0x00010000;

    /**
     * ZERO is none, SOFT is a pause that suspendPlayback may resume or a normal start, and HARD is
     * a pause that stays until an explicit start.
     */
    protected enum PauseLevel {
        ZERO, SOFT, HARD;
    }

    /**
     * Set in applyFullscreenState to whether the requested orientation is either landscape.
     */
    protected boolean fullscreenTransition = false;
    /**
     * System UI flags recorded on entering fullscreen and restored on exit.
     */
    private int savedUiVisibility = 0;
    /**
     * Set when enterFullscreen hid a support action bar; exitFullscreen shows the bar only when it
     * is set.
     */
    private boolean actionBarHidden = false;

    protected void enterFullscreen() {
        // Casts the context to Activity, so this throws ClassCastException for other contexts. The
        // support action bar's show and hide animation is turned off by a reflective
        // setShowHideAnimationEnabled call, with failures printed and ignored, before the bar is
        // hidden.
        Activity activity = (Activity) this.getContext();

        if (activity instanceof AppCompatActivity) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                actionBarHidden = true;
                try {
                    ((AppCompatActivity) activity).getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class)
                            .invoke(((AppCompatActivity) activity).getSupportActionBar(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((AppCompatActivity) activity).getSupportActionBar().hide();
            }
        } else {
            VideoLogger.d("Please hide action bar manually when not use support version activity");
        }

        ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
        int orientation = activity.getRequestedOrientation();
        // System UI flags are saved only while the window is not already fullscreen, so exit
        // restores the pre-fullscreen flags, not the fullscreen ones.
        if ((vg.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            savedUiVisibility = vg.getWindowSystemUiVisibility();
        }
        // API 19 and later also hide navigation with sticky immersive mode; older versions only
        // hide the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            vg.setSystemUiVisibility(savedUiVisibility
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //hide statusbar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigationbar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        } else {
            vg.setSystemUiVisibility(savedUiVisibility
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //hide statusbar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The container leaves this view, which stays in its parent with no children, and is added
        // to the decor view. immersiveEnabled makes touches on it reapply the flags.
        removeView(container);
        container.immersiveEnabled = true;
        vg.addView(container);
    }

    protected void exitFullscreen() {
        // Reverses enterFullscreen: restores the action bar if it was hidden and the saved UI
        // flags, then moves the container back to fill this view.
        Activity activity = (Activity) this.getContext();

        if (activity instanceof AppCompatActivity) {
            if (actionBarHidden) {
                if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                    try {
                        ((AppCompatActivity) activity).getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class)
                                .invoke(((AppCompatActivity) activity).getSupportActionBar(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((AppCompatActivity) activity).getSupportActionBar().show();
                }
            }
        } else {
            VideoLogger.d("Please show Actionbar manually when not use support version activity");
        }

        ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
        vg.setSystemUiVisibility(savedUiVisibility);

        vg.removeView(container);
        container.immersiveEnabled = false;
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the detach callbacks so a stop happens once per attach.
        attached = true;
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        attached = true;
        if (detachListener != null) {
            detachListener.onFinishDetach(this);
        }
    }

    /**
     * Stops playback once per attach, since releaseOnDetach is false, so progress is saved and the
     * UI is reset when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (attached) {
            if (!releaseOnDetach) {
                stopVideo();
            }
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Stops playback when a temporary detach begins, then tells the listener;
     * onFinishTemporaryDetach marks the view attached again without restarting.
     */
    @Override
    public void onStartTemporaryDetach() {
        if (attached) {
            stopVideo();
            attached = false;
        }
        if (detachListener != null) {
            detachListener.onStartDetach(this);
        }
        super.onStartTemporaryDetach();
    }

    /**
     * Lets callers react to temporary detach, for example by starting the video again.
     */
    public void setTemporaryDetachListener(OnTemporaryDetachListener listener) {
        detachListener = listener;
    }

    private boolean attached;
    private boolean releaseOnDetach = false;

    /**
     * The icon appears only after 500 ms, so buffering shorter than that shows nothing, since
     * hideLoading cancels the pending runnable.
     */
    protected void showLoading() {
        if (loadingView != null) {
            loadingVisible = true;
            postDelayed(loadingRunnable, 500);
        }
    }

    /**
     * Clearing loadingVisible stops the runnable from starting another turn; the pending post and
     * the running animation are both cancelled.
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingVisible = false;
            removeCallbacks(loadingRunnable);
            loadingView.setVisibility(GONE);
            loadingView.animate().cancel();
        }
    }

    /**
     * Shows the loading icon and keeps it spinning while loading is visible.
     */
    private Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingView != null && loadingVisible) {
                loadingView.setVisibility(View.VISIBLE);
                // Each run turns the icon 360 degrees over 1000 ms and uses itself as the end
                // action, so it keeps spinning until loadingVisible is false.
                loadingView.animate().rotationBy(360f).withEndAction(this).setDuration(1000).setInterpolator(interpolator).start();
            }
        }
    };

    /**
     * Falls back to the shared empty rect when no player exists.
     */
    public Rect getVideoDisplayRect() {
        if (videoPlayer == null) {
            return EMPTY_RECT;
        } else {
            return videoPlayer.getVideoDisplayRect();
        }
    }

    /**
     * Does not call super, so the drawable goes to the container and is kept for initViews rather
     * than drawn by this view.
     */
    @Override
    public void setBackground(Drawable bg) {
        background = bg;
        if (container != null) {
            container.setBackground(bg);
        }
    }

    /**
     * Set on the container so clicks still arrive after fullscreen has moved the container into
     * the decor view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        //The click listener is set to the video container
        container.setOnClickListener(l);
    }

    /**
     * Set on the container for the same reason as the click listener.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        //The touch listener is set to the video container
        container.setOnTouchListener(l);
    }

    public FrameLayout getVideoViewContainer() {
        return container;
    }

    /**
     * While immersiveEnabled, every touch reapplies the fullscreen flags on the activity's decor
     * view, ORed with the current window flags so others are kept.
     */
    private static class ImmersiveFrameLayout extends FrameLayout {
        public boolean immersiveEnabled;

        public ImmersiveFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            applyImmersiveMode();
            return super.onTouchEvent(event);
        }

        protected void applyImmersiveMode() {
            if (immersiveEnabled && getContext() instanceof Activity) {
                int savedUiVisibility = getWindowSystemUiVisibility();
                View dv = ((Activity) getContext()).getWindow().getDecorView();
                if (Build.VERSION.SDK_INT >= 19) {
                    dv.setSystemUiVisibility(savedUiVisibility
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                } else {
                    dv.setSystemUiVisibility(savedUiVisibility
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        }

    }

    /**
     * Same flags as ImmersiveFrameLayout, applied only while currentFullscreen is true;
     * suspendPlayback calls it after resuming.
     */
    protected void applyImmersiveFlags() {
        if (currentFullscreen && getContext() instanceof Activity) {
            int savedUiVisibility = getWindowSystemUiVisibility();
            View dv = ((Activity) getContext()).getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= 19) {
                dv.setSystemUiVisibility(savedUiVisibility
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else {
                dv.setSystemUiVisibility(savedUiVisibility
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }


    @Override
    public void onStart() {
        VideoLogger.d("DPVideoView", getClass().getSimpleName() + " onStart");
        if (isInPictureInPicture(getContext())) {
            clearPauseFlag(FLAG_ACTIVITY_STOP, true);
        }
    }

    @Override
    public void onPause() {
        VideoLogger.d("DPVideoView", getClass().getSimpleName() + " onPause");
        if (!isInPictureInPicture(getContext())) {
            setPauseFlag(FLAG_ACTIVITY_STOP, true);
        }
    }

    @Override
    public void onResume() {
        VideoLogger.d("DPVideoView", getClass().getSimpleName() + " onResume");
        if (!isInPictureInPicture(getContext())) {
            clearPauseFlag(FLAG_ACTIVITY_STOP, true);
        }
    }

    @Override
    public void onStop() {
        VideoLogger.d("DPVideoView", getClass().getSimpleName() + " onStop");
        if (isInPictureInPicture(getContext())) {
            setPauseFlag(FLAG_ACTIVITY_STOP, true);
        }
    }

    /**
     * Full teardown, after which lifecycle callbacks stop arriving.
     */
    @Override
    public void onDestroy() {
        VideoLogger.d("DPVideoView", getClass().getSimpleName() + " onDestroy");
        releasePlayer();
    }

    /**
     * True only on API 24 and later for an Activity in picture-in-picture or multi-window mode;
     * any Throwable is printed and treated as false.
     */
    private static boolean isInPictureInPicture(Context context) {
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                if (context instanceof Activity) {
                    if (((Activity) context).isInPictureInPictureMode() || ((Activity) context).isInMultiWindowMode()) {
                        ret = true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reached through PlayerEventListener.onStopped. It restarts the updater stopped by
     * setProgress and hides the capture view, whose frame no longer matches the position.
     */
    protected void onSeekComplete() {
        mUpdater.start();

        if (isCaptureViewShown()) {
            captureView.setVisibility(GONE);
        }
    }

    /**
     * Stored for future updaters and passed to the current one, which uses it for its next
     * scheduled tick.
     */
    public void setProgressUpdateInterval(long interval) {
        progressInterval = interval;

        if (mUpdater != null) {
            mUpdater.setInterval(progressInterval);
        }
    }

    public void setVideoScaleType(VideoScaleType scaleType) {
        setVideoScaleType(scaleType, scaleType);
    }

    /**
     * The player and the capture view share the player scale type, while the preview can use its
     * own.
     */
    public void setVideoScaleType(VideoScaleType playerScaleType, VideoScaleType imageScaleType) {
        scaleType = playerScaleType;
        videoPlayer.setVideoScaleType(scaleType);
        if (isCaptureViewShown()) {
            captureView.setVideoScaleType(scaleType);
        }
        previewView.setVideoScaleType(imageScaleType);
    }

    public DPVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public SimpleControlPanel getControlPanel() {
        return controlPanel;
    }

    protected SimpleControlPanel createControlPanel() {
        // Inflates with this view as parent only for layout params, without attaching; the
        // layout's root must be a SimpleControlPanel or the cast fails.
        if (panelLayoutRes != 0) {
            //Inflate the panel from its layout resource
            return (SimpleControlPanel) LayoutInflater.from(getContext()).inflate(panelLayoutRes, this, false);
        } else {
            return createDefaultPanel();
        }
    }

    /**
     * Turns attachPanel off so the plain panel is never added to the container.
     */
    protected SimpleControlPanel createDefaultPanel() {
        attachPanel = false;
        return new SimpleControlPanel(getContext());
    }

    /**
     * Setting the same listener again does nothing; otherwise the previous listener is removed
     * from the panel before the new one is added.
     */
    public void setPanelStatusListener(SimpleControlPanel.PanelStatusListener listener) {
        if (panelStatusListener == listener) {
            return;
        }

        //disconnect the old one
        if (controlPanel != null) {
            controlPanel.removeStatusListener(panelStatusListener);
        }
        panelStatusListener = listener;
        //connect the new one
        if (controlPanel != null) {
            controlPanel.addStatusListener(listener);
        }

    }

    public VideoPreviewImageView getPreviewImageView() {
        return previewView;
    }

    public VideoPreviewImageView getCaptureImageView() {
        return captureView;
    }

    public String getUrl() {
        return url;
    }

    protected ProgressUpdater getProgressUpdater() {
        return mUpdater;
    }

    public boolean isCompleted() {
        return completed;
    }


    /**
     * Forwards player callbacks to this view: onReady goes to onPlaybackCompleted, onStopped to
     * onSeekComplete, and onLayoutChanged to onVideoSizeChanged. onError and onInfo always report
     * the event as handled.
     */
    public class PlayerEventListener implements ReadyListener, ErrorListener, InfoListener, PrepareListener, StopListener, LayoutChangeListener {

        @Override
        public void onReady() {
            onPlaybackCompleted();
        }

        @Override
        public boolean onError(int what, int extra) {
            DPVideoView.this.onError(what, extra);
            return true;
        }

        @Override
        public boolean onInfo(int what, int extra) {
            DPVideoView.this.onInfo(what, extra);
            return true;
        }

        @Override
        public void onPrepared() {
            DPVideoView.this.onPrepared();
        }

        @Override
        public void onStopped() {
            onSeekComplete();
        }

        @Override
        public void onLayoutChanged(int viewWidth, int viewHeight, int w, int h) {
            onVideoSizeChanged(viewWidth, viewHeight, w, h);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5; for example, 15 dp at density 1.5 gives 22.5 +
     * 0.5 = 23. A null context returns dp unchanged, and missing metrics assume density 3.
     */
    protected static int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) (dp);
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            return (int) (dp * displayMetrics.density + 0.5f);
        } else {
            return (int) (dp * 3f + 0.5f);
        }
    }

    /**
     * Called by onPlaybackCompleted only when looping is off.
     */
    public interface OnVideoCompletionListener {
        void onCompleted(DPVideoView v);
    }

    /**
     * Called once per applyFullscreenState call that changed orientation or fullscreen.
     */
    public interface OnFullscreenChangeListener {
        void onFullscreenChanged(DPVideoView v, boolean fullscreen, int orientation);
    }

    /**
     * Called on size changes only when neither adjust mode is on.
     */
    public interface OnVideoDisplayUpdateListener {
        void onDisplayUpdate(int videoWidth, int videoHeight, Rect displayRect);
    }

    /**
     * Called on temporary detach and reattach.
     */
    public interface OnTemporaryDetachListener {
        void onStartDetach(DPVideoView v);

        void onFinishDetach(DPVideoView v);
    }

    /**
     * Set by setSharedProgressParams; an empty or null tag turns shared progress off.
     */
    private int sharedProgressType = 0;
    private String sharedProgressTag;
    /**
     * Progress stored by saveAndStop, compared by suspendPlayback to see whether another writer
     * changed it.
     */
    private int savedSharedProgress;

    /**
     * Returns the stored position in ms, or -1 when there is no tag, the video completed, the url
     * is null or the position is not positive. autoCompleted is passed through to
     * getPositionOrSaved.
     */
    protected int saveProgress(boolean autoCompleted) {
        if (TextUtils.isEmpty(sharedProgressTag)) {
            return -1;
        } else if (!isCompleted() && url != null) {
            int p = getVideoPlayer().getPositionOrSaved(autoCompleted);
            if (p > 0) {
                SettingsCache.getInstance().putValue(sharedProgressType, sharedProgressTag, getSharedProgressKey(), p);
                return p;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Run on completion so that the next prepare of this url starts from the beginning.
     */
    protected void clearSharedProgress() {
        if (TextUtils.isEmpty(sharedProgressTag)) {
            return;
        }
        SettingsCache.getInstance().removeValue(sharedProgressType, sharedProgressTag, getSharedProgressKey());
    }

    /**
     * onPrepared treats only positive values as a position to seek to.
     */
    protected int getSharedProgress() {
        if (TextUtils.isEmpty(sharedProgressTag)) {
            return -1;
        } else {
            return SettingsCache.getInstance().getValue(sharedProgressType, sharedProgressTag, getSharedProgressKey());
        }
    }

    /**
     * type and key select the SettingsCache slot, and the url is used as the entry key inside it.
     */
    public void setSharedProgressParams(int type, String key) {
        sharedProgressType = type;
        sharedProgressTag = key;
    }

    /**
     * Progress is kept per url, which is why switchUrl stops playback before replacing the url.
     */
    protected String getSharedProgressKey() {
        return url;
    }

    public ViewLifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Built in initViews and added to or removed from OrientationChangeMonitor as playback starts
     * and stops.
     */
    OrientationChangeMonitor.OrientationChangeListener orientationCallback;

    /**
     * Obtained in initViews; releasePlayer unregisters this view from it.
     */
    ViewLifecycle lifecycle;

}
