/*
 * Builds a vertical layout of navigation bar, page area and tab bar, then extracts the package
 * and, once that finishes, reads its config, registers the APIs, starts the service and opens the
 * entry page. Open pages form a stack kept in two parallel lists (pages and pageBridges, where the
 * same index means the same page): the top page is visible and the ones below are hidden. Script
 * calls arrive on the web view's bridge thread and are posted to the main thread. There, invoke
 * handles navigation itself and hands other names to the API manager, and ScriptCallback sends
 * each answer back to the calling web view. Events published by the service go to the pages in
 * scope, and events published by a page go to the service.
 */
package com.meituan.mmp.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.mmp.lib.api.ApiManager;
import com.meituan.mmp.lib.api.camera.CameraComponent;
import com.meituan.mmp.lib.api.canvas.CanvasComponent;
import com.meituan.mmp.lib.map.MapViewHandler;
import com.meituan.mmp.lib.api.coverview.AnimateCoverViewApi;
import com.meituan.mmp.lib.api.network.DownloadFileApi;
import com.meituan.mmp.lib.api.network.RequestApi;
import com.meituan.mmp.lib.api.network.UploadFileApi;
import com.meituan.mmp.lib.bridge.PageBridge;
import com.meituan.mmp.lib.bridge.ScriptBridge;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.model.TabItemInfo;
import com.meituan.mmp.lib.page.Page;
import com.meituan.mmp.lib.page.view.CustomNavigationBar;
import com.meituan.mmp.lib.page.view.MTNavigationBar;
import com.meituan.mmp.lib.page.view.PageWebView;
import com.meituan.mmp.lib.page.view.TabItemView;
import com.meituan.mmp.lib.unzip.ZipExtractor;
import com.meituan.mmp.lib.util.DisplayUtils;
import com.meituan.mmp.lib.util.FileUtils;
import com.meituan.mmp.lib.util.HttpClientManager;
import com.meituan.mmp.lib.util.MMPStorage;
import com.meituan.mmp.lib.web.HeraWebView;
import com.meituan.mmp.lib.web.WebViewConfig;
import com.meituan.mmp.main.ActivityHost;
import com.meituan.mmp.main.EventRegistry;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one mini-program package: extracts it, reads its app-config.json, starts its service
 * script and shows its pages, each with the navigation bar the host makes, under the tab bar
 * when the config has one. Pages and the service reach the runtime through the "HeraJSCore"
 * script interface: API calls by name, answered through HeraJSBridge.invokeCallbackHandler, and
 * events between the service and the pages.
 */
public class HeraActivity extends Activity implements ActivityHost, PageHost {
    /**
     * launch writes all these extras. onCreate reads only the app id and the path.
     */
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_APP_PATH = "appPath";
    public static final String EXTRA_APP_NAME = "appName";
    public static final String EXTRA_APP_ICON = "appIcon";
    public static final String EXTRA_DEBUG = "debug";
    private static final String BRIDGE_NAME = "HeraJSCore";
    /**
     * Only results coming back with this code are passed on to the API manager.
     */
    private static final int REQUEST_CODE_API = 97;

    /**
     * The web view's script interface calls run off the main thread, and this handler moves them
     * onto it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * pages and pageBridges are parallel stacks: index i of each belongs to the same page. Every
     * push and pop changes both together, and PagesBridge depends on this.
     */
    private final List<Page> pages = new ArrayList<>();
    private final List<PageBridge> pageBridges = new ArrayList<>();
    private final List<TabItemView> tabs = new ArrayList<>();
    private String appId;
    private AppConfig appConfig;
    private ApiManager apiManager;
    private HeraWebView service;
    private FrameLayout navigationBarContainer;
    private FrameLayout pageContainer;
    private LinearLayout tabBar;
    private WebViewConfig webViewConfig;

