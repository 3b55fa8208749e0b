/*
 * Shows a static description page that hides the keyboard whenever it becomes visible. It is built
 * through instance, which stores a request code in the arguments and keeps the switch listener
 * directly on the fragment.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.paybase.utils.KeyboardUtils;

/**
 * @description 描述页
 */
public class DescriptionFragment extends BaseFragment {

    public static Fragment instance(String device, FragmentSwitchListener fragmentSwitchListener) {
        DescriptionFragment fragment = new DescriptionFragment();
        Bundle argument = new Bundle();
        // The listener is set on a field, not saved in the Bundle, so it is lost if the fragment
        // is recreated from its arguments.
        fragment.mFragmentSwitchListener = fragmentSwitchListener;
        // The device value is stored under the key "request_code".
        argument.putString("request_code", device);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nested fragments cannot be retained, so only a top-level instance keeps itself, and with
        // it the listener field, across configuration changes.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_description, container, false);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            KeyboardUtils.hideKeyboard(getView());
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    int getType() {
        return 2147483645;
    }

    @Override
    String getCid() {
        return null;
    }

    @Override
    void recycle() {

    }
}
