package com.dianping.titans.ui;

/**
 * A web screen's look, as resource ids: a, the up indicator; b, the share icon; d, the back text;
 * e, the close icon; f, the progress bar; g, the layout shown when the network fails.
 */
public class d_2 {
    int upIndicator;
    int shareIcon;
    int backText;
    int closeIcon;
    int progress;
    int networkErrorLayout;

    public void a(int resId) {
        upIndicator = resId;
    }

    public void b(int resId) {
        shareIcon = resId;
    }

    public void d(int resId) {
        backText = resId;
    }

    public void e(int resId) {
        closeIcon = resId;
    }

    public void f(int resId) {
        progress = resId;
    }

    public void g(int resId) {
        networkErrorLayout = resId;
    }
}
