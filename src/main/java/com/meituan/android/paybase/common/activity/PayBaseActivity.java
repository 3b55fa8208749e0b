/*
 * Gives each payment screen shared lifecycle work: on every resume it logs a page view through
 * AnalyseReporter using getPageId and getAnalyseExtras, which subclasses override; it saves and
 * restores state through FragmentStateUtils around recreation; and it manages one loading dialog
 * at a time. The destroyed flag, set in onCreate and onDestroy, lets showProgressDialog and
 * subclasses refuse work on a screen that is gone.
 */
package com.meituan.android.paybase.common.activity;

import android.os.Bundle;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.activity.BaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.dialog.progressdialog.LoadingDialog;
import com.meituan.android.paybase.utils.FragmentStateUtils;
import com.meituan.android.paybase.utils.TypeAnnotation;

import java.util.HashMap;

/**
 * The payment screens' base: it logs the page's view with its id and extras, shows a loading
 * dialog on request, keeps its marked fields across recreation and tells its subclasses whether it
 * has been destroyed.
 */
@TypeAnnotation
public class PayBaseActivity extends BaseActivity {
    protected boolean destroyed;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        if (savedInstanceState != null) {
            // Null on a first start; otherwise puts back what onSaveInstanceState handed to
            // FragmentStateUtils for the same class.
            FragmentStateUtils.restoreState(this, getClass(), savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyseReporter.logMessage(getPageId(), "page view", getAnalyseExtras());
    }

    public String getPageId() {
        return getClass().getSimpleName();
    }

    public HashMap<String, Object> getAnalyseExtras() {
        return new HashMap<>();
    }

    public void showProgressDialog() {
        showProgressDialog(true);
    }

    public void showProgressDialog(boolean cancelable) {
        // A second call while one is showing returns here, so dialogs never stack and the field
        // keeps pointing at the visible one.
        if (isFinishing() || destroyed || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        loadingDialog = new LoadingDialog(this, R.drawable.paybase__orc_upload_loading, getString(R.string.paybase__progress_dialog_text_1));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentStateUtils.saveState(this, getClass(), outState);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its screen's window.
        hideProgressDialog();
        destroyed = true;
        super.onDestroy();
    }
}
