/*
 * Wraps one media player per video path in a FrameLayout that owns a lazily created TextureView.
 * Setting a path removes the old view and adds a new one, and only once its SurfaceTexture becomes
 * available does openVideo build an IJK or Android player and start asynchronous preparation.
 * playState follows what the player has reached through its callbacks, while targetState records
 * what callers asked for, so a start() issued before preparation is carried out in onPrepared.
 * Seeks requested before preparation are held and replayed on prepare. Video size, rotation and
 * the scale type feed a matrix applied to the TextureView, and an optional A-B range is enforced
 * by a countdown timer rebuilt after each seek.
 */
package com.dianping.videoview.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dianping.videoview.listener.ErrorListener;
import com.dianping.videoview.listener.InfoListener;
import com.dianping.videoview.listener.LayoutChangeListener;
import com.dianping.videoview.listener.PrepareListener;
import com.dianping.videoview.listener.ReadyListener;
import com.dianping.videoview.listener.StopListener;
import com.dianping.videoview.util.AudioFocusManager;
import com.dianping.videoview.util.VideoLogger;
import com.dianping.videoview.widget.control.Durable;
import com.dianping.videoview.widget.layout.ScaleMatrixHelper;
import com.dianping.videoview.widget.layout.Size;
import com.dianping.videoview.widget.layout.VideoScaleType;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a video file on a TextureView, using either an IJK or an Android media player,
 * and scales, rotates and A-B repeats the video as configured.
 */
public class DPVideoPlayer extends FrameLayout implements Durable {

    /**
     * Chooses the implementation openVideo creates; openVideo can overwrite it with ANDROID, and
     * getCurrentMediaPlayerType reports the value after that.
     */
    public enum MediaPlayerType {
        IJK,
        ANDROID
    }

    private String tag = "VideoPlayer";

    // all possible internal states
    private static final int STATE_ERROR = -1;
    /**
     * isInPlaybackState rejects IDLE, PREPARING and ERROR, so only PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED allow calls such as getDuration, seekTo or getCurrentPosition on the
     * player.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    // the player's current state
    private int playState = STATE_IDLE;
    // the state that a method caller intends to reach
    private int targetState = STATE_IDLE;
    /**
     * Wraps surfaceTexture for the player; created once in openVideo and released only in
     * releaseSurface, so it outlives player resets and retries.
     */
    private Surface surface = null;
    /**
     * Texture taken from the TextureView; while it is null openVideo returns early, and keeping it
     * lets a re-attached view be given the same texture.
     */
    private SurfaceTexture surfaceTexture = null;

    private TextureView textureView = null;
    private MediaPlayerType playerType;
    //AbstractMediaPlayer holds either an AndroidMediaPlayer or an IjkMediaPlayer
    private AbstractMediaPlayer mediaPlayer = null;

    // recording the seek position while preparing
    private int seekPositionPending;

    /**
     * Client callbacks, each invoked by the matching inner handler below after that handler has
     * updated this view's own state.
     */
    private PrepareListener preparedListener;
    private ReadyListener completionListener;
    private LayoutChangeListener videoSizeListener;
    private ErrorListener errorListener;
    private StopListener seekCompleteListener;
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    private InfoListener infoListener;

    /**
     * Passed to ScaleMatrixHelper.getTransform each time applyVideoTransform runs.
     */
    private VideoScaleType scaleType = VideoScaleType.FIT_CENTER;
    /**
     * Copied into every new player in openVideo; setABRepeating clears it so the player does not
     * loop on its own.
     */
    private boolean looping = true;

    /**
     * Starts true, so playback is silent until setMute(false); start() applies it through
     * updateVolume.
     */
    private boolean muted = true;
    private boolean muteKeepsFocus = false;

    /**
     * Gates the message posted by updateKeepScreenOn; when false that method always posts 0.
     */
    private boolean keepScreenOn = true;

    /**
     * Read in openVideo, onPrepared, the seek-complete handler and the timer's onFinish; once set
     * by setABRepeating, nothing here sets it back to false.
     */
    private volatile boolean abRepeatEnabled = false;
    /**
     * Range bounds in milliseconds; createABRepeatTimer clamps the end to the media duration.
     */
    private int abRepeatStart = 0;
    private int abRepeatEnd = 0;

    /**
     * Position captured when the texture is destroyed and reset to 0 when a texture becomes
     * available again.
     */
    private int savedPosition = 0;

    private String videoPath;

    // Region of this View in its own coordinates.
    private Rect viewRect = new Rect();

