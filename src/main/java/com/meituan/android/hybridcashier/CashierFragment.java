/*
 * Wraps a web container in a fragment that shows one cashier page. onCreate builds and configures
 * the container, each lifecycle callback forwards to it, and loadUrl sends it a new address. The
 * url field is the shared state: loadUrl sets it, and the page listeners compare the host and path
 * of each loaded or failed address against it to decide which outcome metrics to report.
 */
package com.meituan.android.hybridcashier;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.titans.ui.WebUiConfig;
import com.sankuai.meituan.android.knb.KNBWebContainer;
import com.sankuai.meituan.android.knb.KNBWebContainerFactory;
import com.sankuai.meituan.android.knb.e.PageListener;
import com.sankuai.meituan.android.knb.e.WebViewErrorListener;

public class CashierFragment extends Fragment {

    private static final String TAG = "hybrid cashier/" + CashierFragment.class.getName();

    /**
     * Created in onCreate; loadUrl, refresh and every lifecycle forward dereference it, so they
     * need onCreate to have run first.
     */
    private KNBWebContainer webDelegate;

    /**
     * The last address accepted by loadUrl; it stays null until the first accepted call, and the
     * page listeners parse it for comparison.
     */
    private String url;

    public void loadUrl(String url) {
        // A null or empty address is reported with code 1120021 and ignored, which leaves the
        // current page and url unchanged.
        if (TextUtils.isEmpty(url)) {
            PayStatistics.reportNativeError(getActivity(), 1120021);
            return;
        }
        if (TextUtils.equals(this.url, url)) {
            // 避免重复添加
            return;
        }

        // The page-show event is written only for a new address and before the field changes; for
        // example, loading A, A, B writes two events.
        PayStatistics.reportPageShow(this);

        this.url = url;
        webDelegate.getPage().loadUrl(this.url);
    }

    public void refresh() {
        webDelegate.reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webDelegate = KNBWebContainerFactory.create(0);
        // The container receives the host activity and the fragment arguments before its UI config
        // and listeners are set.
        webDelegate.onCreate(getActivity(), getArguments());
        webDelegate.getUi().setConfig(createWebConfig());
        // Every container error is reported twice, as native error 1120022 and as a command report
        // with code -9753, whatever page was loading.
        webDelegate.setErrorListener(new WebViewErrorListener() {
            @Override
            public void onError(Throwable throwable) {
                PayStatistics.reportNativeError(CashierFragment.this.getActivity(), 1120022);
                com.meituan.android.paybase.common.analyse.cat.CatAnalytics.reportCommand("paybiz_dispatch_hybrid_cashier", -9753);
            }
        });

        webDelegate.setPageListener(new PageListener() {
            @Override
            public void onReceivedError(int i, String s, String s1) {
                super.onReceivedError(i, s, s1);
                // 仅统计当前页面（host 与 path 一致）的加载错误
                Uri failingUri = Uri.parse(s1).buildUpon().build();
                Uri expectedUri = Uri.parse(CashierFragment.this.url).buildUpon().build();
                if (TextUtils.equals(failingUri.getPath(), expectedUri.getPath())
                        && TextUtils.equals(failingUri.getHost(), expectedUri.getHost())) {
                    PayStatistics.reportNativeError(CashierFragment.this.getActivity(), 1120023);
                    com.meituan.android.paybase.common.analyse.cat.CatAnalytics.reportCommand("paybiz_dispatch_hybrid_cashier", -9753);
                }
            }

            @Override
            public void onPageFinished(String s) {
                super.onPageFinished(s);
                // A finish whose host and path match the requested url reports command code 200;
                // finishes of any other page report nothing.
                Uri finishedUri = Uri.parse(s).buildUpon().build();
                Uri expectedUri = Uri.parse(CashierFragment.this.url).buildUpon().build();
                if (TextUtils.equals(finishedUri.getPath(), expectedUri.getPath())
                        && TextUtils.equals(finishedUri.getHost(), expectedUri.getHost())) {
                    com.meituan.android.paybase.common.analyse.cat.CatAnalytics.reportCommand("paybiz_dispatch_hybrid_cashier", 200);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return webDelegate.onCreateView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webDelegate.getPage().setBackgroundColor(-1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        webDelegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        webDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webDelegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        webDelegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webDelegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the container without the superclass call, so the container alone
        // handles them.
        webDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        webDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps the container's chrome (up indicator, back text, close and share icons, progress bar,
     * network-error layout) to this module's resources; it is applied once, in onCreate.
     */
    private WebUiConfig createWebConfig() {
        WebUiConfig config = new WebUiConfig();

        config.setUpIndicator(R.drawable.pay_hybrid_cashier__ic_home_as_up_indicator);
        config.setBackText(R.drawable.pay_hybrid_cashier__ic_web_back_text);
        config.setCloseIcon(R.drawable.pay_hybrid_cashier__ic_web_close);
        config.setShareIcon(R.drawable.pay_hybrid_cashier__share_icon);
        config.setProgress(R.drawable.pay_hybrid_cashier__horizontal_progress);
        config.setNetworkErrorLayout(R.layout.pay_hybrid_cashier__network_error);

        return config;
    }
}