    /**
     * Opens a package; the context may be the application's.
     */
    public static void launch(Context context, String userId, String appId, String appPath, String appName,
                              String appIcon, boolean debug, Bundle extras) {
        // The extras bundle is added after the named extras, so any of its keys that repeat one
        // replaces it.
        Intent intent = new Intent(context, HeraActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_APP_PATH, appPath);
        intent.putExtra(EXTRA_APP_NAME, appName);
        intent.putExtra(EXTRA_APP_ICON, appIcon);
        intent.putExtra(EXTRA_DEBUG, debug);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-activity context, such as the application, needs a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The version directory a package extracts to: "assets" for the bundled one, else the
     * package file's name without its extension.
     */
    static String versionOf(String appPath) {
        // Examples: a bundled asset path gives "assets", "/sdcard/app/v3.mmp" gives "v3",
        // "a.b.zip" gives "a.b" (cut at the last dot), and ".pkg" keeps the whole name because the
        // dot is at index 0.
        if (appPath.startsWith("file:///android_asset/")) {
            return "assets";
        }
        String name = new File(appPath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display metrics are set before dpToPxRounded is used for the tab bar's height below.
        DisplayUtils.setDisplayMetrics(getResources().getDisplayMetrics());
        appId = getIntent().getStringExtra(EXTRA_APP_ID);
        final String appPath = getIntent().getStringExtra(EXTRA_APP_PATH);
        final String version = versionOf(appPath);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        navigationBarContainer = new FrameLayout(this);
        pageContainer = new FrameLayout(this);
        tabBar = new LinearLayout(this);
        // The tab bar is hidden until the config turns out to have tab items.
        tabBar.setVisibility(View.GONE);
        root.addView(navigationBarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the pages all the space left over between the two
        // bars.
        root.addView(pageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPxRounded(50)));
        setContentView(root);

        appConfig = new AppConfig(appId, version);
        // A throwaway WebView supplies the platform's default user agent, which the host can then
        // change.
        webViewConfig = new WebViewConfig(MMPEnvHelper.getCustomUserAgent(new WebView(this).getSettings().getUserAgentString()));
        apiManager = new ApiManager(this, appId);
        ZipExtractor.unzip(this, appId, version, appPath, false, new ZipExtractor.UnzipCallback() {
            @Override
            public void onUnzipped(boolean success) {
                // If the activity is already finishing when extraction ends, nothing is started.
                if (!isFinishing()) {
                    start(success);
                }
            }
        });
    }

    private void start(boolean unzipped) {
        // No config is read when extraction failed. config is also null when reading the file
        // failed.
        String config = unzipped ? readFile(new File(appConfig.getAppStorageDir(this), "app-config.json")) : null;
        if (config == null) {
            showError("小程序加载失败");
            return;
        }
        // The config is parsed and marked ready before any API, tab or page that reads it is
        // created.
        appConfig.parseConfig(config);
        appConfig.setReady(true);
        HttpClientManager.getInstance().initTimeouts(appConfig);
        apiManager.register(new RequestApi(this));
        apiManager.register(new DownloadFileApi(this, appConfig));
        apiManager.register(new UploadFileApi(this, appConfig));
        apiManager.register(new AnimateCoverViewApi(this, this));
        apiManager.register(new CanvasComponent(this, this, appConfig));
        // A single PagesBridge is shared by the map and camera components. It routes each of their
        // events to the bridge of the page the event names.
        PageBridge pagesBridge = new PagesBridge();
        apiManager.register(new MapViewHandler(this, this, pagesBridge, appConfig, apiManager));
        apiManager.register(new CameraComponent(this, this, pagesBridge, appConfig));
        // The service is started before the first page opens.
        startService();
        List<TabItemInfo> tabItems = appConfig.getTabBarItems();
        if (tabItems != null && !tabItems.isEmpty()) {
            showTabBar(tabItems);
        }
        String entry = appConfig.getEntryPagePath();
        // When the config names no entry page, the first tab's page is opened instead.
        if (TextUtils.isEmpty(entry) && tabItems != null && !tabItems.isEmpty()) {
            entry = tabItems.get(0).pagePath;
        }
        openPage(entry, "appLaunch");
    }

    private static String readFile(File file) {
        // Reads up to the file's length. If the stream ends early, only the bytes actually read
        // are decoded. Any I/O failure is logged and gives null, which start reports as a load
        // error.
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            Logger.error("HeraActivity", "cannot read " + file + ": " + e.getMessage());
            return null;
        }
    }

    private void showError(String message) {
        TextView text = new TextView(this);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        // The message is placed in the page area, so the bars stay as they are.
        pageContainer.addView(text);
    }

    /**
     * The service script runs in the engine the host chose (a web view by default), hidden.
     */
    private void startService() {
        // Builds the host's engine class through its (Context, AppConfig, WebViewConfig)
        // constructor. A reflection failure, or a class that is not a HeraWebView, falls back to a
        // plain HeraWebView.
        try {
            service = (HeraWebView) MMPEnvHelper.getServiceEngineClazz()
                    .getConstructor(Context.class, AppConfig.class, WebViewConfig.class)
                    .newInstance(this, appConfig, webViewConfig);
        } catch (ReflectiveOperationException | ClassCastException e) {
            service = new HeraWebView(this, appConfig, webViewConfig);
        }
        // The interface is added before loadUrl, because a WebView exposes an added interface to
        // scripts only from the next load onwards.
        service.addJavascriptInterface(new JsBridge(service), BRIDGE_NAME);
        service.loadUrl(FileUtils.resolvePath(this, "service.html", appConfig));
    }

    private void showTabBar(List<TabItemInfo> items) {
        tabBar.setBackgroundColor(Color.parseColor(appConfig.getTabBarBackgroundColor()));
        tabBar.setVisibility(View.VISIBLE);
        for (final TabItemInfo info : items) {
            TabItemView tab = new TabItemView(this, appConfig);
            tab.setInfo(info);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tab closes every open page and opens that tab's page as the only
                    // one.
                    openAlone(info.pagePath, "switchTab");
                }
            });
            tabs.add(tab);
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    // ---- pages ----

