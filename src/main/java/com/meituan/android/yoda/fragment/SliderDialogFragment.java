/*
 * Runs a slider check inside a dialog: the user drags a block to the right, and each drag is
 * recorded as a list of timed screen points. The inner SlideTouchListener keeps the last three
 * drags. Once one drag covers slipLength, it locks input, shows a spinning loading icon and sends
 * an encoded request built from the slider's size, position, timings, counts and drag history. The
 * result comes back through onYodaResponse, which shows success and then closes, or through
 * onError. onError either hands over to another check named by the error's request code, closes on
 * a terminal error, or resets the slider for another try. The flags mVerifyRunning and
 * mTriggerVerify are shared between the touch handling and the result callbacks, and they decide
 * which touch events count.
 */
package com.meituan.android.yoda.fragment;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.request.SliderRequest;
import com.meituan.android.yoda.request.SliderRequest.SliderRequestBuilder;
import com.meituan.android.yoda.dispatch.FragmentDispatcher;
import com.meituan.android.yoda.config.ErrorChecker;
import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.config.ui.ResourceConfig;
import com.meituan.android.yoda.data.ResultWrapper;
import com.meituan.android.yoda.data.YodaResultStore;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.analytics.AnalyticsReporter;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.yoda.util.DrawableUtils;
import com.meituan.android.yoda.encoding.RequestEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class SliderDialogFragment extends BaseDialogFragment implements FragmentSwitchListener {

    /**
     * sliderLeft and sliderTop are the block's on-screen position, captured at the first touch.
     * sliderHeight, sliderLength and slipLength come from dimension resources in initSliderBlock.
     * slipLength is the rightward raw-pixel drag that completes a slide.
     */
    private float sliderTop, sliderLeft, sliderHeight, sliderLength, slipLength;
    /**
     * Every trail point's time offset is measured from initTimeStamp. firstSlipTimeStamp holds the
     * time of the first ACTION_DOWN only.
     */
    private long initTimeStamp, firstSlipTimeStamp;
    private ImageView sliderBlock;
    private ImageView sliderLoading;
    private TextView sliderText;
    private TextView greenBlock;
    /**
     * Set in finishSlide and cleared only in onResetDelayed; while it is true, onTouch consumes
     * and ignores every event.
     */
    private boolean mVerifyRunning = false;
    /**
     * Re-armed on each ACTION_DOWN and cleared in finishSlide, so the remaining MOVE events of the
     * finishing gesture add no points.
     */
    private boolean mTriggerVerify = false;

    private SlideTouchListener mOnBlockTouthListener;
    /**
     * True only when the theme's slider text has exactly two '-' parts; only then does greenBlock
     * show success or failure text.
     */
    private boolean mflag = false;
    /**
     * Runs the delayed UI steps: the posted submit, the terminal-error close and the 300 ms reset.
     */
    private Handler mHandler = new Handler();

    /**
     * The listener and watcher are assigned directly to fields, while the request code goes into
     * the arguments under "request_code".
     */
    public static SliderDialogFragment instance(String requestCode, FragmentSwitchListener fragmentSwitchListener,
            StatusWatcher<Integer> statusWatcher) {
        SliderDialogFragment sliderDialogFragment = new SliderDialogFragment();
        sliderDialogFragment.mFragmentSwitchListener = fragmentSwitchListener;
        sliderDialogFragment.mStatusWatcher = statusWatcher;
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        sliderDialogFragment.setArguments(bundle);
        return sliderDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is built, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.yoda_fragment_slider, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sliderBlock = (ImageView) view.findViewById(R.id.yoda_slider_block);
        setSliderBlockDrawable();
        sliderText = (TextView) view.findViewById(R.id.yoda_slider_window_text);
        if (ResourceConfig.getTheme().getSliderText() != null) {
            // Example: "A-B" splits into ["A","B"], so A goes to the main text, B goes to the
            // second view, the arrow and lock are hidden, and mflag is set. "A" or "A-" gives one
            // part (Java drops trailing empty strings), so only the main text changes. Three or
            // more parts show only the first.
            String arr[] = ResourceConfig.getTheme().getSliderText().split("-");
            sliderText.setText(arr[0]);
            if (arr.length == 2) {
                TextView sliderText1 = (TextView) view.findViewById(R.id.yoda_slider_window_text1);
                sliderText1.setVisibility(View.VISIBLE);
                sliderText1.setText(arr[1]);
                view.findViewById(R.id.yoda_slider_window_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.yoda_slider_window_lock).setVisibility(View.GONE);
                mflag = true;
            }
        }
        greenBlock = (TextView) view.findViewById(R.id.yoda_slider_window_green_block);
        // The layout's own background stays unless the theme supplies one.
        Drawable drawable = ResourceConfig.getTheme().getGreenBlockDrawable();
        if (drawable != null) {
            greenBlock.setBackground(drawable);
        }
        sliderLoading = (ImageView) view.findViewById(R.id.yoda_slider_loading);
        view.findViewById(R.id.yoda_slider_window_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }

        });

        // Runs last because the listener it installs uses greenBlock and sliderLoading, which must
        // already be looked up.
        initSliderBlock();
    }

    private void onCloseClicked(View v) {
        dismissOnCancel();
    }

    private void initSliderBlock() {
        // Every point's time offset is measured from this moment, not from the touch.
        initTimeStamp = System.currentTimeMillis();
        slipLength = DensityUtils.getDimen(R.dimen.yoda_slip_length);
        sliderHeight = DensityUtils.getDimen(R.dimen.yoda_slider_height);
        sliderLength = DensityUtils.getDimen(R.dimen.yoda_slider_length);

        // Kept in a field so recycle can stop its loading animator.
        mOnBlockTouthListener = new SlideTouchListener();
        sliderBlock.setOnTouchListener(mOnBlockTouthListener);
    }

    @Override
    public void onYodaResponse(String requestCode, String response) {
        // The listener is told at once, while the dialog stays visible with the success image for
        // 1000 ms before dismissOnFinish runs on a Handler of the calling thread.
        setSuccessDrawable();

        new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                dismissOnFinish();
                return false;
            }
        }).sendEmptyMessageDelayed(0, 1000);

        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onYodaResponse(requestCode, response);
        }
    }

    @Override
    public void onError(final String action, final Error error) {
        // The loading icon is hidden on every error. A non-null requestCode means switching to
        // another check; otherwise the slider shows failure.
        sliderLoading.setVisibility(View.GONE);
        if (error.requestCode != null) {
            new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (!isActivityFinishing()) {
                        // The current request's stored result is dropped before a result with
                        // status 1 and the current action is stored under the new code. If both
                        // codes are equal, the put restores an entry.
                        YodaResultStore.remove(mRequestCode);
                        YodaResult result = new YodaResult();
                        result.status = 1;
                        result.data = new HashMap<>();
                        result.data.put("action", mAction);
                        ResultWrapper wrapper = new ResultWrapper();
                        wrapper.result = result;
                        YodaResultStore.put(error.requestCode, wrapper);
                        FragmentDispatcher.obtain(1)
                                .dispatch(EnvironmentHolder.getInstance().getBaseUrl(), error.requestCode, getActivity(),
                                          -1, mFragmentSwitchListener, mStatusWatcher);
                    }
                    // The dialog closes after 300 ms even when the activity is finishing and no
                    // dispatch happened.
                    dismissOnFinish();
                    return false;
                }
            }).sendEmptyMessageDelayed(0, 300);
        } else {
            // The failed image comes from the theme if it has one, else from the built-in
            // resource. The failure text appears only when mflag is set.
            Drawable drawable = ResourceConfig.getTheme().getFailedBlockDrawable();
            if (drawable != null) {
                sliderBlock.setImageDrawable(drawable);
            } else {
                sliderBlock.setImageResource(R.drawable.yoda_slider_failed);
            }
            if (mflag) {
                greenBlock.setText(R.string.yoda_slider_failed);
            }
            Drawable drawable1 = ResourceConfig.getTheme().getFailedGreenDrawable();
            if (drawable1 != null) {
                greenBlock.setBackground(drawable1);
            }
            // Terminal errors close the dialog after 200 ms and pass the error on. Other errors
            // show a message on the slider and reset it after 300 ms so the user can slide again.
            if (ErrorChecker.isTerminalCode(error.code)) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onErrorFinish(error, action);
                    }

                }, 200L);
            } else {
                // Network errors get a fixed string resource; any other error shows its own
                // message on the slider.
                if (ErrorChecker.isNetworkError(error)) {
                    DensityUtils.setText(sliderText, R.string.yoda_error_net);
                } else {
                    DensityUtils.setText(sliderText, error.message);
                }

                // mVerifyRunning stays true through these 300 ms, so touches during the delay are
                // ignored.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onResetDelayed();
                    }

                }, 300L);
            }
        }
    }

    /**
     * Closes first, then toasts the message on the activity, then forwards the original action and
     * error to the listener.
     */
    private void onErrorFinish(Error error, String action) {
        dismissOnFinish();
        DensityUtils.showToast(getActivity(), error.message);
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onError(action, error);
        }
    }

    private void onResetDelayed() {
        // Clearing mVerifyRunning after the reset means touches resume only once the block is back
        // at the start.
        resetSlideBlock();
        mVerifyRunning = false;
    }

    /**
     * Undoes a finished slide: x back to 0, green width back to 40 dp, white background, and the
     * block image restored, since finishSlide set it to null.
     */
    private void resetSlideBlock() {
        sliderBlock.setX(0);
        ViewGroup.LayoutParams layoutParams = greenBlock.getLayoutParams();
        layoutParams.width = (int) DensityUtils.dpToPx(40);
        greenBlock.setLayoutParams(layoutParams);
        sliderBlock.setBackgroundResource(R.drawable.yoda_slider_bg_white);
        setSliderBlockDrawable();
        greenBlock.setText("");
    }

    /**
     * Priority: the theme's block drawable; else the built-in key image tinted with the green
     * block's color if it is a ColorDrawable, or with the theme tint color. Example: if the theme
     * is tinted, the green drawable is a non-color drawable and there is no tint color,
     * finalDrawable stays that green drawable, so the block shows it. Only a null green drawable
     * falls back to the key image.
     */
    private void setSliderBlockDrawable() {
        Drawable drawable = ResourceConfig.getTheme().getSliderBlockDrawable();
        if (drawable != null) {
            sliderBlock.setImageDrawable(drawable);
            return;
        }
        Drawable sliderBlockDrawable = DensityUtils.getDrawable(R.drawable.yoda_slider_key);
        Drawable finalDrawable = null;
        if (ResourceConfig.getTheme().isTinted()) {
            finalDrawable = ResourceConfig.getTheme().getGreenBlockDrawable();
            if (finalDrawable instanceof ColorDrawable) {
                finalDrawable = DrawableUtils.tint(DrawableUtils.toBitmap(sliderBlockDrawable),
                        ((ColorDrawable) finalDrawable).getColor());
            } else if (ResourceConfig.getTheme().hasTintColor()) {
                finalDrawable = DrawableUtils.tint(DrawableUtils.toBitmap(sliderBlockDrawable),
                        ResourceConfig.getTheme().getTintColor());
            }
        }
        if (finalDrawable == null) {
            finalDrawable = sliderBlockDrawable;
        }
        sliderBlock.setImageDrawable(finalDrawable);
    }

    /**
     * Uses the same selection scheme as setSliderBlockDrawable, but with the success image; it
     * also hides the loading icon and sets a fixed text when mflag is set.
     */
    private void setSuccessDrawable() {
        sliderLoading.setVisibility(View.GONE);
        if (mflag) {
            greenBlock.setText("验证通过");
        }

        Drawable drawable = ResourceConfig.getTheme().getSuccessBlockDrawable();
        if (drawable != null) {
            sliderBlock.setImageDrawable(drawable);
            return;
        }

        Drawable sliderDrawable = DensityUtils.getDrawable(R.drawable.yoda_slider_success);
        Drawable finalDrawable = null;

        if (ResourceConfig.getTheme().isTinted()) {
            finalDrawable = ResourceConfig.getTheme().getGreenBlockDrawable();
            if (finalDrawable instanceof ColorDrawable) {
                finalDrawable = DrawableUtils.tint(DrawableUtils.toBitmap(sliderDrawable),
                        ((ColorDrawable) finalDrawable).getColor());
            } else if (ResourceConfig.getTheme().hasTintColor()) {
                finalDrawable = DrawableUtils.tint(DrawableUtils.toBitmap(sliderDrawable),
                        ResourceConfig.getTheme().getTintColor());
            }
        }

        if (finalDrawable == null) {
            finalDrawable = sliderDrawable;
        }
        sliderBlock.setImageDrawable(finalDrawable);
    }

    /**
     * Touch Handler for slide block
     */
    class SlideTouchListener implements View.OnTouchListener {

        /**
         * history holds at most three trails, oldest dropped first. trail holds the points of the
         * current gesture as four-float arrays.
         */
        private Queue<List<float[]>> history;
        private List<float[]> trail;
        /**
         * blockOffset is the block's X minus the raw down X, so the block follows the finger: the
         * block starts at 0, down at 100 gives -100, and a finger at 160 puts the block at 60.
         */
        private float downX;
        private float blockOffset;
        /**
         * The same idea for the green width: a width of 120 at a down of 100 gives 20, so a finger
         * at 160 makes it 180.
         */
        private int greenOffset;
        private long downTime;

        /**
         * The screen location and firstSlipTimeStamp are taken only on the first ACTION_DOWN of
         * the dialog's life.
         */
        private boolean firstTouch = true;
        /**
         * swipeCount counts every committed or finished trail. pressCount counts gestures still
         * moving more than 3 s after their down.
         */
        private int swipeCount = 0;
        ValueAnimator animator;
        private int pressCount = 0;

        /**
         * longPressed ends a gesture's recording once 3 s pass; moved records whether the gesture
         * moved at all, for the UP analytics event.
         */
        private boolean longPressed, moved;

        private SlideTouchListener() {
            history = new LinkedList<>();
            swipeCount = 0;
            pressCount = 0;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ignore events from an unknown source or with an unknown tool type
            if (event.getSource() == InputDevice.SOURCE_UNKNOWN || event.getPointerCount() > 0
                    && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
                // Such events are consumed, not passed on, so they cannot move the block.
                return true;
            }
            if (mVerifyRunning) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (firstTouch) {
                    firstSlipTimeStamp = System.currentTimeMillis();
                    // get absolute location on screen
                    int locations[] = {0, 0};
                    sliderBlock.getLocationOnScreen(locations);
                    sliderLeft = locations[0];
                    sliderTop = locations[1];
                    firstTouch = false;
                }

                // Each down starts a fresh trail and captures new offsets from the block's current
                // position.
                mTriggerVerify = true;
                moved = false;
                longPressed = false;
                downTime = System.currentTimeMillis();
                trail = new ArrayList<>();
                downX = event.getRawX();
                blockOffset = sliderBlock.getX() - downX;
                greenOffset = greenBlock.getLayoutParams().width - (int) downX;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moved = true;
                // The first MOVE more than 3000 ms after the down counts a press and commits the
                // trail, which snaps the block back. Later moves in that gesture are ignored, and
                // UP does not commit again.
                if (System.currentTimeMillis() - downTime > 3000L && !mVerifyRunning
                        && !longPressed) {
                    pressCount++;
                    longPressed = true;
                    commitTrail();
                } else if (!longPressed) {
                    // Only reached after finishSlide in this gesture, since mVerifyRunning would
                    // already have returned otherwise.
                    if (!mTriggerVerify) {
                        return true;
                    }
                    float x = event.getRawX();
                    SlidePoint slidePoint = new SlidePoint();
                    slidePoint.posX = x;
                    slidePoint.posY = event.getRawY();
                    slidePoint.timeOffset = System.currentTimeMillis() - initTimeStamp;
                    trail.add(slidePoint.toArray());
                    // Only horizontal distance counts: with downX 100 and a slipLength of 600, a
                    // raw x of 700 finishes the slide.
                    if (x - downX >= slipLength) {
                        finishSlide();
                    } else {
                        moveBlock(x);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Gestures with no MOVE report nothing here.
                if (moved) {
                    AnalyticsReporter.with(createEmptyCollection("b_4qonqfpf"))
                            .report();
                }
                // An ordinary unfinished drag is committed on release and the block snaps back. A
                // finished slide or long press has already committed its trail.
                if (!mVerifyRunning && !longPressed) {
                    commitTrail();
                }
            }
            return true;
        }

        private void moveBlock(float x) {
            // moveBlock(downX) gives blockOffset + downX, the X at touch-down, so it returns the
            // block and green width to their state at the down.
            sliderBlock.setX(blockOffset + x);
            ViewGroup.LayoutParams layoutParams = greenBlock.getLayoutParams();
            layoutParams.width = greenOffset + (int) x;
            greenBlock.setLayoutParams(layoutParams);
        }

        /**
         * Example: after four commits, history holds the second to fourth trails, and swipeCount
         * is 4.
         */
        private void commitTrail() {
            history.add(trail);
            swipeCount++;
            if (history.size() > 3) {
                history.poll();
            }
            moveBlock(downX);
        }

        private void finishSlide() {
            // Input is locked first. The block is then pinned exactly slipLength past the down
            // point so it does not overshoot, and the trail is saved before the image is swapped
            // for the loading icon.
            mTriggerVerify = false;
            mVerifyRunning = true;
            moveBlock(downX + slipLength);
            history.add(trail);
            swipeCount++;
            if (history.size() > 3) {
                history.poll();
            }

            sliderBlock.setImageDrawable(null);
            sliderLoading.setVisibility(View.VISIBLE);
            // Posting delays submit until after the current touch event returns.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    submit();
                }

            });
        }

        /**
         * The spinner cycles 0 to 360 every 600 ms with no end until recycle cancels it. The
         * request is skipped if the activity is finishing, and the fragment itself is given as the
         * response callback.
         */
        private void submit() {
            // loading animation
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(0, 360).setDuration(600L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotateLoading(animation);
                }

            });

            animator.start();

            AnalyticsReporter.with(createEmptyCollection("b_d3agi34e")).report();
            String requestBody = RequestEncoder.encode(new SliderRequestBuilder()
                    .setSize(sliderLength, sliderHeight)
                    .setPosition(sliderLeft, sliderTop)
                    .setTime(initTimeStamp, firstSlipTimeStamp)
                    .setSwipeCount(swipeCount)
                    .setPressCount(pressCount)
                    .setHistory(history)
                    .build(), mRequestCode);

            if (!isActivityFinishing()) {
                new SliderRequest(getActivity(), SliderDialogFragment.this, requestBody, mAction).send(mRequestCode);
            }
        }

        private void rotateLoading(ValueAnimator animation) {
            // The value is an Integer because the animator was built with ofInt.
            int value = (Integer) animation.getAnimatedValue();
            sliderLoading.setRotation(value);
        }

    }

    /**
     * A single recorded drag sample; toArray packs it as [0, x, y, timeOffset], with the long
     * offset converted to float.
     */
    private static class SlidePoint {

        float posX;
        float posY;
        long timeOffset;

        public float[] toArray() {
            return new float[]{0.0F, posX, posY, timeOffset};
        }

    }

    @Override
    void recycle() {
        // Each step checks for null because recycle can run before the views or listener exist.
        // The animator loses its listeners before being dropped.
        if (sliderBlock != null) {
            sliderBlock.clearAnimation();
        }
        if (greenBlock != null) {
            greenBlock.clearAnimation();
        }
        if (sliderLoading != null) {
            sliderLoading.clearAnimation();
        }
        if (mOnBlockTouthListener != null) {
            if (mOnBlockTouthListener.animator != null) {
                mOnBlockTouthListener.animator.cancel();
                mOnBlockTouthListener.animator.removeAllUpdateListeners();
                mOnBlockTouthListener.animator = null;
            }
            mOnBlockTouthListener = null;
        }
    }

    @Override
    String getCid() {
        return "c_o5uz5nfk";
    }

    @Override
    int getType() {
        return 71;
    }
}
