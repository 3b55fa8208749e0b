/*
 * Wraps a DPVideoPlayer in a frame layout, with a preview image and a loading overlay stacked
 * above it, and drives network or local video through a load-state machine. setVideo plays a local
 * path at once. For a network URL it first submits a persistent request to RequestManager, and if
 * that fails, shouldDownload chooses between submitting a download request and waiting for a
 * click. Both requests report through one ImageRequestListener, which tells them apart by
 * reference; on success it hands the local file path to the player, which then starts or waits as
 * shouldAutoPlay decides. setLoadState maps most state changes to the overlay and to what a click
 * does, while window attach/detach and a ViewLifecycle listener pause, resume or reset playback.
 * Time spent playing is measured and reported through the static requestService.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.dataservice.mapi.MapiRequests;
import com.dianping.dataservice.mapi.MapiService;
import com.dianping.imagemanager.core.DataRequireState;
import com.dianping.imagemanager.core.PreviewListener;
import com.dianping.imagemanager.core.request.ImageRequest;
import com.dianping.imagemanager.core.request.ImageDownloadRequest.ImageRequestBuilder;
import com.dianping.imagemanager.core.request.ImageRequestListener;
import com.dianping.imagemanager.core.request.ImageResult;
import com.dianping.imagemanager.core.request.RequestManager;
import com.dianping.imagemanager.core.lifecycle.ImageLoaderFactory;
import com.dianping.imagemanager.core.lifecycle.ImageViewAttachListener;
import com.dianping.imagemanager.core.lifecycle.ViewLifecycle;
import com.dianping.imagemanager.config.ImageEnvironment;
import com.dianping.imagemanager.core.NetworkUtils;
import com.dianping.imagemanager.video.LegacyVideoScaleType;
import com.dianping.imagemanager.video.ui.VideoLoadingView;
import com.dianping.util.Logger;
import com.dianping.videoview.listener.ErrorListener;
import com.dianping.videoview.listener.InfoListener;
import com.dianping.videoview.listener.PrepareListener;
import com.dianping.videoview.listener.ReadyListener;
import com.dianping.videoview.widget.layout.VideoScaleType;
import com.dianping.videoview.widget.video.DPVideoPlayer;
import com.dianping.videoview.widget.video.ui.VideoPreviewImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了DPVideoPlayer，提供线上播放视频功能 同时提供Loading状态UI 支持播放预览图像
 * 支持DownloadStrategy 多种下载和播放策略 支持ViewLifeCycle 根据页面生命周期管理播放和Release资源
 */
