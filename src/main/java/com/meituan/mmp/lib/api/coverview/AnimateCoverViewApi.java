/*
 * Handles the animateCoverView call by animating an existing cover view toward a target style. The
 * view is found from the page's view id and the viewId key. Its position, alpha, rotation and
 * scale are then animated together from their current values to those in finalStyle, and success
 * is reported when the animation ends.
 */
package com.meituan.mmp.lib.api.coverview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.mmp.lib.PageHost;
import com.meituan.mmp.lib.page.view.CoverViewWrapper;
import com.meituan.mmp.lib.page.view.PageViewComponent;
import com.meituan.mmp.lib.util.DisplayUtils;
import com.meituan.mmp.main.IApiCallback;

import org.json.JSONObject;

public class AnimateCoverViewApi extends PageViewComponent<View> {

    public AnimateCoverViewApi(Context context, PageHost page) {
        super(context, page);
    }

    @Override
    protected String getViewKey(JSONObject param) {
        return param.optString("viewId");
    }

    @Override
    protected View createView(JSONObject param) {
        // Animation works only on views that already exist, so asking this component to create one
        // throws.
        throw new UnsupportedOperationException("");
    }

    @Override
    public String[] getApiNames() {
        return new String[]{"animateCoverView"};
    }

    @Override
    public void invoke(String event, JSONObject param, IApiCallback callback) {
        // Any other event name returns without calling the callback.
        if ("animateCoverView".equals(event)) {
            animate(param, callback);
            return;
        }
    }

    private void animate(final JSONObject param, final IApiCallback callback) {
        String key = getViewKey(param);
        CoverViewWrapper vw = findCoverView(getViewId(param), key);
        JSONObject finalStyle = param.optJSONObject("finalStyle");
        if (vw == null || finalStyle == null) {
            callback.onFail();
            return;
        }
        // Only a wrapper holding an ImageView, TextView or CoverScrollView child, as found by
        // findChildOfType, is animated. Any other wrapper fails.
        boolean canAnimate =
                vw.findChildOfType(ImageView.class) != null
                        || vw.findChildOfType(TextView.class) != null
                        || vw.findChildOfType(CoverScrollView.class) != null;
        if (!canAnimate) {
            callback.onFail();
            return;
        }
        // The target left and top go through DisplayUtils.optDp. When a value is absent, the
        // fallback is built from the view's current x or y via pxToDp.
        float x = DisplayUtils.optDp(finalStyle, "left", DisplayUtils.pxToDp(vw.getX()));
        float y = DisplayUtils.optDp(finalStyle, "top", DisplayUtils.pxToDp(vw.getY()));
        // An absent key defaults to the view's current value, so that property animates from its
        // value to the same value.
        float opacity = (float) finalStyle.optDouble("opacity", vw.getAlpha());
        float rotate = (float) finalStyle.optDouble("rotate", vw.getRotation());
        float sx = (float) finalStyle.optDouble("scaleX", vw.getScaleX());
        float sy = (float) finalStyle.optDouble("scaleY", vw.getScaleY());
        final int duration = param.optInt("duration", 300);
        String easing = param.optString("easing", "linear");

        // ObjectAnimator drives each named property through the matching View setter (setX for
        // "x", and so on), starting from the current value.
        ObjectAnimator x1 = ObjectAnimator.ofFloat(vw, "x", vw.getX(), x);
        ObjectAnimator y1 = ObjectAnimator.ofFloat(vw, "y", vw.getY(), y);
        ObjectAnimator opacity1 = ObjectAnimator.ofFloat(vw, "alpha", vw.getAlpha(), opacity);
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(vw, "rotation", vw.getRotation(), rotate);
        ObjectAnimator sx1 = ObjectAnimator.ofFloat(vw, "scaleX", vw.getScaleX(), sx);
        ObjectAnimator sy1 = ObjectAnimator.ofFloat(vw, "scaleY", vw.getScaleY(), sy);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        // Easing names map as follows: ease gives accelerate-decelerate, ease-in gives accelerate,
        // and ease-out gives decelerate. Any other name, including the default linear, falls back
        // to LinearInterpolator.
        BaseInterpolator timeInterpolator = null;
        if (easing != null) {
            if (easing.equals("ease")) {
                timeInterpolator = new AccelerateDecelerateInterpolator();
            } else if (easing.equals("ease-in")) {
                timeInterpolator = new AccelerateInterpolator();
            } else if (easing.equals("ease-out")) {
                timeInterpolator = new DecelerateInterpolator();
            }
        }
        set.setInterpolator(timeInterpolator == null ? new LinearInterpolator() : timeInterpolator);
        // onAnimationEnd also runs after a cancel, so success is reported in that case too.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onSuccess(null);
            }
        });
        // All six animators start at once and share the set's duration (300 ms by default) and its
        // interpolator.
        set.playTogether(x1, y1, opacity1, rotate1, sx1, sy1);
        set.start();
    }
}
