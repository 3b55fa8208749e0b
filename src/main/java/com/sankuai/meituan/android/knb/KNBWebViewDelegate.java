package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.titans.service.OfflineServiceManager;
import com.dianping.titans.service.OfflineWebHandler;
import com.dianping.titans.service.ResourceResponse;
import com.sankuai.meituan.android.knb.e.PageListener;
import com.sankuai.meituan.android.knb.e.WebViewErrorListener;

/**
 * The web screen's content: a web view that loads the "url" argument. A link under the app's web
 * scheme (KnbConfig's provider, such as "dplite://web?url=...") loads its url in place, a link of
 * another non-web scheme goes to the screen that handles it, and back steps back in the page's
 * history until there is none, then closes the screen. A page's resources come from its scope's
 * offline bundle when the offline service holds them.
 */
public class KNBWebViewDelegate {
    private Activity activity;
    private Bundle arguments;
    private WebView webView;
    private OfflineWebHandler offline;
    private WebViewErrorListener errorListener;
    private PageListener pageListener;

    /** Hears a web view that could not be made. */
    public void setErrorListener(WebViewErrorListener listener) {
        errorListener = listener;
    }

    /** Hears the pages that finish loading and those that fail. */
    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    public void onCreate(Activity activity, Bundle arguments) {
        this.activity = activity;
        this.arguments = arguments;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        try {
            webView = new WebView(activity);
        } catch (RuntimeException e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
            throw e;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        KnbConfig.Provider provider = KnbConfig.getProvider();
        if (provider != null && !TextUtils.isEmpty(provider.getUserAgent())) {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + provider.getUserAgent());
        }
        offline = OfflineServiceManager.getWebViewHandler(webView);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * Null lets the web view fetch the resource itself. The offline handler keeps the
             * charset under mime, the status text under encoding and the content type under url.
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (offline == null) {
                    return null;
                }
                if (request.isForMainFrame()) {
                    offline.setMainDocUrl(request.getUrl().toString());
                }
                ResourceResponse response = offline.loadOffline(request.getUrl().toString());
                if (response == null || response.getStream() == null) {
                    return null;
                }
                return new WebResourceResponse(response.getUrl(), response.getMime(), response.getStatusCode(),
                        response.getEncoding(), response.getHeaders(), response.getStream());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return open(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageListener != null) {
                    pageListener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (pageListener != null) {
                    pageListener.onReceivedError(errorCode, description, failingUrl);
                }
            }
        });
        return webView;
    }

    /** False for a web address, which the web view loads itself. */
    private boolean open(String url) {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return false;
        }
        KnbConfig.Provider provider = KnbConfig.getProvider();
        if (provider != null && !TextUtils.isEmpty(provider.getWebScheme()) && url.startsWith(provider.getWebScheme())) {
            String target = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(target)) {
                webView.loadUrl(target);
            }
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignore) {
        }
        return true;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        String url = arguments == null ? null : arguments.getString("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    public void onStart() {
    }

    public void onResume() {
        webView.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        webView.onPause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        OfflineServiceManager.releaseWebView(webView);
        webView.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
