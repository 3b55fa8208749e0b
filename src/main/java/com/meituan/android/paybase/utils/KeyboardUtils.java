/*
 * Hides or shows the soft keyboard through the input method service for a given view, and measures
 * a string's pixel height with a text paint. All methods are static and keep no state.
 */
package com.meituan.android.paybase.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideKeyboard(View view) {
        Context context = view.getContext();
        IBinder binder = view.getWindowToken();
        // A view not attached to a window has no window token, so the hide request is skipped
        // instead of being sent with a null token.
        if (context != null && binder != null) {
            hideKeyboardFromWindow(view.getContext(), binder);
        }
    }

    private static void hideKeyboardFromWindow(Context context, IBinder binder) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(binder, 0);
    }

    public static void showKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 0);
    }

    /** The height the text takes in the paint, measured into bounds. */
    public static int getTextHeight(TextPaint paint, String text, Rect bounds) {
        // The caller's rect is overwritten; height() is bottom minus top, so bounds of top -20 and
        // bottom 5 give 25.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