    //Region of the video in this View's coordinates.
    private Rect videoDisplayRect = new Rect();

    /**
     * Float copies are needed because Matrix.mapRect only maps RectF values.
     */
    private RectF viewRectF = new RectF();
    private RectF videoDisplayRectF = new RectF();

    /**
     * At most one timer is kept; createABRepeatTimer and stopPlayback cancel the previous one.
     */
    CountDownTimer abRepeatTimer;

    /**
     * Reset to 0 for each new player and updated by bufferingUpdateHandler.
     */
    private int bufferPercentage;
    /**
     * Dimensions reported by the player; 0 means unknown and blocks both the transform and frame
     * capture.
     */
    private int videoWidth;
    private int videoHeight;
    //重试次数
    int retryCount = 0;
    /**
     * 视频旋转角度
     */
    private int rotation = 0;

    /**
     * The TextureView is not created here; it is added lazily when a path is set or a video
     * opened.
     */
    public DPVideoPlayer(Context context) {
        super(context);
        init();
    }

    /**
     * playerType defaults to IJK unless setMediaPlayerType changes it before openVideo runs.
     */
    private void init() {
        videoWidth = 0;
        videoHeight = 0;
        playState = STATE_IDLE;
        targetState = STATE_IDLE;
        playerType = MediaPlayerType.IJK;
    }

