package com.dianping.titans.ui;

/**
 * A web screen's look, as resource ids: the up indicator, the share icon, the back text, the close
 * icon, the progress bar and the layout shown when the network fails.
 */
public class WebUiConfig {
    int upIndicator;
    int shareIcon;
    int backText;
    int closeIcon;
    int progress;
    int networkErrorLayout;

    public void setUpIndicator(int resId) {
        upIndicator = resId;
    }

    public void setShareIcon(int resId) {
        shareIcon = resId;
    }

    public void setBackText(int resId) {
        backText = resId;
    }

    public void setCloseIcon(int resId) {
        closeIcon = resId;
    }

    public void setProgress(int resId) {
        progress = resId;
    }

    public void setNetworkErrorLayout(int resId) {
        networkErrorLayout = resId;
    }
}
