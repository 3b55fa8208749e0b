/*
 * Draws a voice-recording control centred in the view, its look chosen by status. Status 1 draws a
 * filled circle with tip text above it, 2 adds rings that grow and fade around the circle, redrawn
 * every refreshInterval ms, 3 draws an icon scaled to the circle's diameter, and 4 draws the
 * circle alone. The constructors read radius and background colour from XML attributes before init
 * builds the paints and icon. setStatus resets the ring state and redraws.
 */
package com.meituan.android.paybase.voiceprint.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecordingView extends View {
    private String tip;
    private int tipSize;
    private int tipColor;
    private Paint textPaint;
    private float centerX;
    private float centerY;
    private Paint circlePaint;
    private Paint wavePaint;
    private int status;
    private int backgroundColor;
    /**
     * In pixels; also fixes the icon at 2 * radius square.
     */
    private int radius = 100;
    private int waveSpeed = 8;
    private int waveMaxRadius = 60;
    private int refreshInterval = 44;
    /**
     * Parallel lists: index i holds one ring's extra radius past the circle and its alpha. Each
     * add or remove touches both, so their lengths stay equal.
     */
    private List<Integer> waveRadii = new ArrayList<Integer>();
    private List<Integer> waveAlphas = new ArrayList<Integer>();
    private Bitmap icon;

    public VoiceRecordingView(Context context) {
        super(context);
        this.init();
    }

    public VoiceRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceRecordingView);
        radius = a.getDimensionPixelSize(R.styleable.VoiceRecordingView_radius, 100);
        int defaultColor = getResources().getColor(R.color.paybase__voiceprint_voice_green_default);
        backgroundColor = a.getColor(R.styleable.VoiceRecordingView_background_color, defaultColor);
        a.recycle();
        // init runs after the attributes are read because it copies backgroundColor into the
        // paints and scales the icon by radius.
        this.init();
    }

    public VoiceRecordingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceRecordingView, defStyleAttr, 0);
        radius = a.getDimensionPixelSize(R.styleable.VoiceRecordingView_radius, 100);
        int defaultColor = getResources().getColor(R.color.paybase__voiceprint_voice_green_default);
        backgroundColor = a.getColor(R.styleable.VoiceRecordingView_background_color, defaultColor);
        a.recycle();
        init();
    }

    void init() {
        waveAlphas.add(255);
        waveRadii.add(0);
        circlePaint = new Paint();
        circlePaint.setColor(backgroundColor);
        circlePaint.setAntiAlias(true);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setAlpha(255);
        wavePaint.setColor(backgroundColor);

        textPaint = new Paint();

        status = 1;
                icon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.paybase__voiceprint_img_page_upload_circle);
        // Scaling is done once here, so a later radius change would not resize the icon.
        icon = Bitmap.createScaledBitmap(icon, 2 * radius, 2 * radius, false);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre is recomputed on every size change; everything is drawn around it.
        centerX = w / 2f;
        centerY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Status 1 measures and draws tip, so setTip must have been called first.
        if (status == 1) {
            textPaint.setColor(tipColor);
            textPaint.setTextSize(tipSize);
            textPaint.setAntiAlias(true);
            int width = (int) textPaint.measureText(tip);
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            // Text is centred by half its measured width and its baseline sits 20 dp above the
            // circle's top.
            canvas.drawText(tip, 0, tip.length(),
                    centerX - (width / 2f), centerY - radius - DisplayUtils.dip2px(getContext(), 20f), textPaint);
        } else if (status == 2) {
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            for (int i = 0; i < waveRadii.size(); i++) {
                int alpha = waveAlphas.get(i);
                wavePaint.setAlpha(alpha);
                int waveRadius = waveRadii.get(i);
                canvas.drawCircle(centerX, centerY, radius + waveRadius, wavePaint);
                // Each frame a ring grows by waveSpeed px and loses 15 alpha, floored at 1 so it
                // stays faintly drawn. A new ring reaches 15 after 16 frames, then holds at 1;
                // growth stops once its extra radius reaches 300.
                if (alpha > 0 && waveRadius < 300) {
                    alpha -= 15;
                    if (alpha <= 0) {
                        alpha = 1;
                    }
                    waveAlphas.set(i, alpha);
                    waveRadii.set(i, waveRadius + waveSpeed);
                }
            }
            // A new ring starts once the newest passes waveMaxRadius: at 8 px a frame that is
            // after 8 frames, at 64.
            if (waveRadii.get(waveRadii.size() - 1) > waveMaxRadius) {
                waveRadii.add(0);
                waveAlphas.add(255);
            }
            // Dropping the oldest ring once there are 8 leaves at most 7 after each frame.
            if(waveRadii.size() >= 8) {
                waveAlphas.remove(0);
                waveRadii.remove(0);
            }
            // Only status 2 schedules another frame, so changing status stops the animation.
            postInvalidateDelayed(refreshInterval);
        } else if (status == 3) {
            canvas.drawBitmap(icon, centerX - icon.getWidth() / 2f, centerY - icon.getHeight()/ 2f, null);
        } else if (status == 4) {
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
        }
    }

    /**
     * Resets to one fresh ring so the next status 2 animation starts at the circle's edge.
     */
    public void setStatus(int status) {
        this.status = status;
        waveRadii.clear();
        waveRadii.add(0);
        waveAlphas.clear();
        waveAlphas.add(255);
        invalidate();
    }

    /**
     * Does not invalidate; the new tip appears on the next draw.
     */
    public void setTip(String tip, int tipSize, int tipColor) {
        this.tip = tip;
        this.tipSize = tipSize;
        this.tipColor = tipColor;
    }
}
