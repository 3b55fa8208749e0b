/*
 * Builds a password page entirely in code: a cancel button, title and tip, a row of place marks, a
 * hidden error line, a retrieve button and a 4 by 3 number pad. Each key press edits the password
 * buffer and redraws the marks; the press that fills the last place calls onPasswordInserted.
 * Subclasses answer the result through showErrorTip, startErrorTipAnimation, resetPassword and
 * exitAnimation, and the first two need the views made by onCreateView. The panel fades in once
 * its view exists and fades out before a given action runs.
 */
package com.meituan.android.paybase.password;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.fragment.MTPayBaseDialogFragment;

/**
 * A payment password page: a title, a tip, six places for the digits and a number keyboard. The
 * sixth digit hands the password to onPasswordInserted. The panel slides in (enterAnimation) and out
 * (exitAnimation), and a refused password shakes its error tip.
 */
public abstract class AbstractPasswordKeyboardDialogFragment extends MTPayBaseDialogFragment {
    /**
     * Both the number of marks drawn and the length at which the password is handed on.
     */
    private static final int PASSWORD_LENGTH = 6;
    /**
     * Shared by the error shake and both fades.
     */
    private static final long ANIMATION_MILLIS = 200;

    /**
     * Held by the fragment rather than its views; only backspace and resetPassword shorten it.
     */
    private final StringBuilder password = new StringBuilder();
    private View panel;
    private TextView passwordView;
    private TextView errorTipView;
    /**
     * Consumed by the next shake's end.
     */
    private Runnable onAnimationFinish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        Button cancel = button("×");
        cancel.setOnClickListener(view -> onCancelClick());
        layout.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(text(getTitle(), 18));
        layout.addView(text(getTip(), 14));
        passwordView = text(null, 24);
        layout.addView(passwordView);
        errorTipView = text(null, 14);
        errorTipView.setTextColor(getResources().getColor(R.color.paybase__warning_text));
        errorTipView.setVisibility(View.INVISIBLE);
        layout.addView(errorTipView);
        Button retrieve = button(getString(R.string.paybase__password_retrieve));
        retrieve.setOnClickListener(view -> onRetrievePswClick());
        layout.addView(retrieve);
        // Pad keys in reading order, indexed row * 3 + column, so the last row holds a blank, 0
        // and backspace.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(getActivity());
            for (int column = 0; column < 3; column++) {
                String key = keys[row * 3 + column];
                Button button = button(key);
                // The blank key is a disabled button so the last row keeps three equal cells.
                button.setEnabled(!key.isEmpty());
                button.setOnClickListener(view -> onKey(key));
                // Width 0 with weight 1 splits each row into three equal columns.
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            layout.addView(line);
        }
        panel = layout;
        // Draws hollow marks, or filled ones for digits already in the buffer when the view is
        // rebuilt.
        showPassword();
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enterAnimation();
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(getActivity());
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private Button button(String label) {
        Button button = new Button(getActivity());
        button.setText(label);
        return button;
    }

    private void onKey(String key) {
        // Kept so that the hand-over fires only on the step into the sixth place.
        int lengthBefore = password.length();
        if ("⌫".equals(key)) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (password.length() < PASSWORD_LENGTH) {
            // Digits past the sixth are dropped; any accepted digit hides the tip left from a
            // refused password.
            password.append(key);
            errorTipView.setVisibility(View.INVISIBLE);
        }
        showPassword();
        // Example: with "12345" typed, pressing 6 takes the length from 5 to 6 and hands over
        // "123456"; pressing 7 next leaves it at 6 with lengthBefore 6, so nothing fires;
        // backspace then 9 fires again with "123459".
        if (password.length() == PASSWORD_LENGTH && lengthBefore < PASSWORD_LENGTH && !"⌫".equals(key)) {
            onPasswordInserted(password.toString());
        }
    }

    private void showPassword() {
        StringBuilder places = new StringBuilder();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Filled marks for typed digits, hollow for the rest: two digits give ●●○○○○.
            places.append(i < password.length() ? '●' : '○');
        }
        passwordView.setText(places);
    }

    public String getTitle() {
        return getString(R.string.paybase__password_title);
    }

    public String getTip() {
        // With no tip the tip line stays empty.
        return null;
    }

    /** The six digits typed. */
    protected abstract void onPasswordInserted(String password);

    public abstract void onRetrievePswClick();

    public abstract void onCancelClick();

    public boolean onBackPressed() {
        return false;
    }

    /** Whether the screen may close at once, without the panel's exit. */
    public boolean canClickExit() {
        return true;
    }

    public void resetPassword() {
        password.setLength(0);
        // The check lets a subclass clear the password before the view exists; the marks are drawn
        // later by onCreateView.
        if (passwordView != null) {
            showPassword();
        }
    }

    /** Run once when the error tip's shake ends. */
    public void setOnAnimationFinish(Runnable runnable) {
        onAnimationFinish = runnable;
    }

    public void showErrorTip(String message) {
        // The tip stays visible until the next digit is typed.
        errorTipView.setText(message);
        errorTipView.setVisibility(View.VISIBLE);
    }

    public void startErrorTipAnimation() {
        ObjectAnimator shake = ObjectAnimator.ofFloat(errorTipView, "translationX", 0, 20, -20, 10, -10, 0);
        shake.setDuration(ANIMATION_MILLIS);
        shake.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Runnable finish = onAnimationFinish;
                // Cleared before running, so the runnable fires for one shake only, while a
                // runnable it sets for a later shake is kept.
                onAnimationFinish = null;
                if (finish != null) {
                    finish.run();
                }
            }
        });
        shake.start();
    }

    public void enterAnimation() {
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
            // The panel is made visible first, then fades from alpha 0 to 1.
            ObjectAnimator.ofFloat(panel, "alpha", 0, 1).setDuration(ANIMATION_MILLIS).start();
        }
    }

    /** Hides the panel, then runs end. */
    public void exitAnimation(final Runnable end) {
        // Without a view there is nothing to fade, so end runs at once.
        if (panel == null) {
            end.run();
            return;
        }
        ObjectAnimator fade = ObjectAnimator.ofFloat(panel, "alpha", 1, 0).setDuration(ANIMATION_MILLIS);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Left invisible after the fade until enterAnimation shows it again.
                panel.setVisibility(View.INVISIBLE);
                end.run();
            }
        });
        fade.start();
    }
}
