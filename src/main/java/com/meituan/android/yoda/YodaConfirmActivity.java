/*
 * Hosts one verification run: onCreate takes the caller's theme and listener, builds a container
 * with a progress spinner over it, and asks the dispatcher to fetch and show the request code's
 * screen. The screens then call back into it to switch screens, report busy status, share a picked
 * country code and end the run. Each ending passes to the listener under the activity's own
 * request code before the activity finishes.
 */
package com.meituan.android.yoda;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meituan.android.yoda.bridge.CountryCodeHost;
import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.data.ResultWrapper;
import com.meituan.android.yoda.data.YodaResultStore;
import com.meituan.android.yoda.dispatch.FragmentDispatcher;
import com.meituan.android.yoda.interfaces.CountryCodeCallback;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.retrofit.Error;

import java.util.ArrayList;
import java.util.List;

/**
 * The verification screen that YodaVerifier opens (ACTION_VERIFY): it shows the screen for the
 * request code, in the caller's theme, with a progress while a check is out, and tells the
 * caller's listener how it ended.
 */
public class YodaConfirmActivity extends FragmentActivity implements FragmentSwitchListener, StatusWatcher<Integer>,
        CountryCodeHost {
    private String requestCode;
    /**
     * The caller's listener; it is set to null after a success, so no later ending reaches it.
     */
    private VerifyResultListener listener;
    private ProgressBar progress;
    private final List<CountryCodeCallback> countryCodeCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("theme", 0);
        // A theme of 0 means none was given; the theme must be set before super.onCreate builds
        // the window and its views.
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getStringExtra("requestCode");
        // After a configuration change takeListener would return null, since it removes the entry
        // on the first take, so the recreated activity uses the listener retained by the old one.
        Object retained = getLastCustomNonConfigurationInstance();
        listener = retained != null ? (VerifyResultListener) retained : YodaVerifier.takeListener(requestCode);
        FrameLayout content = new FrameLayout(this);
        // The dispatcher and the switch methods add screens into the view with this id.
        content.setId(R.id.yoda_fragment_container);
        progress = new ProgressBar(this);
        progress.setVisibility(View.GONE);
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        FrameLayout root = new FrameLayout(this);
        root.addView(content);
        // Added after the content so the spinner draws above the screens.
        root.addView(progress, center);
        setContentView(root);
        FragmentDispatcher.obtain(0).dispatch(EnvironmentHolder.getInstance().getBaseUrl(), requestCode, this,
                R.id.yoda_fragment_container, this, this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Carries the listener over to the activity recreated after a configuration change.
        return listener;
    }

    @Override
    public void onStatusChanged(Integer status) {
        // Shows the spinner only for the busy status; any other value hides it.
        progress.setVisibility(status == BUSY ? View.VISIBLE : View.GONE);
    }

    /** A switch to a group of the verification's types the server offers shows the group's first type. */
    @Override
    public void onListSwitch(String code, int index, Bundle extras) {
        ResultWrapper wrapper = YodaResultStore.get(code);
        // Both an unknown code and an index outside the server's groups end the run with an error.
        if (wrapper == null || index < 0 || index >= wrapper.verifyTypes.groups.size()) {
            onError(code, new Error(0, "暂无其他验证方式"));
            return;
        }
        onFragmentSwitch(code, wrapper.verifyTypes.groups.get(index).get(0), extras);
    }

    /** A switch to a type without a screen here keeps the user on the present one. */
    @Override
    public void onFragmentSwitch(String code, int type, Bundle extras) {
        if (!FragmentDispatcher.obtain(0).show(this, R.id.yoda_fragment_container, code, type, this, this)) {
            Toast.makeText(this, "暂时无法使用此项验证", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void registerCountryCodeCallback(CountryCodeCallback callback) {
        countryCodeCallbacks.add(callback);
    }

    @Override
    public void unregisterCountryCodeCallback(CountryCodeCallback callback) {
        countryCodeCallbacks.remove(callback);
    }

    @Override
    public List<CountryCodeCallback> getCountryCodeCallbacks() {
        // A copy, so a callback can unregister itself while the list is walked.
        return new ArrayList<>(countryCodeCallbacks);
    }

    /** Back leaves a screen the user was handed on to, or else cancels the verification. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            onCancel(requestCode);
        }
    }

    @Override
    public void onYodaResponse(String code, String responseCode) {
        if (listener != null) {
            // Answers with the activity's request code rather than the code argument, as the
            // cancel and error paths also do.
            listener.onYodaResponse(requestCode, responseCode);
            listener = null;
        }
        // The screen shows its success for a second before it closes.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void onCancel(String code) {
        if (listener != null) {
            listener.onCancel(requestCode);
        }
        finish();
    }

    @Override
    public void onError(String code, Error error) {
        if (listener != null) {
            listener.onError(requestCode, error);
        }
        finish();
    }
}
