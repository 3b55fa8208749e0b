package com.dianping.imagemanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dianping.imagemanager.common.DataRequireState;
import com.dianping.imagemanager.common.lifecycle.ImageLoaderFactory;
import com.dianping.imagemanager.common.lifecycle.ImageViewAttachListener;
import com.dianping.imagemanager.common.monitor.PicMonitorConfig;
import com.dianping.imagemanager.common.request.ImageRequest;
import com.dianping.imagemanager.common.request.ImageResult;
import com.github.chrisbanes.a.f;
import com.github.chrisbanes.a.g;
import com.github.chrisbanes.a.h;
import com.github.chrisbanes.a.i;
import com.github.chrisbanes.a.j;
import com.github.chrisbanes.a.k;

/**
 * A zoomable ImageView. You can set whether it
 * zooms using the attribute {@code DPZoomImageView:zoomable}.
 */
public class DPZoomImageView extends DPNetworkImageView implements
        SensorEventListener, ImageViewAttachListener {
    /**
     * Base zoom flag from the attribute or setZoomable(); isZoomable() lets a non-zero
     * advancedMode override it.
     */
    private boolean zoomable;
    private k attacher;
    private ImageView.ScaleType pendingScaleType;
    /**
     * 1 and 2 force zooming on. 21 forces it off and pans the image from the gyroscope. Other
     * values fall back to the zoomable flag.
     */
    int advancedMode = 0;

    private SensorManager sensorManager;
    private Sensor gyroscope;
    private long lastTimestamp;
    private final float gyroThreshold = 0.2f; // filter threshold
    private boolean sensorInitialized = false;
    private boolean sensorRegistered = false;

    /**
     * Cached once for all instances by the first advanced-mode sizing pass, so later rotation or
     * display changes are not picked up.
     */
    private static int sScreenWidth;
    private static int sScreenHeight;
    /**
     * Shared by every instance and created by the first one constructed.
     */
    private static PicMonitorConfig sPicMonitorConfig;

    public DPZoomImageView(Context context) {
        this(context, null);
    }

    public DPZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // load custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DPZoomImageView);
        zoomable = a.getBoolean(R.styleable.DPZoomImageView_zoomable, true);
        advancedMode = a.getInt(R.styleable.DPZoomImageView_advancedMode, 0);
        a.recycle();

        // The attacher must exist before the scale type is applied; setScaleType() calls made
        // earlier (e.g. from the superclass constructor) were stored in pendingScaleType.
        attacher = new k(this);
        attacher.a(zoomable);

        setupAttacher();

        // The view itself always stays MATRIX so the attacher's matrix is used; the requested
        // scale type goes to the attacher instead.
        super.setScaleType(ScaleType.MATRIX);
        if (pendingScaleType != null) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }

        setDecodeMode(DPImageView.DecodeMode.DECODE_WITH_ARGB8888);// 判定为zoomimageview则强制使用大内存

        if (sPicMonitorConfig == null) {
            sPicMonitorConfig = new PicMonitorConfig();
            sPicMonitorConfig.setEnabled(true);
            // Limits are 2048 px per side and 409600 bytes (400 KiB).
            sPicMonitorConfig.setMaxDimension(2048);
            sPicMonitorConfig.setMaxFileSize(409600);
        }

        setPicMonitorConfig(sPicMonitorConfig);
    }

    private void setupAttacher() {
        // Registration delivers onPause/onRecycle, which release the gyroscope listener.
        if (attachManager == null) {
            attachManager = ImageLoaderFactory.get(getContext());
        }
        if (attachManager != null) {
            attachManager.register(this);
        }
    }

    /**
     * Returns the attacher for this view.
     *
     * @return Attacher instance in use.
     */
    public k getAttacher() {
        return attacher;
    }

    /**
     * Get the current {@link ScaleType} for this ImageView.
     *
     * @return current ScaleType being used.
     */
    public ScaleType getScaleType() {
        // Read from the attacher because the view's own scale type is always MATRIX.
        return attacher.f();
    }

    /**
     * Returns the current ImageView matrix.
     *
     * @return current ImageView matrix being used.
     */
    public Matrix getImageMatrix() {
        return attacher.h();
    }

    /**
     * Returns true if Image can be zoomed
     *
     * @return true if ImageView can be zoomed
     */
    public boolean isZoomable() {
        boolean tmpZoomable = zoomable;
        switch (advancedMode) {
            case 1:
            case 2:
                tmpZoomable = true;
                break;
            case 21:
                tmpZoomable = false;
                break;
        }
        return tmpZoomable;
    }

    /**
     * Return the display rectangle
     *
     * @return rect
     */
    public RectF getDisplayRect() {
        return attacher.a();
    }

    /**
     * Register a callback to be invoked when the Photo is tapped
     *
     * @param onPhotoTapListener
     *            - listener to set
     */
    public void setOnPhotoTapListener(f onPhotoTapListener) {
        attacher.a(onPhotoTapListener);
    }

    /**
     * Register a callback to be invoked when the area outside the photo is tapped
     *
     * @param OnOutsidePhotoTapListener
     *            - listener to set
     */
    public void setOnOutsidePhotoTapListener(com.github.chrisbanes.a.e_2 OnOutsidePhotoTapListener) {
        attacher.a(OnOutsidePhotoTapListener);
    }

    /**
     * Register a callback to be invoked when the View is tapped with a single
     * tap
     *
     * @param listener
     *            - listener to set
     */
    public void setOnViewTapListener(j listener) {
        attacher.a(listener);
    }

    /**
     * Register a callback to be invoked when the ImageView is dragged
     *
     * @param listener
     *            - listener to set
     */
    public void setOnViewDragListener(i listener) {
        attacher.a(listener);
    }

    /**
     * Returns the current scale value
     *
     * @return float - current scale value
     */
    public float getScale() {
        return attacher.e();
    }

    /**
     * Sets the scale level. Overrides current scale and or zoom.
     */
    public void setScale(float scale) {
        attacher.b(scale);
    }

    /**
     * Sets the scale level. Overrides current scale.
     */
    public void setScale(float scale, boolean animate) {
        attacher.a(scale, animate);
    }

    /**
     * Sets the scale level. Overrides current scale.
     *
     * @param focalX
     *            - Focal X point
     * @param focalY
     *            - Focal Y point
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        attacher.a(scale, focalX, focalY, animate);
    }

    /**
     * Controls how the image should be resized or moved to match the size of
     * the ImageView. Any scaling or panning will happen within the confines of
     * this {@link ScaleType}.
     *
     * @param scaleType
     *            - The desired scaling mode.
     */
    public void setScaleType(ScaleType scaleType) {
        // Null only while the superclass constructor runs; the value is applied once
        // initAttributes() creates the attacher.
        if (attacher == null) {
            pendingScaleType = scaleType;
        } else {
            attacher.a(scaleType);
        }
    }

    /**
     * Register a callback to be invoked when the Matrix has changed for this View. An example would be the user
     * panning or scaling the ImageView
     *
     * @param listener - listener to set
     */
    public void setOnMatrixChangeListener(com.github.chrisbanes.a.d_2 listener) {
        attacher.a(listener);
    }

    /**
     * Register a callback to be invoked when the scale is changed for the View.
     *
     * @param listener - listener to set
     */
    public void setOnScaleChangedListener(g listener) {
        attacher.a(listener);
    }

    /**
     * Register a callback to be invoked when the ImageView is flung
     *
     * @param listener        - listener to set
     */
    public void setOnSingleFlingListener(h listener) {
        attacher.a(listener);
    }

    /**
     * Allows you to register a {@link GestureDetector.OnDoubleTapListener} to this View.
     *
     * @param listener - listener to register
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        attacher.a(listener);
    }

    /**
     * Registers a long click listener on the attacher.
     *
     * @param onLongClickListener - listener to set
     */
    public void setAttacherOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        attacher.a(onLongClickListener);
    }

    @Override
    void setImageBitmapInternal(Bitmap aBitmap) {
        // Bitmaps are wrapped and routed through the drawable path so MATRIX and zoomability get
        // re-applied below.
        setImageDrawableInternal(new BitmapDrawable(getResources(), aBitmap), aBitmap != null, true);
    }

    @Override
    protected void setImageDrawableInternal(Drawable drawable, boolean hasImage, boolean isLocal) {
        super.setImageDrawableInternal(drawable, hasImage, isLocal);
        // The superclass may change the scale type when the drawable changes, so MATRIX and
        // zoomability are forced again after every image. The null check covers drawables set
        // during construction.
        if (attacher != null) {
            super.setScaleType(ScaleType.MATRIX);
            attacher.a(isZoomable());
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    public void setZoomable(boolean zoomable) {
        // Ignored in any advanced mode, where the mode alone decides zoomability.
        if (advancedMode == 0) {
            this.zoomable = zoomable;
            attacher.a(zoomable);
        }
    }

    @Override
    public void onRequestComplete(ImageRequest imageRequest_, ImageResult imageResult_) {
        super.onRequestComplete(imageRequest_, imageResult_);
        if (attacher != null) {
            super.setScaleType(ScaleType.MATRIX);
            attacher.a(isZoomable());
        }

        // This runs after the block above, so mode 21 always ends with zoom off and the gyroscope
        // listening.
        if (advancedMode == 21) {
            initSensor();
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
            sensorRegistered = true;
            attacher.a(false);
        }
    }

    @Override
    public void onRequestStart(ImageRequest imageRequest_) {
        super.onRequestStart(imageRequest_);

        // Zoom stays off while a load is running and no image is shown, so the placeholder can't
        // be zoomed.
        if (loadingEnabled && !imageShown) {
            attacher.a(false);
        }
    }

    @Override
    protected void onRequestSuccess(ImageRequest imageRequest_, ImageResult imageResult_) {
        super.onRequestSuccess(imageRequest_, imageResult_);

        if (attacher != null) {
            super.setScaleType(ScaleType.MATRIX);
            attacher.a(isZoomable());
        }
    }

    @Override
    protected void onLoadProgress(int progress) {
        // Same rule as onRequestStart: no zooming until the image is shown.
        if(!imageShown){
            attacher.a(false);
        }
        super.onLoadProgress(progress);
    }

    /**
     *
     * @param mode 0--普通模式，1--长图横屏模式，2--长图竖屏模式
     */
    public void setAdvancedMode(int mode) {
        // Setting the same mode again does nothing, so the sensor listener is not registered
        // twice.
        if (advancedMode != mode) {
            advancedMode = mode;
            attacher.a(mode);
            if (advancedMode == 21) {
                initSensor();
                // If the data isn't ready yet, onDataReady() or onRequestComplete() registers the
                // listener later.
                if (getDataRequireState() == DataRequireState.SUCCEED) {
                    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
                    sensorRegistered = true;
                    attacher.a(false);
                }
            } else if (sensorInitialized) {
                sensorManager.unregisterListener(DPZoomImageView.this);
                sensorRegistered = false;
            }
        }
    }

    @Override
    public void onDataReady() {
        if (advancedMode == 21){
            if (getDataRequireState() == DataRequireState.SUCCEED) {
                initSensor();
                sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
                sensorRegistered = true;
            }
        }
    }

    @Override
    public void onPause() {
        // Both flags are checked because sensorManager stays null until initSensor() runs.
        if (sensorRegistered && sensorInitialized) {
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }
    }

    @Override
    public void onRecycle() {
        if (attacher != null) {
            attacher.i();
        }

        if (sensorRegistered && sensorInitialized) {
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }
        // Resetting the mode means a reused view starts without gyroscope panning or forced zoom.
        advancedMode = 0;
        attachManager.unregister(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * The manager and gyroscope are looked up only once; gyroscope is null on devices without one.
     */
    private synchronized void initSensor() {
        if (!sensorInitialized) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            sensorInitialized = true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The first event only records a timestamp, so no pan happens until a second reading
            // arrives.
            if (lastTimestamp != 0) {
                // values[1] is the angular speed around the device's y axis in rad/s. Readings at
                // or below 0.2 rad/s are ignored as noise.
                float gyroSpeed = event.values[1];
                if (Math.abs(gyroSpeed) > gyroThreshold) {
                    // Example: 0.5 rad/s becomes 0.5 * 100 * 2 = 100. The int cast truncates, so
                    // 0.251 becomes 50.
                    gyroSpeed = (gyroSpeed * 100) * 2;
                    attacher.a((int) gyroSpeed, 100);
                }
            }
            lastTimestamp = event.timestamp;
        }
    }

    @Override
    protected void adjustSizeForMode() {
        // Advanced modes ask for twice the screen size along one axis and 1 px on the other. Mode
        // 1 on a 1080 px wide screen gives 2160 x 1. Modes 2 and 21 double the height instead.
        if (advancedMode != 0) {
            if (sScreenWidth == 0 || sScreenHeight == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                sScreenWidth = dm.widthPixels;
                sScreenHeight = dm.heightPixels;
            }
            int desireWidth = 1;
            int desireHeight = 1;

            if (advancedMode == 1) {
                desireWidth = 2 * sScreenWidth;
            } else {
                desireHeight = 2 * sScreenHeight;
            }
            requiredWidth = desireWidth;
            requiredHeight = desireHeight;
        } else {
            super.adjustSizeForMode();
        }

    }

}
