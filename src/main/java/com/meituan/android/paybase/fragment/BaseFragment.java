/*
 * Base support-library fragment that logs its lifecycle callbacks, saves its state into the
 * outgoing bundle and restores it from the bundle on recreation, and shows or hides a network
 * error view inside its root view. Subclasses get all of this by extending it and may override
 * onBackPressed.
 */
package com.meituan.android.paybase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paybase.log.PayLogger;
import com.meituan.android.paybase.utils.FragmentStateUtils;
import com.meituan.android.paybase.utils.TypeAnnotation;
import com.meituan.android.paybase.widgets.neterrorview.NetErrorView;
import com.meituan.android.paybase.widgets.neterrorview.NetErrorViewUtils;

@TypeAnnotation
public class BaseFragment extends Fragment {
    @Override
    public void onCreate (Bundle savedInstanceState){
        PayLogger.logEvent(getClass().getName(), "onCreate");
        super.onCreate(savedInstanceState);
        // A null bundle means first creation, so there is nothing to restore; restoring runs after
        // super.onCreate.
        if (savedInstanceState != null){
            FragmentStateUtils.restoreState(this, getClass(), savedInstanceState);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        PayLogger.logLifecycle(getClass().getName(), "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        PayLogger.logLifecycle(getClass().getName(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        PayLogger.logLifecycle(getClass().getName(), "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart () {
        PayLogger.logLifecycle(getClass().getName(), "onStart");
        super.onStart();
    }

    @Override
    public void onResume () {
        PayLogger.logLifecycle(getClass().getName(), "onResume");
        // Resume is recorded twice: once as a lifecycle step and once through a separate resume
        // log.
        PayLogger.logResume(getClass().getName());
        super.onResume();
    }

    @Override
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        // Runs after super so this class's fields go into the same bundle that onCreate later
        // hands to restoreState.
        FragmentStateUtils.saveState(this, getClass(), outState);
    }

    public void showNetErrorView(NetErrorView.ErrorType errorType) {
        // Defaults are an empty title and message and error code 0.
        showNetErrorView(errorType, "", "", 0);
    }

    public void showNetErrorView(NetErrorView.ErrorType errorType, String errorTitle, String errorMessage, int errorCode) {
        View rootView = getView();
        // getView() is null before a view exists or after it is destroyed, and instanceof is false
        // for null or a non-container root, so nothing is shown.
        if (rootView instanceof ViewGroup) {
            NetErrorViewUtils.showError((ViewGroup)rootView, errorType, errorTitle, errorMessage, errorCode);
        }
    }

    public void hideNetErrorView() {
        View rootView = getView();
        if (rootView instanceof ViewGroup) {
            NetErrorViewUtils.hideError((ViewGroup)rootView);
        }
    }

    public boolean onBackPressed() {
        // Returns false unless a subclass overrides it.
        return false;
    }

}
