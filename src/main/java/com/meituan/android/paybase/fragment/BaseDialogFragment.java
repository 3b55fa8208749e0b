/*
 * Gives payment dialogs the same start as other payment screens: it logs its creation with
 * PayLogger under its class name and passes its state to FragmentStateUtils when saved and again
 * when recreated.
 */
package com.meituan.android.paybase.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.meituan.android.paybase.log.PayLogger;
import com.meituan.android.paybase.utils.FragmentStateUtils;
import com.meituan.android.paybase.utils.TypeAnnotation;

/**
 * The payment dialogs' base: as BaseFragment, it logs its creation and keeps its marked fields
 * across recreation.
 */
@TypeAnnotation
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logged ahead of super.onCreate, so the entry comes before anything the base class does.
        PayLogger.logEvent(getClass().getName(), "onCreate");
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            FragmentStateUtils.restoreState(this, getClass(), savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentStateUtils.saveState(this, getClass(), outState);
    }
}
