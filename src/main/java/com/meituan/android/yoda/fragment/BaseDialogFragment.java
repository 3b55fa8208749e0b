package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.meituan.android.yoda.analytics.AnalyticsReporter;

import com.meituan.android.yoda.data.YodaResultStore;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;

import java.util.Map;

/**
 * A verification screen shown as a dialog, for the request code in its arguments
 * ("request_code") and the action that code guards. Closing it, or backing out, is a cancel.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    FragmentSwitchListener mFragmentSwitchListener;
    StatusWatcher<Integer> mStatusWatcher;
    String mRequestCode;
    String mAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestCode = getArguments() == null ? null : getArguments().getString("request_code");
        mAction = YodaResultStore.action(mRequestCode);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        recycle();
        onCancel(mRequestCode);
    }

    public void onCancel(String requestCode) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onCancel(requestCode);
        }
    }

    public void onListSwitch(String requestCode, int type, Bundle extras) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onListSwitch(requestCode, type, extras);
        }
    }

    public void onFragmentSwitch(String requestCode, int type, Bundle extras) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onFragmentSwitch(requestCode, type, extras);
        }
    }

    void dismissOnFinish() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        recycle();
    }

    void dismissOnCancel() {
        dismissOnFinish();
        onCancel(mRequestCode);
    }

    boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /** Reports that the screen shows the view, under the view's analytics bid. */
    void viewBindData(View view, String bid) {
        if (view != null) {
            AnalyticsReporter.with(createEmptyCollection(bid)).report();
        }
    }

    /** An analytics event of this screen: its bid, the screen's cid, the request code and type. */
    Map<String, Object> createEmptyCollection(String bid) {
        return AnalyticsReporter.event(bid, getCid(), mRequestCode, getType());
    }

    abstract void recycle();

    abstract String getCid();

    abstract int getType();
}
