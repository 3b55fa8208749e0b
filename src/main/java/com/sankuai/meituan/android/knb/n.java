package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.titans.ui.d_2;
import com.sankuai.meituan.android.knb.e.b_2;
import com.sankuai.meituan.android.knb.e.q;

/**
 * The web container as a screen's part: each call goes to the KNBWebViewDelegate it wraps, in the
 * order of the screen's lifecycle (a: create, a: view, b: view ready, a/b/c/d/e: start, resume,
 * pause, stop, destroy). g() takes the screen's look, h() the page to load.
 */
public class n {
    private final KNBWebViewDelegate delegate;

    n(KNBWebViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void a(Activity activity, Bundle arguments) {
        delegate.onCreate(activity, arguments);
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return delegate.onCreateView(inflater, container);
    }

    public void b(Bundle savedInstanceState) {
        delegate.onActivityCreated(savedInstanceState);
    }

    public void a() {
        delegate.onStart();
    }

    public void b() {
        delegate.onResume();
    }

    public void c() {
        delegate.onPause();
    }

    public void d() {
        delegate.onStop();
    }

    public void e() {
        delegate.onDestroy();
    }

    /** Loads the page again. */
    public void f() {
        delegate.reload();
    }

    public void a(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    public void a(int requestCode, String[] permissions, int[] grantResults) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void a(q listener) {
        delegate.setErrorListener(listener);
    }

    public void a(b_2 listener) {
        delegate.setPageListener(listener);
    }

    public Ui g() {
        return new Ui();
    }

    public Page h() {
        return new Page();
    }

    /**
     * The screen's look: its title bar icons, progress bar and error page. The container draws none
     * of these of its own, so it keeps nothing of the look.
     */
    public class Ui {
        public void a(d_2 config) {
        }
    }

    /** The page: what it loads and its background colour. */
    public class Page {
        public void a(String url) {
            delegate.loadUrl(url);
        }

        public void a(int backgroundColor) {
            delegate.setBackgroundColor(backgroundColor);
        }
    }
}