public class DPNetworkVideoView extends FrameLayout implements
        View.OnClickListener, ReadyListener, InfoListener, PrepareListener {

    //播放策略的定义
    public enum DownloadStrategy {
        /**
         * Each constant's code equals its ordinal. The XML attribute in the constructor is read as
         * an ordinal into values(), so reordering constants changes what layout files select.
         * TRIGGER_PROGRAMMATICALLY neither downloads nor autoplays until startPlayback sets
         * triggered.
         */
        DOWNLOAD_IMEDIATELY_AND_AUTOPLAY(0),
        DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY(1),
        DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK(2),
        DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY(3),
        DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK(4),
        TRIGGER_PROGRAMMATICALLY(5); //调用startPlayback方法后开始播放
        int code;

        private DownloadStrategy(int code) {
            this.code = code;
        }
    }

    //缓存时间的定义
    public enum CacheDuration {
        /**
         * DAILY is 24*60*60*1000 = 86,400,000 ms and HALF_MONTH is 15 times that, 1,296,000,000
         * ms. Both are computed in int arithmetic, which still stays below Integer.MAX_VALUE
         * before widening to long. Only HALF_MONTH is used by the requests built in this class.
         */
        DAILY(24 * 60 * 60 * 1000), HALF_MONTH(15 * 24 * 60 * 60 * 1000), PERMANENT(
                1471228928L); // 缓存时间以毫秒为单位

        private long duration;

        private CacheDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }
    }

    //视频加载状态的定义
    public static enum LoadState {
        /**
         * Typical network path: IDLE, REQUEST_CACHE, then SUCCEED followed by PLAYING or
         * WAIT_FOR_PLAY. On a miss the path goes to LOADING or WAIT_FOR_DOWNLOAD instead, and a
         * failed download ends in FAILED. EMPTY comes from startDownload with no URL.
         * DETACHED_FROM_WINDOW marks a view taken off screen so onAttachedToWindow knows to
         * restore it.
         */
        IDLE,
        EMPTY,
        WAIT_FOR_DOWNLOAD,
        REQUEST_CACHE,
        LOADING,
        SUCCEED,
        FAILED,
        WAIT_FOR_PLAY,
        PLAYING,
        DETACHED_FROM_WINDOW,

    }

    //视频开始播放的回调
    public interface PlayStartListener {
        /**
         * Invoked from setLoadState each time the state becomes PLAYING, so it can fire more than
         * once for the same url, for example when startPlayback resumes after a reset.
         */
        void onPlayStart(String url);
    }

    //调用MApi统计视频播放次数
    public static MapiService requestService;

    //各种监听接口和对象
    protected PrepareListener preparedListener;
    /**
     * Receives the end-of-media callback only when looping is false; with looping on, onReady
     * rewinds the video instead.
     */
    protected ReadyListener completionListener; //播放完成回调
    /**
     * Handle of the download submitted by startDownload; the listener callbacks compare incoming
     * requests against this and cacheRequest by reference to tell which phase reported.
     */
    private ImageRequest loadingRequest;
    /**
     * Handle of the persistent request from requestFromCache, cleared after its error or after any
     * success so later reference comparisons no longer match it.
     */
    private ImageRequest cacheRequest;
    private PlayStartListener playStartListener;
    private ImageViewAttachListener attachListener;
    /**
     * Every callback is forwarded to a protected method, so a subclass can change the handling
     * without replacing the listener; the same instance is passed to both submit and cancel.
     */
    private ImageRequestListener requestListener = new ImageRequestListener() {
        @Override
        public void onStart(ImageRequest imageRequest) {
            onCacheRequestStart(imageRequest);
        }

        @Override
        public void onProgress(ImageRequest imageRequest, int loaded, int total) {
            onDownloadProgress(imageRequest, loaded, total);
        }

        @Override
        public void onError(ImageRequest imageRequest, ImageResult result) {
            onRequestError(imageRequest, result);
        }

        @Override
        public void onSuccess(ImageRequest imageRequest, ImageResult result) {
            onRequestSuccess(imageRequest, result);
        }
    };
    /**
     * Keeps the overlay in step with the player's surface: a new surface while PLAYING restarts
     * the player, and a destroyed one brings the preview image back over the texture.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                              int width, int height) {
            if (loadState == LoadState.PLAYING) {
                videoPlayer.start();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (previewImageView != null)
                previewImageView.setVisibility(VISIBLE);
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                                int width, int height) {

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
    //页面生命周期
    ViewLifecycle viewLifecycle;
    //播放状态变量
    protected LoadState loadState = LoadState.IDLE;
    //播放数据变量
    private String videoId;
    /**
     * Optional tag sent with play-duration reports; only setVideoInfo sets it.
     */
    private String source;
    //播放策略
    private DownloadStrategy strategy = DownloadStrategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY;
    /**
     * Null means no video; setVideo turns an empty string into null before storing it.
     */
    private String videoUrl = null;
    private String previewUrl = null;
    /**
     * setLoadState rewrites this on most state changes, so a value set by setOnClickListener lasts
     * only until the next such change, and entering PLAYING restores 3.
     */
    private int clickMode = 0; //0 加载中 1 开始下载 2 开始播放 3 外部点击回调
    private View.OnClickListener loadingClickListener = null; //处于loading态时的点击回调
    private View.OnClickListener clickListener = null; //播放中的点击回调

    //UI相关变量
    DPVideoPlayer videoPlayer = null;
    /**
     * Top-most child, drawn over the preview and the player; its setState is called only from
     * setLoadState.
     */
    private VideoLoadingView loadingView = null;
    VideoPreviewImageView previewImageView = null;
    /**
     * Resource id from the watermark attribute, 0 when absent; it is applied once in initViews,
     * and later changes go through setWatermark.
     */
    private int watermarkResId = 0;
    private VideoScaleType videoScaleType = VideoScaleType.FIT_X;
    //行为类变量
    private volatile boolean triggered = false; //调用startPlayback()之后的状态
    /**
     * The video is ready for playback
     */
    protected boolean completed = false;
    /**
     * Becomes true on rendering-start info and is cleared by resetState; startPlayback uses it to
     * begin timing at once when frames have already rendered.
     */
    protected boolean renderStarted = false;
    /**
     * Wall-clock millis when the timed span began, or -1 when nothing is being timed;
     * reportPlayDuration turns it into whole seconds and clears it.
     */
    private long playStartTime = -1;// 用于统计用户播放行为
    /**
     * Handled in onReady rather than by the player, whose own looping is switched off in
     * initViews.
     */
    private boolean looping = true;
    private boolean mute = true;

    public DPNetworkVideoView(Context context) {
        this(context, null);
    }

    /**
     * Reads the layout attributes before initViews, because initViews copies videoScaleType,
     * watermarkResId and mute into the child views. The one-argument constructor passes null
     * attrs, so every default here applies.
     */
    public DPNetworkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DPNetworkVideoView, 0, 0);
        if (a != null) {
            int scaleTypeValue = a.getInt(
                    R.styleable.DPNetworkVideoView_videoScaleType,
                    VideoScaleType.FIT_X.ordinal());
            // The integer attributes are ordinals into values(); a value outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            videoScaleType = VideoScaleType.values()[scaleTypeValue];
            int stratey = a.getInt(R.styleable.DPNetworkVideoView_stratege,
                    DownloadStrategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY.ordinal());
            strategy = DownloadStrategy.values()[stratey];

            watermarkResId = a.getResourceId(
                    R.styleable.DPNetworkVideoView_watermark, 0);

            looping = a.getBoolean(R.styleable.DPNetworkVideoView_isLooping, true);
            mute = a.getBoolean(R.styleable.DPNetworkVideoView_isMute, true);

            a.recycle();
        }

        // A color is set only when no background came from XML or a style, so a caller-supplied
        // background is kept.
        if (getBackground() == null) {
            setBackgroundColor(0xfff0f0f0);
        }

        initViews();
    }

    /**
     * Builds the three children and hooks the player's callbacks to this view. ImageEnvironment is
     * initialised before the preview image view is created.
     */
    private void initViews() {
        ImageEnvironment.getInstance().init(getContext());

        videoPlayer = new DPVideoPlayer(getContext());
        videoPlayer.setVideoScaleType(videoScaleType);
        videoPlayer.setOnInfoListener(this);
        videoPlayer.setOnPreparedListener(this);
        videoPlayer.setOnCompletionListener(this);
        videoPlayer.setOnSurfaceTextureListener(surfaceTextureListener);
        // The player never loops by itself; onReady seeks back to 0 when looping is set.
        videoPlayer.setLooping(false);
        videoPlayer.setMute(mute);

        loadingView = new VideoLoadingView(getContext());
        loadingView.setWatermark(watermarkResId);

        previewImageView = new VideoPreviewImageView(getContext());
        previewImageView.setColors(android.R.color.transparent,
                android.R.color.transparent, android.R.color.transparent);
        previewImageView.setFallbackColor(android.R.color.transparent);
        previewImageView.setVideoScaleType(videoScaleType);

        // Loading indicator visibility follows the preview image: hidden while it loads or after
        // it fails, shown once a bitmap arrives.
        previewImageView.setPreviewListener(new PreviewListener() {
            @Override
            public void onLoadStart() {
                loadingView.setLoadingVisible(false);
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                loadingView.setLoadingVisible(true);
            }

            @Override
            public void onLoadFailed() {
                loadingView.setLoadingVisible(false);
            }
        });


        // The order of adding sets stacking: player at the bottom, preview above it, loading view
        // on top, each filling the frame.
        addView(videoPlayer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(previewImageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Goes to the superclass because this class's setOnClickListener override only stores a
        // listener for clickMode 3; onClick then routes each click by clickMode.
        super.setOnClickListener(this);

        // When ImageLoaderFactory gives no lifecycle, no lifecycle callbacks are registered and
        // only window attach/detach manage playback.
        if (viewLifecycle == null) {
            viewLifecycle = ImageLoaderFactory.create(getContext());
        }

        if (viewLifecycle != null) {
            if (attachListener == null) {
                attachListener = new ImageViewAttachListener() {
                    @Override
                    public void onShow() {
                        // Resumes only a video that was PLAYING when hidden; timing restarts here
                        // after onHide passed the previous span to reportPlayDuration.
                        if (loadState == LoadState.PLAYING) {
                            playStartTime = System.currentTimeMillis();
                            videoPlayer.prepare();
                            videoPlayer.start();
                        }
                    }

                    @Override
                    public void onHide() {
                        // Reporting comes first so the span ends at the moment of hiding. The
                        // player is stopped but loadState stays PLAYING, which is what onShow
                        // checks before resuming.
                        reportPlayDuration();
                        // 重置时间
                        if (loadState == LoadState.PLAYING) {
                            videoPlayer.stopPlayback();
                            previewImageView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onDestroy() {
                        // Resets state, then unregisters this listener so the lifecycle keeps no
                        // reference to it after destroy.
                        resetState();
                        viewLifecycle.unregister(this);
                    }
                };
            }
            viewLifecycle.register(attachListener);
        }
    }

    public void setVideo(String url, String previewUrl) {
        setVideo(url,previewUrl,null);
    }

    /**
     * Loads a new video and preview, and drops any request or playback from the previous one
     * through resetState. Passing null or an empty URL when no video is set returns without doing
     * anything; passing it over an existing video clears that video and hides the player. For a
     * local file path the network requests are skipped: the state goes to SUCCEED, the path goes
     * to the player, and autoPlayOrWait picks PLAYING or WAIT_FOR_PLAY.
     */
    public void setVideo(String url, String previewUrl, String videoId) {
        if (url != null && url.length() == 0) {
            url = null;
        }
        if (url == null && videoUrl == null) {
            return;
        }
        Logger.log("DPNetworkVideoView", "view:" + hashCode() + " setVideo:" + url);
        resetState();
        // resetState can leave WAIT_FOR_DOWNLOAD or WAIT_FOR_PLAY behind; forcing IDLE shows the
        // preview again and resets the overlay before the new URL is handled.
        setLoadState(LoadState.IDLE);

        this.previewUrl = previewUrl;
        this.videoUrl = url;
        this.videoId = videoId;
        previewImageView.setImageUrl(previewUrl);
        playStartTime = -1;

        if (url == null) {
            videoPlayer.setVisibility(View.GONE);

        } else if (NetworkUtils.isNetworkUrl(url)) {
            videoPlayer.setVisibility(View.VISIBLE);
            requestFromCache();
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            this.setLoadState(LoadState.SUCCEED);
            videoPlayer.setVideoPath(url);
            autoPlayOrWait();
        }
    }

    /**
     * Only stores the id and source used by reportPlayDuration and loads nothing. A later setVideo
     * call overwrites videoId, with null when the two-argument form is used.
     */
    public void setVideoInfo(String videoid, String source) {
        this.videoId = videoid;
        this.source = source;
    }

    /**
     * Decides, after the persistent request fails, whether to download at once or to wait in
     * WAIT_FOR_DOWNLOAD for a click. The Wi-Fi strategies check the connection at that moment, so
     * the same view can act differently as the network changes.
     */
    private boolean shouldDownload() {
        if (strategy == DownloadStrategy.TRIGGER_PROGRAMMATICALLY) {
            return triggered;
        } else if (strategy == DownloadStrategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY) {
            return false;
        } else if (strategy == DownloadStrategy.DOWNLOAD_IMEDIATELY_AND_AUTOPLAY
                || strategy == DownloadStrategy.DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK) {
            return true;
        } else if (strategy == DownloadStrategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY
                || strategy == DownloadStrategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK) {
            return NetworkUtils.isWifi(getContext());
        } else {
            return false;
        }
    }

    /**
     * Once startPlayback has set triggered, every strategy autoplays. Trace for
     * DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK off Wi-Fi: the miss leads to
     * WAIT_FOR_DOWNLOAD. A click in mode 1 downloads without setting triggered, so success ends in
     * WAIT_FOR_PLAY, and a second click in mode 2 plays.
     */
    private boolean shouldAutoPlay() {
        return triggered
                || strategy == DownloadStrategy.DOWNLOAD_IMEDIATELY_AND_AUTOPLAY
                || strategy == DownloadStrategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY
                || strategy == DownloadStrategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY;

    }

    /**
     * Requests videoUrl with HALF_MONTH cache duration and three retries; it differs from the
     * request built in startDownload only by setPersistent(true). After this, the listener takes
     * over: success plays, and an error consults shouldDownload.
     */
    private void requestFromCache() {
        ImageRequestBuilder imageRequestBuilder = new ImageRequestBuilder(
                videoUrl);
        imageRequestBuilder
                .setCacheDuration(CacheDuration.HALF_MONTH.getDuration());
        imageRequestBuilder.setRetryCount(3);
        imageRequestBuilder.setPersistent(true);

        //指定为持续请求
        cacheRequest = imageRequestBuilder.build();

        RequestManager.getInstance().submit(cacheRequest, requestListener);
        this.setLoadState(LoadState.REQUEST_CACHE);
    }

    /**
     * Acts only from REQUEST_CACHE or WAIT_FOR_DOWNLOAD, so once LOADING is reached, repeated
     * clicks or startPlayback calls do not submit a second download. A null URL ends in EMPTY.
     */
    private void startDownload() {

        if (loadState == LoadState.REQUEST_CACHE
                || loadState == LoadState.WAIT_FOR_DOWNLOAD) {
            if (videoUrl == null) {
                setLoadState(LoadState.EMPTY);
            } else {
                if (NetworkUtils.isNetworkUrl(videoUrl)) {
                    ImageRequestBuilder imageRequestBuilder = new ImageRequestBuilder(
                            videoUrl);
                    //缓存时间以毫秒计算
                    imageRequestBuilder
                            .setCacheDuration(CacheDuration.HALF_MONTH
                                    .getDuration());
                    imageRequestBuilder.setRetryCount(3);

                    loadingRequest = imageRequestBuilder.build();
                    RequestManager.getInstance().submit(loadingRequest,
                            requestListener);
                } else { //本地路径,直接播放
                    this.setLoadState(LoadState.SUCCEED);
                    videoPlayer.setVideoPath(videoUrl);
                    autoPlayOrWait();
                }
            }
        }
    }

    /**
     * Called when either request starts. Only the download moves the state to LOADING, which
     * resets the progress and sends clicks to the loading listener.
     */
    protected void onCacheRequestStart(ImageRequest request) {
        if (request == cacheRequest) {
            setLoadState(LoadState.REQUEST_CACHE);
        } else if (request == loadingRequest) {
            setLoadState(LoadState.LOADING);
        }
    }

    /**
     * Ignores progress from the persistent request and unknown totals. Multiplying by 100L keeps
     * the product in long: 30,000,000 loaded of 60,000,000 gives 3,000,000,000 / 60,000,000 = 50,
     * where int arithmetic would overflow.
     */
    protected void onDownloadProgress(ImageRequest request, int loaded, int total) {
        if (request == loadingRequest && total > 0) {
            this.setProgress((int) (loaded * 100L / total));
        }
    }

    /**
     * A failed persistent request counts as a miss and falls through to shouldDownload.
     * startDownload still passes its guard because the state is REQUEST_CACHE at this point. A
     * failed download goes to FAILED, where a click in mode 1 retries.
     */
    protected void onRequestError(ImageRequest request, ImageResult result) {
        if (request == cacheRequest) {
            if (shouldDownload()) {
                startDownload();
            } else {
                setLoadState(LoadState.WAIT_FOR_DOWNLOAD);
            }
            cacheRequest = null;
        } else if (request == loadingRequest) {
            setLoadState(LoadState.FAILED);
            loadingRequest = null;
        }
    }

    /**
     * Does not check which request succeeded: a successful result from either hands its local file
     * to the player and clears both handles. A result whose isSuccess is false is ignored, and the
     * state stays as it was.
     */
    protected void onRequestSuccess(ImageRequest request, ImageResult result) {
        if (result != null && result.isSuccess()) {
            setLoadState(LoadState.SUCCEED);
            videoPlayer.setVideoPath(result.getLocalPath());
            autoPlayOrWait();
            loadingRequest = null;
            cacheRequest = null;
        }
    }

    /**
     * Does not replace the view's own click handler. The listener is kept for clickMode 3, which
     * PLAYING also sets, so it receives clicks during playback.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickMode = 3;
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (clickMode) {
            case 0:
                if (loadingClickListener != null) {
                    loadingClickListener.onClick(v);
                }
                break;

            case 1:
                // Assigned directly rather than through setLoadState, so startDownload's guard
                // passes even from FAILED without redrawing the overlay first.
                loadState = LoadState.WAIT_FOR_DOWNLOAD;
                startDownload();
                break;

            case 2:
                startPlayback();
                break;
            case 3:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
            default:
                break;
        }

    }

    // 放弃正在进行的缓存请求和下载请求
    private boolean discardLoading() {

        // Cancels both requests, with the listener they were submitted with, only while a URL is
        // set and the state is LOADING or REQUEST_CACHE; the handles themselves are left
        // unchanged.
        Logger.log("DPNetworkVideoView", "view:" + hashCode() + "loadState="
                + loadState + " discard url=" + videoUrl);

        if (videoUrl != null
                && (loadState == LoadState.LOADING || loadState == LoadState.REQUEST_CACHE)) {
            Logger.log("DPNetworkVideoView", "discard loading, url=" + videoUrl);
            RequestManager.getInstance().cancel(loadingRequest, requestListener);
            RequestManager.getInstance().cancel(cacheRequest, requestListener);
        }

        return true;
    }

    private void setProgress(int progress) {
        loadingView.setProgress(progress);
    }

    /**
     * Takes effect at the next decision point and does not restart a load that is already waiting
     * or running.
     */
    public void setStrategy(DownloadStrategy strategies) {
        this.strategy = strategies;
    }

    /**
     * 视频播放结束
     */
    @Override
    public void onReady() {
        // Called at the end of the media. With looping on, start is called only if the player has
        // stopped, then seekTo(0) rewinds, and the completion listener is not told.
        if (looping) {
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
            }
            videoPlayer.seekTo(0);
        } else if (completionListener != null) {
            completionListener.onReady();
        }
    }

    /**
     * 视频播放信息通知
     */

    @Override
    public boolean onInfo(int what, int extra) {
        // Only rendering start is acted on. The preview is hidden and timing begins only in
        // PLAYING, so frames rendered while waiting to play leave the preview up. Returns false in
        // every case.
        Logger.log("DPNetworkVideoView", "onInfo, what = " + what + " extra="
                + extra);
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            renderStarted = true;

            if (loadState == LoadState.PLAYING) {
                previewImageView.setVisibility(GONE);
                playStartTime = System.currentTimeMillis();
            }
        }

        return false;
    }

    /**
     * 视频文件准备完成/准备播放
     */
    @Override
    public void onPrepared() {
        // completed lets startPlayback skip prepare() and hide the preview at once; resetState
        // clears it.
        completed = true;
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    /**
     * Stores the state first, then applies its side effects on clickMode, the loading view and
     * preview visibility. SUCCEED, EMPTY and DETACHED_FROM_WINDOW change nothing else, so
     * clickMode keeps its previous value.
     */
    protected void setLoadState(LoadState newState) {
        loadState = newState;

        switch (this.loadState) {
            case IDLE:
                loadingView.setState(-1);
                previewImageView.setVisibility(VISIBLE);
                break;

            case WAIT_FOR_DOWNLOAD:
                clickMode = 1;
                loadingView.setState(0);
                previewImageView.setVisibility(VISIBLE);
                break;

            case REQUEST_CACHE:
                clickMode = 0;
                break;

            case LOADING:
                loadingView.setProgress(0);
                clickMode = 0;
                loadingView.setState(1);
                break;

            case FAILED:
                clickMode = 1;
                loadingView.setState(4);
                // The preview stays visible on failure only if its own image has loaded.
                if (previewImageView.getDataRequireState() != DataRequireState.SUCCEED) {
                    previewImageView.setVisibility(GONE);
                }
                break;

            case WAIT_FOR_PLAY:
                clickMode = 2;
                loadingView.setState(2);
                break;

            case PLAYING:
                clickMode = 3;
                if (playStartListener != null) {
                    playStartListener.onPlayStart(videoUrl);
                }
                loadingView.setState(3);
                break;
            case SUCCEED:
            case EMPTY:
            case DETACHED_FROM_WINDOW:
            default:
                break;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (videoPlayer != null) {
            videoPlayer.setMute(mute);
        }
    }

    /**
     * Keeps the player and the preview image on the same scale type, so both are scaled alike.
     */
    public void setVideoScaleType(VideoScaleType videoScaleType) {
        this.videoScaleType = videoScaleType;
        if (videoPlayer != null) {
            videoPlayer.setVideoScaleType(videoScaleType);
            previewImageView.setVideoScaleType(videoScaleType);
        }
    }

    @Deprecated
    public void setVideoScaleType(LegacyVideoScaleType legacyType) {
        // Converts by ordinal, so LegacyVideoScaleType constants must line up in order with
        // VideoScaleType; an ordinal beyond VideoScaleType's range throws.
        this.videoScaleType = VideoScaleType.values()[legacyType.ordinal()];
        if (videoPlayer != null) {
            videoPlayer.setVideoScaleType(videoScaleType);
            previewImageView.setVideoScaleType(videoScaleType);
        }
    }

    public void setWatermark(int resId) {
        loadingView.setWatermark(resId);
    }

    /**
     * Called once a playable path is set on the player. start comes before setLoadState(PLAYING),
     * so the play-start listener runs after the player was asked to start. Otherwise the preview
     * is shown and clicks route to startPlayback.
     */
    private void autoPlayOrWait() {
        if (shouldAutoPlay()) {
            videoPlayer.start();
            this.setLoadState(LoadState.PLAYING);
        } else {
            this.setLoadState(LoadState.WAIT_FOR_PLAY);
            previewImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets triggered, so later decisions autoplay and, under TRIGGER_PROGRAMMATICALLY, download.
     * From WAIT_FOR_DOWNLOAD it only starts the download, and playback then follows from
     * autoPlayOrWait on success. Otherwise, unless already PLAYING, it prepares the player if
     * onPrepared has not fired or hides the preview if it has, rewinds to 0 and starts.
     */
    public void startPlayback() {

        Logger.log("DPNetworkVideoView", "start. view:" + hashCode() + " url:"
                + videoUrl);
        triggered = true; //播放过一次以后就打开triggered
        if (loadState == LoadState.WAIT_FOR_DOWNLOAD) {
            startDownload();
        } else if (loadState != LoadState.PLAYING) {
            if (completed) {
                previewImageView.setVisibility(GONE);
            } else {
                videoPlayer.prepare();
            }
            // renderStarted means frames have rendered since the last reset, so timing starts
            // here; otherwise onInfo starts it at rendering start.
            if (renderStarted) {
                playStartTime = System.currentTimeMillis();
            }
            videoPlayer.seekTo(0);
            this.setLoadState(LoadState.PLAYING);
            videoPlayer.start();
        }
    }

    /**
     * Called by setVideo, detach and lifecycle destroy. It ends timing and cancels loads. An
     * interrupted load becomes WAIT_FOR_DOWNLOAD; playback or a pending play releases the player
     * and becomes WAIT_FOR_PLAY. triggered is cleared, so autoplay again depends on the strategy
     * alone, and completed is cleared so startPlayback prepares again.
     */
    public void resetState() {
        triggered = false;
        reportPlayDuration();
        playStartTime = -1;
        renderStarted = false;
        discardLoading();

        if (loadState == LoadState.LOADING
                || loadState == LoadState.REQUEST_CACHE) {

            setLoadState(LoadState.WAIT_FOR_DOWNLOAD);
        } else if (loadState == LoadState.PLAYING
                || loadState == LoadState.WAIT_FOR_PLAY) {

            videoPlayer.releaseAll();
            setLoadState(LoadState.WAIT_FOR_PLAY);
            previewImageView.setVisibility(VISIBLE);
        }

        completed = false;
    }

    /**
     * Restores only a view that onDetachedFromWindow marked. If the player still reports a
     * playback state, it resumes or waits as the strategy says. Otherwise setVideo reloads from
     * the saved URL, which for a network URL goes through the persistent request again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadState == LoadState.DETACHED_FROM_WINDOW) {
            if (videoPlayer.isInPlaybackState()) {
                autoPlayOrWait();
            } else {
                setVideo(videoUrl, previewUrl, videoId);
            }
        }
    }

    /**
     * The marker state is set after resetState so it replaces the WAIT_FOR_* state the reset
     * leaves; onAttachedToWindow checks for it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetState();
        this.setLoadState(LoadState.DETACHED_FROM_WINDOW);
    }

    public LoadState getLoadState() {
        return loadState;
    }

    /**
     * Register a callback to be invoked when the media file is loaded and ready
     * to go.
     *
     * @param l The callback that will be run
     */
    public void setOnPreparedListener(PrepareListener l) {
        preparedListener = l;
    }

    /**
     * Register a callback to be invoked when the end of a media file has been
     * reached during playback.
     *
     * @param l The callback that will be run
     */
    public void setOnCompletionListener(ReadyListener l) {
        completionListener = l;
    }

    /**
     * Register a callback to be invoked when an error occurs during playback or
     * setup.
     *
     * @param l The callback that will be run
     */
    public void setOnErrorListener(ErrorListener l) {
        // Passed straight to the player and not kept here; no code here moves the view to FAILED
        // on a playback error.
        videoPlayer.setOnErrorListener(l);
    }

    public void setOnPlayStartListener(PlayStartListener listener) {
        this.playStartListener = listener;
    }

    public void setOnClickWhenLoadingListener(View.OnClickListener listener) {
        loadingClickListener = listener;
    }

    /**
     * Passed to the player unchanged, and only while a player exists.
     */
    public void setABRepeating(int start, int end) {
        if (videoPlayer != null) {
            videoPlayer.setABRepeating(start, end);
        }
    }

    /**
     * Sends at most one report per timed span: playStartTime must be positive and videoId
     * non-empty, and the value is cleared after sending. The early return leaves playStartTime as
     * it is; resetState clears it itself. Partial seconds round up: 2,500 ms gives 2 + 1 = 3
     * seconds, while 3,000 ms gives exactly 3.
     */
    private void reportPlayDuration() {
        // 发生以下情况意味着没有辨法统计或者没有播放过，直接return
        if (playStartTime <= 0 || TextUtils.isEmpty(videoId))
            return;

        final long playEndTime = System.currentTimeMillis();
        final long playDuration = playEndTime - playStartTime;
        int seconds = 0;

        // A span of zero or less, for example after the wall clock moved backwards, is dropped
        // without a report.
        if (playDuration <= 0) {
            playStartTime = -1;
            return;
        }

        try {
            final long millis = playDuration % 1000;
            if (millis > 0) {
                seconds = (int) (playDuration / 1000) + 1;
            } else {
                seconds = (int) (playDuration / 1000);
            }

            // Parameters are flat key/value pairs in order; source is added only when set.
            List<String> params = new ArrayList<String>();
            params.add("videoid");
            params.add(videoId);

            if (!TextUtils.isEmpty(source)) {
                params.add("source");
                params.add(source);
            }

            params.add("duration");
            params.add(String.valueOf(seconds));

            MapiRequests httpRequest = (MapiRequests) MapiRequests
                    .create("http://mapi.example/mapi/uservideo/addvideoplay.bin",
                            params.toArray(new String[params.size()]));

            // requestService is static and shared by all instances, and it gets no callback. Any
            // exception here, including one from an unassigned service, is printed and swallowed,
            // so playStartTime is still cleared below.
            requestService.exec(httpRequest, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        playStartTime = -1;
    }

    /**
     * Calls made directly on the returned player do not update loadState, clickMode or the
     * overlay.
     */
    public DPVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }
}