    /**
     * Adding the view leads to onSurfaceTextureAvailable on surfaceHandler, which calls openVideo;
     * repeated calls do nothing while a view exists.
     */
    private void ensureTextureView() {
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(surfaceHandler);

            addView(textureView);
        }
    }

    /**
     * Re-reads the size from a live player so the new scale applies at once; with no player or a
     * zero dimension only the stored type changes, used by the next applyVideoTransform.
     */
    public void setVideoScaleType(VideoScaleType scaleTypeP) {
        scaleType = scaleTypeP;

        if (mediaPlayer != null) {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                applyVideoTransform(videoWidth, videoHeight);

                if (surfaceTexture != null) {
                    // The buffer is sized to the decoded video, while its on-screen size comes
                    // from the TextureView matrix.
                    surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
                }
            }
        }
    }

    /**
     * Releases the surface even for a null path. For a non-null path, openVideo creates a fresh
     * TextureView but returns early because the texture was just cleared; the real open happens
     * when that view reports its texture available.
     */
    public void setVideoPath(String mVideoPath) {
        // first release the old surface
        releaseSurface();
        if (mVideoPath != null) {
            videoPath = mVideoPath;
            // A pending seek of 0 means onPrepared seeks to the start unless seekTo is called
            // first; retries restart for the new path.
            seekPositionPending = 0;
            retryCount = 0;

            openVideo();

            requestLayout();
            invalidate();
        }
    }

    /**
     * Unlike resetPlayer, this stops before releasing and cancels the A-B timer, but keeps the
     * TextureView and surface, so prepare() can reopen the same path.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            targetState = STATE_IDLE;
            // Focus is keyed by this view's hash code, the same key used when it was requested.
            AudioFocusManager.getInstance().abandonFocus(this.hashCode());
        }

        // When a player was stopped both states are now IDLE, so this posts 0 and clears
        // keep-screen-on.
        updateKeepScreenOn();

        if (abRepeatTimer != null) {
            abRepeatTimer.cancel();
            abRepeatTimer = null;
        }
    }

    // Creates a new media player for the current path once the surface texture is available,
    // and retries a few times when the player is in an illegal state.
    private void openVideo() {
        // Covers prepare() after the view was removed; without both a path and a texture this is a
        // no-op and onSurfaceTextureAvailable tries again later.
        ensureTextureView();
        if (videoPath == null || surfaceTexture == null) {
            return;
        }

        // Create a Surface object
        if (surface == null) {
            // The existing Surface is reused across retries and new players as long as the texture
            // is unchanged.
            surface = new Surface(surfaceTexture);
        }

        // Release the MediaPlayer component
        resetPlayer(false);

        try {
            // When the host application's package name equals a fixed value the Android player is
            // always used, and playerType is overwritten to ANDROID.
            if (getContext().getPackageName().equals("com.sankuai.meituan")) {
                mediaPlayer = new AndroidMediaPlayer();
                playerType = MediaPlayerType.ANDROID;
            } else {
                if (playerType == MediaPlayerType.IJK) {
                    mediaPlayer = new IjkMediaPlayer();
                } else {
                    mediaPlayer = new AndroidMediaPlayer();
                }

            }
            // With A-B enabled, startABRepeat sets looping off and calls seekTo(abRepeatStart);
            // since the player is not prepared yet, that seek is only stored as pending and
            // replayed in onPrepared.
            mediaPlayer.setLooping(looping);
            if (abRepeatEnabled) {
                startABRepeat();
            }

            // Handlers are attached before setDataSource and prepareAsync so no early callback is
            // lost.
            mediaPlayer.setOnPreparedListener(preparedHandler);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedHandler);
            mediaPlayer.setOnCompletionListener(completionHandler);
            mediaPlayer.setOnErrorListener(errorHandler);
            mediaPlayer.setOnInfoListener(infoHandler);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateHandler);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteHandler);
            bufferPercentage = 0;
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; completion arrives in preparedHandler, which moves playState to
            // PREPARED.
            mediaPlayer.prepareAsync();
            // From this point on, playState is STATE_PREPARING
            playState = STATE_PREPARING;
        } catch (IOException ex) {
            // IO and argument failures are final: both states become ERROR and errorHandler is
            // called directly, which forwards to the client's ErrorListener.
            VideoLogger.w(tag, "Unable to open content: " + videoPath, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            VideoLogger.w(tag, "Unable to open content: " + videoPath, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException ex) {
            VideoLogger.w(tag, "Unable to open content: " + videoPath, ex);
            // Illegal-state failures are retried after 300 ms: retryCount goes 0→1, then 1→2, and
            // a third failure reports the error, so a path gets at most three attempts. Each retry
            // runs resetPlayer first, discarding the half-built player.
            if (retryCount < 2) {
                retryCount++;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openVideo();
                    }
                }, 300);
            } else {
                VideoLogger.w(tag, "Unable to open content: " + videoPath, ex);
                playState = STATE_ERROR;
                targetState = STATE_ERROR;
                errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Skips while either dimension is unknown. Any nonzero rotation, 180 included, swaps width and
     * height before fitting, so a 1920x1080 video with rotation 90 is fitted as 1080x1920.
     */
    private void applyVideoTransform(int videoWidthP, int videoHeightP) {
        if (videoWidthP == 0 || videoHeightP == 0) {
            return;
        }

        final Size vSize = new Size(getWidth(), getHeight());
        final Size imgSize;

        if (rotation != 0) {
            imgSize = new Size(videoHeightP, videoWidthP);
        } else {
            imgSize = new Size(videoWidthP, videoHeightP);
        }

        final ScaleMatrixHelper smh = new ScaleMatrixHelper(vSize, imgSize);
        final Matrix m = smh.getTransform(scaleType);
        if (m != null) {

            if (rotation != 0) {
                // Both steps are pre-concatenated, so they act on the content before the fit
                // matrix: a scale of width/height horizontally and height/width vertically about
                // the centre, then the rotation. For a 1000x2000 view the factors are 0.5 and 2.
                m.preScale((float) getWidth() / getHeight(), (float) getHeight() / getWidth(),
                        getWidth() / 2, getHeight() / 2);
                m.preRotate(rotation, getWidth() / 2, getHeight() / 2);
            }

            textureView.setTransform(m);

            // Mapping the full view rect through the same matrix gives where the video lands in
            // view coordinates; it is updated only when a matrix was produced.
            viewRect.set(0, 0, getWidth(), getHeight());
            viewRectF.set(viewRect);
            m.mapRect(videoDisplayRectF, viewRectF);
            videoDisplayRectF.round(videoDisplayRect);
        }
    }

    public void setOnSeekCompleteListener(StopListener onSeekCompleteListenerP) {
        seekCompleteListener = onSeekCompleteListenerP;
    }

    public void setOnPreparedListener(PrepareListener onPreparedListenerP) {
        preparedListener = onPreparedListenerP;
    }

    public void setOnCompletionListener(ReadyListener onCompletionListenerP) {
        completionListener = onCompletionListenerP;
    }

    public void setOnErrorListener(ErrorListener OnErrorListenerP) {
        errorListener = OnErrorListenerP;
    }

    public void setOnVideoSizeChangedListener(LayoutChangeListener onVideoSizeChangedListenerP) {
        videoSizeListener = onVideoSizeChangedListenerP;
    }

    /**
     * Receives every TextureView event after this class's own handling of it.
     */
    public void setOnSurfaceTextureListener(TextureView.SurfaceTextureListener onSurfaceTextureListenerP) {
        surfaceTextureListener = onSurfaceTextureListenerP;
    }

    public void setOnInfoListener(InfoListener onInfoListener) {
        this.infoListener = onInfoListener;
    }

    /**
     * Only meaningful between texture destruction and the next texture, because availability
     * resets it to 0.
     */
    public int getSavedPositionWhenSurfaceDestroy() {
        return savedPosition;
    }

    //reset 播放器为空闲状态，AB设置不变
    private void resetPlayer(boolean resetTargetState) {
        // Reset precedes release. Passing false keeps targetState so a pending play request
        // survives the reopen in openVideo; keep-screen-on and focus are updated even without a
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            if (resetTargetState) {
                targetState = STATE_IDLE;
            }
        }
        updateKeepScreenOn();
        AudioFocusManager.getInstance().abandonFocus(this.hashCode());
    }

    /**
     * With a view present only the field is cleared; removing the view then makes
     * onSurfaceTextureDestroyed return true, so the TextureView releases the texture itself. A
     * texture without a view is released here.
     */
    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (textureView != null) {
            surfaceTexture = null;
            removeView(textureView);
            textureView = null;
        } else if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Releases the player first, clearing targetState, then the surface and view.
     */
    public void releaseAll() {
        resetPlayer(true);
        releaseSurface();
    }

    /**
     * Before preparation only targetState is recorded, and onPrepared calls start again;
     * updateVolume runs first so mute and focus apply.
     */
    public void start() {
        updateVolume();
        if (isInPlaybackState()) {
            mediaPlayer.start();
            playState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;

        updateKeepScreenOn();
    }

    /**
     * targetState becomes PAUSED even when nothing is playing, which cancels a start requested
     * before preparation.
     */
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;

        updateKeepScreenOn();
    }

    /**
     * Reopens only outside playback states; without a texture the open waits for
     * onSurfaceTextureAvailable.
     */
    public void prepare() {
        if (!isInPlaybackState()) {
            openVideo();
        }
    }

    /**
     * -1 means no duration is available because the player is not prepared.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }

        return -1;
    }

    public int getCurrentPosition() {
        return getPositionOrSaved(false);
    }

    /**
     * With the flag set and no player or surface, returns the position saved at texture
     * destruction; otherwise 0 outside playback. The destroy handler passes false, so it stores
     * the live position or 0.
     */
    public int getPositionOrSaved(boolean getSavedPosLogic) {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        } else if (getSavedPosLogic && mediaPlayer == null && surface == null) {
            return savedPosition;
        }
        return 0;
    }

    /**
     * Outside playback only the latest call is kept for onPrepared; -1 marks that no seek is
     * pending, which onPrepared skips.
     */
    public void seekTo(int mSeekMsec) {
        if (isInPlaybackState()) {
            VideoLogger.d(tag, "seek to " + mSeekMsec);
            mediaPlayer.seekTo(mSeekMsec);
            seekPositionPending = -1;
        } else {
            seekPositionPending = mSeekMsec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    /**
     * Needs a player and a state past PREPARING that is not ERROR.
     */
    public boolean isInPlaybackState() {
        return (mediaPlayer != null && playState != STATE_ERROR && playState != STATE_IDLE && playState != STATE_PREPARING);
    }

    /**
     * Stored for future players and applied to the current one.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Mute Video.
     *
     * @param mute true for mute, false for unmute
     */
    public void setMute(boolean mute) {
        setMute(mute, false);
    }

    /**
     * Mute Video.
     *
     * @param mute      true for mute, false for unmute
     * @param keepFocus stored as the keep-focus flag for mute mode
     */
    public void setMute(boolean mute, boolean keepFocus) {
        // Both flags are stored even without a player; start() applies them later through
        // updateVolume.
        muted = mute;
        muteKeepsFocus = keepFocus;
        updateVolume();
    }

    /**
     * Any exception from the player or focus manager is printed and swallowed.
     */
    private void updateVolume() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            if (muted) {
                mediaPlayer.setVolume(0, 0);
                // Muting also gives up audio focus unless the keep-focus flag is set. Focus is keyed by this view's hash code.
                if (!muteKeepsFocus) {
                    AudioFocusManager.getInstance().abandonFocus(this.hashCode());
                }
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f);
                AudioFocusManager.getInstance().requestFocus(this.getContext(), this.hashCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects a negative start or an empty or reversed range, e.g. (5000, 5000). Looping is turned
     * off so the timer alone controls repetition.
     */
    public void setABRepeating(int start, int end) {
        if (start < 0 || start >= end) {
            VideoLogger.w(tag, "Invalid setABRepeating parameters!");
            return;
        }
        abRepeatEnabled = true;
        looping = false;
        abRepeatStart = start;
        abRepeatEnd = end;

        if (mediaPlayer != null) {
            startABRepeat();
        }
    }

    /**
     * Seeks to the start; during playback the seek-complete handler then builds the timer,
     * otherwise the seek waits for onPrepared.
     */
    private void startABRepeat() {
        mediaPlayer.setLooping(false);
        seekTo(abRepeatStart);
    }

    // A repeating video is a timer, and the cycle is the duration of the repeating time
    private CountDownTimer createABRepeatTimer() {

        // Cancelling first keeps only one timer running.
        if (abRepeatTimer != null) {
            abRepeatTimer.cancel();
            abRepeatTimer = null;
        }
        // Clamps the end to the duration, e.g. an end of 90000 with a 60000 ms video becomes
        // 60000.
        abRepeatEnd = abRepeatEnd > mediaPlayer.getDuration() ? (int) mediaPlayer.getDuration() : abRepeatEnd;
        // Counts down from the current position, e.g. position 10000 and end 20000 give a 10000 ms
        // timer ticking every 100 ms.
        int repeatDuration = abRepeatEnd - getCurrentPosition();
        VideoLogger.d(tag, "generateABRepeatingCountDownTimer:  repeatDuration=" + repeatDuration + " getCurrentPosition()=" + getCurrentPosition());
        abRepeatTimer = new CountDownTimer(repeatDuration, 100) {
            @Override
            public void onTick(long l) {
                // Stops if the player is gone; when the end is reached early, cancel suppresses
                // the normal finish, so onFinish is called by hand.
                if (mediaPlayer == null) {
                    VideoLogger.d(tag, "mediaplayer has been destoryed, cancel countdown timer");
                    this.cancel();
                } else if (mediaPlayer.getCurrentPosition() >= abRepeatEnd) {
                    this.cancel();
                    this.onFinish();
                }
            }

            @Override
            public void onFinish() {
                // Seeking back to the start triggers the seek-complete handler, which builds the
                // next timer and closes the loop.
                if (abRepeatEnabled) {
                    seekTo(abRepeatStart);
                }
            }
        };

        return abRepeatTimer;
    }

    /**
     * Returns null without an available texture or known size; out is reused only if it already
     * matches the video size, otherwise a new RGB_565 bitmap of the video's dimensions is made.
     */
    public Bitmap captureFrame(Bitmap out) {
        if (textureView == null || !textureView.isAvailable() || videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }

        if (out == null
                || out.getWidth() != videoWidth
                || out.getHeight() != videoHeight) {
            out = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
        }
        return out == null ?
                textureView.getBitmap(videoWidth, videoHeight)
                :
                textureView.getBitmap(out);
    }

    /**
     * Bound to the looper of the thread that creates this view, so setKeepScreenOn runs on that
     * thread; any nonzero message turns it on.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setKeepScreenOn(msg.what != 0);
        }
    };

    /**
     * Posts 1 when playing or when play was requested, e.g. during preparation after start().
     */
    private void updateKeepScreenOn() {
        messageHandler.sendEmptyMessage(keepScreenOn && (playState == STATE_PLAYING || targetState == STATE_PLAYING) ? 1 : 0);
    }

    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedHandler = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Logs the previous dimensions, since the fields are refreshed only after this line.
            VideoLogger.d(tag, "onVideoSizeChanged " + String.format("mVideoWidth=%d,mVideoHeight=%d", videoWidth, videoHeight));
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            if (videoWidth != 0 && videoHeight != 0) {
                applyVideoTransform(videoWidth, videoHeight);

                if (surfaceTexture != null) {
                    surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
                }
            }

            if (videoSizeListener != null) {
                // The client gets the callback's own values, not the ones just read from the
                // player.
                videoSizeListener.onLayoutChanged(width, height, sarNum, sarDen);
            }
        }
    };

    IMediaPlayer.OnPreparedListener preparedHandler = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            int position;
            // PREPARED is set first so the seekTo and start calls below act on the player instead
            // of being deferred.
            playState = STATE_PREPARED;
            VideoLogger.d(tag, "onPrepared");
            retryCount = 0;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // A pending value of 0 or more is replayed; seekTo then marks it -1.
            position = seekPositionPending;
            if (position >= 0) {
                seekTo(position);
            }
            if (abRepeatEnabled) {
                // The timer counts from the position reached so far toward abRepeatEnd.
                createABRepeatTimer().start();
            }

            if (videoWidth != 0 && videoHeight != 0) {
                if (targetState == STATE_PLAYING) {
                    // Honours a start() issued before preparation finished.
                    start();
                } else if (!isPlaying() && position == 0) {
                    getCurrentPosition();
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionHandler = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            VideoLogger.d(tag, "onCompletion");
            // Both states become COMPLETED; with A-B enabled the seek-complete handler restarts
            // playback.
            playState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;

            if (completionListener != null) {
                completionListener.onReady();
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoHandler = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            if (infoListener != null) {
                infoListener.onInfo(arg1, arg2);
            }
            if (arg1 == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                // Stored only; it takes effect on the next applyVideoTransform, such as on a size
                // or texture change.
                rotation = arg2;
            }
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener errorHandler = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            VideoLogger.d(tag, "Error: " + what + "," + extra);
            // Both states become ERROR, so isInPlaybackState is false until the video is reopened.
            playState = STATE_ERROR;
            targetState = STATE_ERROR;

            if (errorListener != null && errorListener.onError(what, extra)) {
                return true;
            }

            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateHandler = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Kept as reported; getBufferPercentage returns it only while a player exists.
            bufferPercentage = percent;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteHandler = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            VideoLogger.d(tag, "onSeekComplete，" + " getCurrentPosition()=" + getCurrentPosition());
            if (seekCompleteListener != null) {
                seekCompleteListener.onStopped();
            }
            // After a seek in A-B mode, playback is restarted if it had completed, then a new
            // timer covers the rest of the range, e.g. start 2000 and end 8000 give 6000 ms.
            if (abRepeatEnabled) {
                if (playState == STATE_PLAYBACK_COMPLETED && !isPlaying()) {
                    VideoLogger.d(tag, "start");
                    start();
                }
                createABRepeatTimer().start();
            }
        }
    };

    TextureView.SurfaceTextureListener surfaceHandler = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            VideoLogger.d(tag, "onSurfaceTextureSizeChanged width=" + width + " height=" + height);

            // Reapplies the matrix for the new view size using the known video size.
            applyVideoTransform(videoWidth, videoHeight);
            if (surfaceTextureListener != null) {
                surfaceTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            VideoLogger.d(tag, "onSurfaceTextureAvailable width=" + width + " height=" + height);
            // A new texture ends the saved-position window.
            savedPosition = 0;

            // The first texture is kept; later, the kept texture is set back on the view so the
            // existing Surface and player keep drawing to it.
            if (DPVideoPlayer.this.surfaceTexture == null) {
                DPVideoPlayer.this.surfaceTexture = surfaceTexture;
                if (videoWidth != 0 && videoHeight != 0) {
                    DPVideoPlayer.this.surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
                }
            } else {
                textureView.setSurfaceTexture(DPVideoPlayer.this.surfaceTexture);
            }
            applyVideoTransform(videoWidth, videoHeight);

            // Open video when the surface texture is ready.
            if (!isInPlaybackState()) {
                openVideo();
            }

            if (surfaceTextureListener != null) {
                surfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            VideoLogger.d(tag, "onSurfaceTextureDestroyed");

            // Stores the live position or 0, read back through getSavedPositionWhenSurfaceDestroy.
            savedPosition = getPositionOrSaved(false);
            if (surfaceTextureListener != null) {
                surfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
            }
            // Returns false while the texture is kept, so the TextureView does not release it;
            // returns true after releaseSurface cleared the field.
            return DPVideoPlayer.this.surfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            if (surfaceTextureListener != null) {
                surfaceTextureListener.onSurfaceTextureUpdated(surfaceTexture);
            }
        }
    };

    /**
     * Returns the internal instance, which later transforms overwrite in place.
     */
    public Rect getVideoDisplayRect() {
        return videoDisplayRect;
    }

    /**
     * Applies from the next openVideo and can be overridden there.
     */
    public void setMediaPlayerType(MediaPlayerType mediaPlayerType) {
        playerType = mediaPlayerType;
    }

    /**
     * Returns 0 without a player or when its media info has no metadata.
     */
    public long getBitRate() {
        if (mediaPlayer != null && mediaPlayer.getMediaInfo().mMeta != null) {
            return mediaPlayer.getMediaInfo().mMeta.mBitrate;
        }

        return 0;
    }

    public MediaPlayerType getCurrentMediaPlayerType() {
        return playerType;
    }

    public int getRotateDegree() {
        return rotation;
    }
}