    /**
     * Shows a page over the current one. openType is how it was opened: appLaunch, navigateTo,
     * redirectTo, switchTab or reLaunch.
     */
    private void openPage(String url, String openType) {
        final PageWebView webView = new PageWebView(this, appConfig, webViewConfig);
        webView.setContentUrl(url);
        webView.setOpenType(openType);
        webView.setRefreshEnable(appConfig.isPullDownRefreshEnabled(url));
        // Each page gets its own bridge object, so its invoke answers go back to this web view.
        webView.addJavascriptInterface(new JsBridge(webView), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                // Tells the page it is ready once the web view has finished loading it.
                webView.onPageReady();
            }
        });
        webView.setAllowEvaluate(true);
        PageBridge bridge = new WebViewPageBridge(webView);
        Page page = new Page(this, webView, bridge);
        page.setBackgroundColor(Color.parseColor(appConfig.getBackgroundColor(url)));
        if (!pages.isEmpty()) {
            // The previous top page is hidden but kept, so that navigateBack can show it again.
            pages.get(pages.size() - 1).setVisibility(View.GONE);
        }
        pages.add(page);
        pageBridges.add(bridge);
        // Registered here and unregistered in closeTopPage, so the registry holds exactly the open
        // pages' bridges.
        EventRegistry.register(bridge);
        pageContainer.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after the page is added, so that pages.size() == 1 in showNavigationBar is true
        // only for the first page.
        showNavigationBar(url);
        selectTab(url);
        String path = AppConfig.normalizePagePath(url);
        // The fixed scheme and host exist only so Uri can split off the query. For
        // "pages/detail?id=7" the query is "id=7", and the page loads path + ".html?id=7". A url
        // without a query loads just the file.
        Uri query = Uri.parse("mmp://app.example/" + url);
        String pageUrl = FileUtils.resolvePath(this, path + ".html", appConfig);
        webView.loadUrl(query.getQuery() == null ? pageUrl : pageUrl + "?" + query.getQuery());
    }

    private void showNavigationBar(String url) {
        CustomNavigationBar bar = MMPEnvHelper.getNavigationBarFactory() != null
                ? MMPEnvHelper.getNavigationBarFactory().onCreateCustomNavigationBar(this, pages.size() == 1)
                : new MTNavigationBar(this);
        String title = appConfig.getNavigationBarTitle(url);
        bar.setNavigationBarTitle(title == null ? "" : title);
        bar.setBackgroundColor(Color.parseColor(appConfig.getNavigationBarBackgroundColor(url)));
        bar.setNavigationBarTextColor(Color.parseColor(appConfig.getNavigationBarTextColor(url)));
        // The container holds a single bar, which is replaced for every page shown.
        navigationBarContainer.removeAllViews();
        navigationBarContainer.addView(bar);
    }

    private CustomNavigationBar navigationBar() {
        // Null before any page has been shown. Otherwise it is the bar of the page shown most
        // recently.
        return navigationBarContainer.getChildCount() > 0 ? (CustomNavigationBar) navigationBarContainer.getChildAt(0) : null;
    }

    private void selectTab(String url) {
        String path = AppConfig.normalizePagePath(url);
        for (TabItemView tab : tabs) {
            // A tab is selected when its path matches the page's path after both are normalised;
            // every other tab is deselected. A page that is not a tab leaves none selected.
            tab.setSelected(path.equals(AppConfig.normalizePagePath(tab.getPagePath())));
        }
    }

    private void closeTopPage() {
        // The stack must not be empty, because remove(size − 1) would throw. Every caller checks
        // this first. The page's web view is destroyed, not kept.
        Page page = pages.remove(pages.size() - 1);
        PageBridge bridge = pageBridges.remove(pageBridges.size() - 1);
        EventRegistry.unregister(bridge);
        pageContainer.removeView(page);
        page.getWebView().destroy();
    }

    /**
     * Closes delta pages; closing the last one closes the program.
     */
    private void navigateBack(int delta) {
        // A delta of 0 or less still closes one page, and the loop stops when the stack is empty.
        // For example, a delta of 3 with 2 pages open closes both and then finishes.
        for (int i = 0; i < Math.max(delta, 1) && !pages.isEmpty(); i++) {
            closeTopPage();
        }
        if (pages.isEmpty()) {
            finish();
            return;
        }
        Page top = pages.get(pages.size() - 1);
        // The page that is now on top is shown again, together with its bar and tab.
        top.setVisibility(View.VISIBLE);
        showNavigationBar(top.getWebView().getContentUrl());
        selectTab(top.getWebView().getContentUrl());
    }

    /** Closes every page and opens the url as the only one, telling the page how it was opened. */
    private void openAlone(String url, String openType) {
        while (!pages.isEmpty()) {
            closeTopPage();
        }
        openPage(url, openType);
    }

    public List<Page> getPages() {
        return pages;
    }

    @Override
    public Page getPage(int viewId) {
        // A linear search by view id, which returns null when no open page has that id.
        for (Page page : pages) {
            if (page.getViewId() == viewId) {
                return page;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back closes the top page. From the last page it finishes the activity.
        navigateBack(1);
    }

    // ---- API calls ----

    /**
     * Runs a call a page or the service made. The navigation calls are the runtime's own; any
     * other name goes to the API manager.
     */
    void invoke(String method, JSONObject param, IApiCallback callback) {
        switch (method) {
            case "navigateTo":
                openPage(param.optString("url"), "navigateTo");
                callback.onSuccess(null);
                return;
            case "redirectTo":
                // redirectTo replaces the top page. With no page open it just opens one.
                if (!pages.isEmpty()) {
                    closeTopPage();
                }
                openPage(param.optString("url"), "redirectTo");
                callback.onSuccess(null);
                return;
            case "switchTab":
                openAlone(param.optString("url"), "switchTab");
                callback.onSuccess(null);
                return;
            case "reLaunch":
                openAlone(param.optString("url"), "reLaunch");
                callback.onSuccess(null);
                return;
            case "navigateBack":
                // A missing delta defaults to 1.
                navigateBack(param.optInt("delta", 1));
                callback.onSuccess(null);
                return;
            case "setNavigationBarTitle":
                // Before any bar exists, the title is dropped but the call still succeeds.
                if (navigationBar() != null) {
                    navigationBar().setNavigationBarTitle(param.optString("title"));
                }
                callback.onSuccess(null);
                return;
            default:
                // The API manager reports false when no registered API takes the name. The script
                // then gets errMsg "name:fail not supported".
                if (!apiManager.invoke(method, param, callback)) {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("errMsg", method + ":fail not supported");
                    } catch (JSONException ignore) {
                    }
                    callback.onFail(error);
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_API) {
            apiManager.onActivityResult(resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Every page is closed first, so that each bridge is unregistered and each page web view
        // is destroyed before the service and the APIs.
        while (!pages.isEmpty()) {
            closeTopPage();
        }
        if (service != null) {
            service.destroy();
        }
        apiManager.destroy();
        super.onDestroy();
    }

    // ---- ActivityHost ----

    @Override
    public void launchActivity(Intent intent, int requestCode) {
        // A request code of -1 starts the activity without waiting for a result. Any other code
        // tells the API manager first and then starts for a result. Only REQUEST_CODE_API results
        // are passed back to it.
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            apiManager.onLaunchForResult();
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Bitmap getTopPageBitmap() {
        if (pages.isEmpty()) {
            return null;
        }
        Page top = pages.get(pages.size() - 1);
        // Each side is at least 1 pixel, because createBitmap throws on a zero size, as it would
        // for a page not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), 1), Math.max(top.getHeight(), 1), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public File toFile(String url) {
        if (url != null && url.startsWith("wdfile://")) {
            return new File(MMPStorage.getAppLibDir(this, appId), url.substring("wdfile://".length()));
        }
        return url == null ? null : new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
    }

    @Override
    public String getShareEnvironment() {
        return appConfig.getEnvVersion();
    }

    // ---- bridges ----

    /**
     * Sends a page its events: HeraJSBridge.subscribeHandler(event, data, pageId).
     */
    private static class WebViewPageBridge implements PageBridge {
        /**
         * The page web view that this bridge sends events to.
         */
        private final PageWebView webView;

        WebViewPageBridge(PageWebView webView) {
            this.webView = webView;
        }

        private void send(String event, String data, int pageId) {
            // The event name is quoted, and data is pasted in as raw JSON text (or null). For
            // example, send("onPageStart", "\"index\"", 3) runs
            // HeraJSBridge.subscribeHandler("onPageStart","index",3).
            webView.evaluateJavascript("HeraJSBridge.subscribeHandler(" + JSONObject.quote(event) + ","
                    + (data == null ? "null" : data) + "," + pageId + ")", null);
        }

        @Override
        public void onPageStart(String pageName) {
            // The page name is quoted because send inserts data without quoting it.
            send("onPageStart", JSONObject.quote(pageName), webView.getViewId());
        }

        @Override
        public void onPageEvent(String event, String data, int pageId) {
            send(event, data, pageId);
        }

        @Override
        public void onPageData(String data, String pageName, int[] callbackIds) {
            // Sent with this bridge's own view id.
            send("onPageData", data, webView.getViewId());
        }

        @Override
        public void onPageMessage(String event, JSONObject data, int pageId) {
            send(event, data == null ? null : data.toString(), pageId);
        }

        @Override
        public boolean hasPermission(String permissionName, String permissionScope) {
            return true;
        }

        @Override
        public void onPageEnd(String pageName) {
            send("onPageEnd", JSONObject.quote(pageName), webView.getViewId());
        }

        @Override
        public void onPageError(String error, String permissionName, int errorCode) {
            send("onPageError", JSONObject.quote(error), webView.getViewId());
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Hands a component's page event or message to the bridge of the page whose view id it names.
     */
    private class PagesBridge implements PageBridge {
        /**
         * Looks the page up by view id and takes the bridge at the same index. An unknown id gives
         * getPage null, indexOf −1, and so null.
         */
        private PageBridge of(int pageId) {
            int index = pages.indexOf(getPage(pageId));
            return index < 0 ? null : pageBridges.get(index);
        }

        @Override
        public void onPageStart(String pageName) {
        }

        @Override
        public void onPageEvent(String event, String data, int pageId) {
            // Events for a page that is not open are dropped.
            if (of(pageId) != null) {
                of(pageId).onPageEvent(event, data, pageId);
            }
        }

        @Override
        public void onPageData(String data, String pageName, int[] callbackIds) {
        }

        @Override
        public void onPageMessage(String event, JSONObject data, int pageId) {
            if (of(pageId) != null) {
                of(pageId).onPageMessage(event, data, pageId);
            }
        }

        @Override
        public boolean hasPermission(String permissionName, String permissionScope) {
            return true;
        }

        @Override
        public void onPageEnd(String pageName) {
        }

        @Override
        public void onPageError(String error, String permissionName, int errorCode) {
        }

        @Override
        public void reset() {
        }
    }

    /**
     * The "HeraJSCore" object a page's or the service's script calls.
     */
    public class JsBridge implements ScriptBridge {
        /**
         * Either the service or one page. publish compares it with service to tell which way an
         * event goes, and answers are evaluated back in it.
         */
        private final WebView webView;

        JsBridge(WebView webView) {
            this.webView = webView;
        }

        /**
         * An API call; the result comes back through HeraJSBridge.invokeCallbackHandler(callbackId,
         * {errMsg, ...}).
         */
        @JavascriptInterface
        public void invoke(final String method, final String data, final String callbackId) {
            // Posted to the main thread, where pages, bars and web views may be touched.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HeraActivity.this.invoke(method, parse(data), new ScriptCallback(webView, method, callbackId));
                }
            });
        }

        /**
         * An event from the service to the pages named in scopeId (a JSON array of page ids, all
         * pages when empty), or from a page to the service.
         */
        @JavascriptInterface
        @Override
        public void publish(final String channel, final String data, final String scopeId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The data is inserted unquoted as raw JSON, and the call carries no page id.
                    String script = "HeraJSBridge.subscribeHandler(" + JSONObject.quote(channel) + "," + data + ")";
                    if (webView == service) {
                        for (Page page : pages) {
                            // An empty scopeId reaches every open page. Otherwise only the ids
                            // listed in it are reached.
                            if (TextUtils.isEmpty(scopeId) || inScope(scopeId, page.getViewId())) {
                                page.getWebView().evaluateJavascript(script, null);
                            }
                        }
                    } else if (service != null) {
                        // An event from a page goes only to the service, if the service exists.
                        service.evaluateJavascript(script, null);
                    }
                }
            });
        }

        /**
         * A call answered at once; its result, or "" when the API answers later.
         */
        @JavascriptInterface
        @Override
        public String invokeSync(final String method, final String data, String channel) {
            // Blocks the script's thread until the main-thread call has run. The result is filled
            // in only if the API answers inside that call. An answer that comes later leaves "".
            final String[] result = {""};
            final CountDownLatch done = new CountDownLatch(1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        HeraActivity.this.invoke(method, parse(data), new IApiCallback() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                result[0] = ScriptCallback.withErrMsg(json, method + ":ok").toString();
                            }

                            @Override
                            public void onFail(JSONObject json) {
                                result[0] = ScriptCallback.withErrMsg(json, method + ":fail").toString();
                            }

                            @Override
                            public void onFail() {
                                onFail(null);
                            }
                        });
                    } finally {
                        // Counting down in finally releases the waiting thread even when invoke
                        // throws.
                        done.countDown();
                    }
                }
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                // On interruption the flag is restored and whatever result is set so far is
                // returned.
                Thread.currentThread().interrupt();
            }
            return result[0];
        }
    }

    private static boolean inScope(String scopeId, int viewId) {
        String id = String.valueOf(viewId);
        try {
            // Scopes such as "[3,5]" and "[\"5\"]" both match view id 5, because entries are
            // compared as strings. Text that is not a JSON array, such as " 5 ", is compared as a
            // single trimmed id.
            JSONArray ids = new JSONArray(scopeId);
            for (int i = 0; i < ids.length(); i++) {
                if (id.equals(ids.optString(i))) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            return id.equals(scopeId.trim());
        }
    }

    private static JSONObject parse(String data) {
        try {
            // Empty or malformed data gives an empty object, so the API runs with no parameters
            // instead of failing here.
            return TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Hands an API's answer back to the script that called it.
     */
    private static class ScriptCallback implements IApiCallback {
        private final WebView webView;
        private final String method;
        private final String callbackId;

        ScriptCallback(WebView webView, String method, String callbackId) {
            this.webView = webView;
            this.method = method;
            this.callbackId = callbackId;
        }

        static JSONObject withErrMsg(JSONObject json, String errMsg) {
            // The given object is changed and returned, and errMsg is added only when absent, so
            // an API's own errMsg is kept. For example, onSuccess({"x":1}) for "getFoo" sends
            // {"x":1,"errMsg":"getFoo:ok"}.
            JSONObject result = json == null ? new JSONObject() : json;
            try {
                if (!result.has("errMsg")) {
                    result.put("errMsg", errMsg);
                }
            } catch (JSONException ignore) {
            }
            return result;
        }

        /**
         * Answers may come from any thread; the web view takes them on the main one.
         */
        private void answer(JSONObject result) {
            // The callback id is quoted and the result is pasted in as JSON text.
            final String script = "HeraJSBridge.invokeCallbackHandler(" + JSONObject.quote(callbackId) + "," + result + ")";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }

        @Override
        public void onSuccess(JSONObject result) {
            answer(withErrMsg(result, method + ":ok"));
        }

        @Override
        public void onFail(JSONObject error) {
            answer(withErrMsg(error, method + ":fail"));
        }

        @Override
        public void onFail() {
            // A failure without details still reaches the script, as {"errMsg":"method:fail"}.
            onFail(null);
        }
    }
}
