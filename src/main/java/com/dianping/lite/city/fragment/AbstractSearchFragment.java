package com.dianping.lite.city.fragment;

import android.support.v4.app.Fragment;

import com.dianping.archive.DPObject;

/**
 * A search panel laid over a screen; the screen hears of it through its listener.
 */
public abstract class AbstractSearchFragment extends Fragment {

    /**
     * Screens implement the calls they need; initTitleBar brings the screen's title back when
     * the search closes.
     */
    public interface SearchFragmentListener {
        default void onSearchStarted(DPObject keyword) {
        }

        default void onDataReceived(DPObject result) {
        }

        void initTitleBar();
    }

    protected SearchFragmentListener listener;

    public void setOnSearchFragmentListener(SearchFragmentListener listener) {
        this.listener = listener;
    }
}
