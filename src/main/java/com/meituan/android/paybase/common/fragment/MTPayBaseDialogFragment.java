/*
 * Base dialog fragment that ties its lifecycle to AnalyseReporter page tracking. onCreate builds a
 * per-instance key and registers the page name under it. onResume and onPause then send view and
 * disappear reports under that same key, unless inManualMode returns true. Page names are built by
 * walking up through the parent fragment or the host activity.
 */
package com.meituan.android.paybase.common.fragment;

import android.os.Bundle;

import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.common.analyse.PageProperties;
import com.meituan.android.paybase.fragment.BaseDialogFragment;

import java.util.HashMap;

public abstract class MTPayBaseDialogFragment extends BaseDialogFragment {

    /**
     * Set in onCreate and passed to every later report, so it stays null until onCreate has run.
     */
    protected String mPageInfoKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageInfoKey = AnalyseReporter.generatePageInfoKey(this);
        AnalyseReporter.initPageInfo(mPageInfoKey, getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!inManualMode()) {
            String page = getPageName();
            AnalyseReporter.setDefaultPageInfo(mPageInfoKey, page);
            AnalyseReporter.reportPageView(mPageInfoKey, page, getPageProperties());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!inManualMode()) {
            AnalyseReporter.reportPageDisappear(mPageInfoKey, getPageName(), getPageProperties());
        }
    }

    public String getPageName() {
        // The result is the parent's page name, then an underscore and this class's simple name.
        // For example, a PayDialog inside a PayBaseFragment named P_Main gives P_Main_PayDialog.
        // With neither kind of parent nor a PayBaseActivity host, the result is just _PayDialog.
        String pageName = "_" + getClass().getSimpleName();
        if (getParentFragment() instanceof PayBaseFragment) {
            pageName = ((PayBaseFragment) getParentFragment()).getPageName() + pageName;
        } else if (getParentFragment() instanceof MTPayBaseDialogFragment) {
            pageName = ((MTPayBaseDialogFragment) getParentFragment()).getPageName() + pageName;
        } else if (getActivity() instanceof PayBaseActivity) {
            pageName = ((PayBaseActivity) getActivity()).getPageId() + pageName;
        }
        return pageName;
    }

    public HashMap<String, Object> getPageProperties() {
        HashMap<String, Object> pageProperties = new HashMap<>();
        PageProperties.appendCommonProperties(pageProperties);
        return pageProperties;
    }

    protected boolean inManualMode() {
        return false;
    }

}
