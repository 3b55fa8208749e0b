/*
 * Reads dimensions, drawables and strings through the context kept by EnvironmentHolder, converts
 * dp and sp to pixels with the display metrics, checks phone numbers and shows short toasts. The
 * int-id toast methods resolve the string from the given context and all end in showToast(Context,
 * String), which ignores a null context or an empty message.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ErrorChecker;
import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.retrofit.Error;

/**
 * Sizes, texts and images from the app's resources, for the verification screens.
 */
public class DensityUtils {
    private static Context context() {
        return EnvironmentHolder.getInstance().getContext();
    }

    public static float getDimen(int id) {
        return context().getResources().getDimension(id);
    }

    public static float dpToPx(float dp) {
        // Multiplies by the density factor: 16 dp at density 2.0 gives 32 px.
        return dp * context().getResources().getDisplayMetrics().density;
    }

    public static Drawable getDrawable(int id) {
        return context().getResources().getDrawable(id);
    }

    public static void setText(TextView view, int textId) {
        view.setText(textId);
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
    }

    /** An 11-digit number starting with 1 in China (86); 4 to 15 digits elsewhere. */
    public static boolean isValidPhone(String countryCode, String phone) {
        // matches needs the whole string to fit, so 13800000000 passes for 86 while +8613800000000
        // or a spaced number fails; phone must not be null.
        return "86".equals(countryCode) ? phone.matches("1\\d{10}") : phone.matches("\\d{4,15}");
    }

    public static float spToPx(float sp) {
        // Uses scaledDensity, so the user's font size setting scales the result.
        return sp * context().getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dpToPxInt(float dp) {
        // The cast truncates: 15 dp at density 1.5 is 22.5 px and becomes 22.
        return (int) dpToPx(dp);
    }

    /** The message shown when the server's data cannot be used. */
    public static String getDefaultErrorTip() {
        return getString(R.string.yoda_error_net);
    }

    public static String getString(int id) {
        return context().getString(id);
    }

    /** The error shown when a check's answer cannot be used. */
    public static Error getDefaultError() {
        // Uses the same NETWORK_ERROR code that VerifyCall gives a failed post.
        return new Error(ErrorChecker.NETWORK_ERROR, getString(R.string.yoda_error_net));
    }

    public static void showToast(Context context, int messageId) {
        showMessage(context, messageId);
    }

    public static void showMessage(Context context, int messageId) {
        if (context != null) {
            showToast(context, context.getString(messageId));
        }
    }

    /** A toast from the screen the view is on. */
    public static void showToast(android.view.View anchor, int messageId) {
        if (anchor != null) {
            showMessage(anchor.getContext(), messageId);
        }
    }

    public static void showToast(android.view.View anchor, String message) {
        if (anchor != null) {
            showToast(anchor.getContext(), message);
        }
    }

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
