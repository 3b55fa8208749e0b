/*
 * Requests update-check configuration from an MApiService and turns the answer into an UpdateInfo
 * handed to UpdateManager. The singleton must first get a Context and service through init; until
 * then refresh and fetch return without doing anything. refresh tracks one request in
 * currentRequest, aborting the previous one, and its shared handler applies only the response to
 * that tracked request. fetch sends a separate request whose ConfigCallback applies its result
 * unconditionally and forwards it to an Rx Subscriber. Both paths write the static config that
 * getConfig and buildUpdateInfo read.
 */
package com.dianping.lite.utils;

import android.content.Context;
import android.os.Build;

import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.RequestHandler;
import com.dianping.lite.data.UpdateConfig;
import com.dianping.lite.requests.CheckUpdateRequest;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.model.SimpleMsg;
import com.dianping.update.a.UpdateManager;
import com.dianping.update.c.UpdateInfo;


import rx.Subscriber;

public class UpdateChecker {
    /**
     * Static and shared by both request paths; holds new UpdateConfig(false) until a response or
     * resetConfig replaces it.
     */
    private static UpdateConfig config = new UpdateConfig(false);
    private MApiService mapiService;
    private Context context;
    /**
     * The latest request sent by refresh; configCallback compares responses to it by reference to
     * drop stale ones.
     */
    private ApiResponse currentRequest;

    private UpdateChecker() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, during class
     * initialization, which the JVM runs once.
     */
    private static class InstanceHolder {
        private static UpdateChecker instance = new UpdateChecker();
    }

    public static UpdateChecker getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context content, MApiService mapiService) {
        this.context = content;
        this.mapiService = mapiService;
    }

    /**
     * Requires init; any earlier tracked request is aborted with the shared handler before the new
     * one replaces it.
     */
    public void refresh() {
        if (context == null || mapiService == null)
            return;
        if (currentRequest != null)
            mapiService.abort(currentRequest, configCallback, true);
        currentRequest = buildDefaultRequest();
        mapiService.exec(currentRequest, configCallback);
    }


    public void fetch(boolean isActive, Subscriber<? super UpdateConfig> callback) {
        if (context == null || mapiService == null)
            return;
        // This local shadows the configCallback field, so fetch uses its own per-call handler and
        // never touches currentRequest.
        ConfigCallback configCallback = new ConfigCallback(callback);
        ApiResponse request = buildRequest(isActive);
        mapiService.exec(request, configCallback);
    }

    private ApiResponse buildDefaultRequest() {
        CheckUpdateRequest request = new CheckUpdateRequest();
        request.cacheType = CacheType.DISABLED;
        request.versionCode = AppEnvironment.getVersionCode(context);
        request.appId = "248";
        request.brand = Build.BRAND;
        return request.build();
    }

    /**
     * Same request as buildDefaultRequest, plus appInstallDays and appLaunchCount, both set to 0.
     */
    private ApiResponse buildRequest(boolean isActive) {
        CheckUpdateRequest request = new CheckUpdateRequest();
        request.cacheType = CacheType.DISABLED;
        request.versionCode = AppEnvironment.getVersionCode(context);
        request.appId = "248";
        request.brand = Build.BRAND;
        request.appInstallDays = 0;
        request.appLaunchCount = 0;
        return request.build();
    }

    /**
     * Shared handler used by refresh; a failure resets config for whichever request it was
     * handling.
     */
    private RequestHandler<UpdateConfig> configCallback = new RequestHandler<UpdateConfig>() {

        @Override
        public void onRequestFailed(ApiResponse apiResponse, SimpleMsg simpleMsg) {
            resetConfig();
        }

        @Override
        public void onRequestFinish(ApiResponse apiResponse, UpdateConfig updateConfig) {
            onConfigLoaded(apiResponse, updateConfig);
        }


        public void onConfigLoaded(ApiResponse<UpdateConfig> apiResponse, UpdateConfig updateConfig) {
            // Reference comparison: a response to a request already replaced by a later refresh is
            // dropped, leaving config and UpdateManager unchanged.
            if (currentRequest == apiResponse) {
                config = updateConfig;
                UpdateManager.getInstance().setUpdateInfo(buildUpdateInfo());
            }
        }
    };

    /**
     * Replaces config with a fresh UpdateConfig(false) whose updateDialogShowTime is 7;
     * UpdateManager is not updated here.
     */
    private void resetConfig() {
        config = new UpdateConfig(false);
        config.updateDialogShowTime = 7;
    }

    /**
     * Copies fields from getConfig into a new UpdateInfo; when config is null the UpdateInfo keeps
     * its defaults and gets no appName.
     */
    private UpdateInfo buildUpdateInfo() {
        UpdateInfo updateInfo = new UpdateInfo();
        UpdateConfig updateConfig = getConfig();
        if (updateConfig != null) {
            updateInfo.appName = "示例应用";
            updateInfo.expiredVersionCode = updateConfig.expiredVersionCode;
            updateInfo.forceUpdateDesc = updateConfig.forceUpdateDesc;
            updateInfo.forceUpdate = updateConfig.forceUpdate;
            updateInfo.updateDialogShowTime = updateConfig.updateDialogShowTime;
            updateInfo.updatePopButtonName = updateConfig.updatePopButtonName;
            updateInfo.downloadFileSha1 = updateConfig.downloadFileSha1;
            updateInfo.url = updateConfig.url;
            updateInfo.versionImg = updateConfig.versionImg;
            updateInfo.versionNote = updateConfig.versionNote;
            updateInfo.versionSuggestion = updateConfig.versionSuggestion;
            updateInfo.versionTitle = updateConfig.versionTitle;
            updateInfo.versionName = updateConfig.versionName;
            updateInfo.versionCode = updateConfig.versionCode;
            updateInfo.huiduInvite = updateConfig.huiduInvite;
        }
        return updateInfo;
    }

    /**
     * Per-call handler for fetch: on failure nothing happens, so the subscriber receives neither
     * onNext nor onError.
     */
    class ConfigCallback extends RequestHandler<UpdateConfig> {
        private Subscriber<? super UpdateConfig> callback;

        @Override
        public void onRequestFailed(ApiResponse apiResponse, SimpleMsg simpleMsg) {
        }

        @Override
        public void onRequestFinish(ApiResponse apiResponse, UpdateConfig o) {
            onConfigLoaded(apiResponse, o);
        }


        public ConfigCallback(Subscriber<? super UpdateConfig> l) {
            this.callback = l;
        }

        /**
         * There is no currentRequest check here, so this result overwrites config even while a
         * refresh is pending; the subscriber then gets onNext followed by onCompleted.
         */
        public void onConfigLoaded(ApiResponse<UpdateConfig> apiResponse, UpdateConfig updateConfig) {
            config = updateConfig;
            UpdateManager.getInstance().setUpdateInfo(buildUpdateInfo());
            callback.onNext(updateConfig);
            callback.onCompleted();
        }
    }


    public static UpdateConfig getConfig() {
        return config;
    }

}
