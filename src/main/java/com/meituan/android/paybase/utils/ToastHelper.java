/*
 * Shows a snackbar-style toast on an activity and shows it again if another activity resumes
 * within one second. ToastConfig collects the message, subtitle, type and duration. Its show
 * method creates the lazy singleton, which registers lifecycle callbacks on the Application once.
 * showToast stores the config as currentToast and stamps the time. showWith then records the
 * target activity weakly and builds the view. onActivityResumed reads that shared state to decide
 * whether to show the toast again or drop it.
 */
package com.meituan.android.paybase.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.dialog.ErrorDialog;
import com.sankuai.meituan.android.ui.widget.SnackbarWidget;

import java.lang.ref.WeakReference;

/**
 * 在 Activity 上展示 Toast，若 1 秒内切换到新的 activity，会在新的 activity 上重新展示
 * <p>
 * 使用方法
 * new ToastHelper.ToastConfig()
 * .setMessage(errorMessage)
 * .setType(ErrorDialog.ToastType.TOAST_TYPE_EXCEPTION)
 * .setSubtitle("")
 * .show(activity);
 * 约束: 需要一直有 activity
 */
public final class ToastHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ToastHelper instance;

    /**
     * The most recently shown config. The first resume that comes more than 1000 ms after it was
     * shown clears it.
     */
    private ToastConfig currentToast;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (currentToast != null) {
                // Only showToast sets shownAt, so showing again does not extend the window. For
                // example, with a toast shown at 10000 ms, a resume at 10600 shows it again and a
                // resume at 11200 clears currentToast. Math.abs still counts a clock that stepped
                // backwards as within the window.
                long diff = System.currentTimeMillis() - currentToast.getShownAt();
                if (Math.abs(diff) <= 1000) {
                    // The check is by identity. The activity last shown on is skipped, while a
                    // cleared reference or a different activity triggers another show.
                    if (null == currentToast.getActivityRef() || currentToast.getActivityRef().get() != activity) {
                        showWith(activity, currentToast);
                    }
                } else {
                    currentToast = null;
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Of the given activity, only its Application is used, for registration. As a singleton, this
     * registration happens only on first construction.
     */
    private ToastHelper(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private static ToastHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper(activity);
                }
            }
        }
        return instance;
    }

    private SnackbarWidget buildToastView(Activity activity, ToastConfig config) {
        String mainTitle = config.getMessage();
        // Passes 0 as SnackbarWidget's duration argument when longDuration is set, and -1
        // otherwise.
        SnackbarWidget toastView =
                new SnackbarWidget(activity, mainTitle, config.isLongDuration() ? 0 : -1);
        toastView.setBackgroundColor(activity.getResources().getColor(R.color.paybase__toast_background_color)).setCornerRadius(
                (float) activity.getResources().getDimensionPixelSize(R.dimen.paybase__toast_radius));
        View view = toastView.getView();
        // Text size, subtitle and icon are applied only when the root view is a LinearLayout;
        // otherwise only the colour and corner radius are set.
        if (view instanceof LinearLayout) {
            TextView toastTextView = (TextView) view.findViewById(R.id.snackbar_text);
            if (toastTextView != null) {
                toastTextView.setTextSize(16.0f);
                if (!TextUtils.isEmpty(config.getSubtitle())) {
                    toastTextView.setText(ErrorDialog.buildTitleWithSubtitle(
                            mainTitle,
                            config.getSubtitle(),
                            activity.getResources().getColor(R.color.paybase__black3)));
                }
            }
            View customView = null;
            // Success and exception types get an icon layout; any other type, including null, gets
            // none.
            if (ErrorDialog.ToastType.TOAST_TYPE_SUCCESS == config.getType()) {
                customView = View.inflate(activity, R.layout.paybase__toast_icon_right, null);
            } else if (ErrorDialog.ToastType.TOAST_TYPE_EXCEPTION == config.getType()) {
                customView = View.inflate(activity, R.layout.paybase__toast_icon_error, null);
            }
            if (null != customView) {
                toastView.addIconView(customView);
            }
        }
        return toastView;
    }

    private void showToast(Activity activity, ToastConfig config) {
        // currentToast and shownAt are set before showing, so a resume that happens afterwards
        // sees this toast as current.
        currentToast = config;
        config.setShownAt(System.currentTimeMillis());
        showWith(activity, config);
    }

    private void showWith(Activity activity, ToastConfig config) {
        // A weak reference lets the config name the activity without keeping it alive. Each new
        // show updates it, so that activity is not shown the toast again.
        config.setActivityRef(new WeakReference<Activity>(activity));
        buildToastView(activity, config).show();
    }


    /**
     * Each public setter returns this for chaining. Only ToastHelper writes shownAt and
     * activityRef.
     */
    public static class ToastConfig {
        private String message;
        private String subtitle;
        private ErrorDialog.ToastType type;
        private boolean longDuration;
        private WeakReference<Activity> activityRef;
        private long shownAt;

        String getMessage() {
            return message;
        }

        String getSubtitle() {
            return subtitle;
        }

        ErrorDialog.ToastType getType() {
            return type;
        }

        long getShownAt() {
            return shownAt;
        }

        void setShownAt(long shownAt) {
            this.shownAt = shownAt;
        }

        WeakReference<Activity> getActivityRef() {
            return activityRef;
        }

        void setActivityRef(WeakReference<Activity> activityRef) {
            this.activityRef = activityRef;
        }

        boolean isLongDuration() {
            return longDuration;
        }

        public ToastConfig setMessage(String message) {
            this.message = message;
            return this;
        }

        public ToastConfig setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public ToastConfig setType(ErrorDialog.ToastType type) {
            this.type = type;
            return this;
        }

        public ToastConfig setLongDuration(boolean longDuration) {
            this.longDuration = longDuration;
            return this;
        }

        /**
         * The first call creates the singleton using this activity's Application.
         */
        public void show(Activity activity) {
            getInstance(activity).showToast(activity, this);
        }
    }
}
