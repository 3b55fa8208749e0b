/*
 * Base fragment with the same AnalyseReporter page tracking as MTPayBaseDialogFragment. It makes a
 * key in onCreate and sends view and disappear reports in onResume and onPause, unless
 * inManualMode returns true. It also forwards progress-dialog calls to its host activity. Its
 * getPageName gives nested fragments and dialogs the prefix for their own names.
 */
package com.meituan.android.paybase.common.fragment;

import android.os.Bundle;

import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.common.analyse.PageProperties;
import com.meituan.android.paybase.fragment.BaseFragment;

import java.util.HashMap;

public class PayBaseFragment extends BaseFragment {

    protected String mPageInfoKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must exist before initPageInfo is called, and the reports in onResume and
        // onPause pass it too.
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

	public void showProgress() {
        // The isAdded check means getActivity is non-null here. The cast needs the host to be a
        // PayBaseActivity and throws ClassCastException otherwise.
        if (isAdded()) {
            ((PayBaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void showProgress(boolean cancellable) {
        if (isAdded()) {
            ((PayBaseActivity) getActivity()).showProgressDialog(cancellable);
        }
    }

    public void hideProgress() {
        if (isAdded()) {
            ((PayBaseActivity) getActivity()).hideProgressDialog();
        }
    }

	public String getPageName() {
        // Names build up through the parents. A fragment Child inside a PayBaseFragment named
        // Page_Parent gives Page_Parent_Child. A top-level fragment in an activity with page id
        // Page gives Page_Child.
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

	public HashMap<String, Object> getPageProperties(){
        HashMap<String, Object> pageProperties = new HashMap<>();
        PageProperties.appendCommonProperties(pageProperties);
		return pageProperties;
	}

    /**
     * Returning true turns off the automatic reports in onResume and onPause.
     */
    protected boolean inManualMode() {
        return false;
    }
}
