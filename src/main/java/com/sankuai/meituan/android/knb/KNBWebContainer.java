package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.titans.ui.WebUiConfig;
import com.sankuai.meituan.android.knb.e.PageListener;
import com.sankuai.meituan.android.knb.e.WebViewErrorListener;

/**
 * The web container as a screen's part: each call goes to the KNBWebViewDelegate it wraps, in the
 * order of the screen's lifecycle. getUi() takes the screen's look, getPage() the page to load.
 */
public class KNBWebContainer {
    private final KNBWebViewDelegate delegate;

    KNBWebContainer(KNBWebViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void onCreate(Activity activity, Bundle arguments) {
        delegate.onCreate(activity, arguments);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return delegate.onCreateView(inflater, container);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        delegate.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        delegate.onStart();
    }

    public void onResume() {
        delegate.onResume();
    }

    public void onPause() {
        delegate.onPause();
    }

    public void onStop() {
        delegate.onStop();
    }

    public void onDestroy() {
        delegate.onDestroy();
    }

    /** Loads the page again. */
    public void reload() {
        delegate.reload();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setErrorListener(WebViewErrorListener listener) {
        delegate.setErrorListener(listener);
    }

    public void setPageListener(PageListener listener) {
        delegate.setPageListener(listener);
    }

    public Ui getUi() {
        return new Ui();
    }

    public Page getPage() {
        return new Page();
    }

    /**
     * The screen's look: its title bar icons, progress bar and error page. The container draws none
     * of these of its own, so it keeps nothing of the look.
     */
    public class Ui {
        public void setConfig(WebUiConfig config) {
        }
    }

    /** The page: what it loads and its background colour. */
    public class Page {
        public void loadUrl(String url) {
            delegate.loadUrl(url);
        }

        public void setBackgroundColor(int backgroundColor) {
            delegate.setBackgroundColor(backgroundColor);
        }
    }
}
