/*
 * Base for custom APIs that are called by name with JSON parameters and a result callback. Every
 * host-facing helper forwards to the ActivityHost given in setActivityAndAppId, so that call must
 * come first. Before it, mActivity is null and the helpers throw NullPointerException. onCreate,
 * onDestroy and onActivityResult are empty hooks for subclasses.
 */
package com.meituan.mmp.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Keep;

import java.io.File;

import org.json.JSONObject;

@Keep
public abstract class CustomApi {

    private ActivityHost mActivity;
    private String mAppId;

    public abstract void invoke(String api, JSONObject param, IApiCallback callback);

    protected final void startActivityForResult(final Intent intent) {
        mActivity.launchActivity(intent, 97);
    }

    protected final void startActivity(final Intent intent) {
        // Passes -1 instead of the fixed 97 that startActivityForResult uses for every request.
        mActivity.launchActivity(intent, -1);
    }

    public final void setActivityAndAppId(final ActivityHost host, final String appId) {
        mActivity = host;
        mAppId = appId;
    }

    protected final String getAppId() {
        return mAppId;
    }

    protected Context getContext() {
        return mActivity.getContext();
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(final int requestCode, final Intent data, final IApiCallback callback) {

    }

    protected final Bitmap getTopPageBitmap() {
        return mActivity.getTopPageBitmap();
    }

    protected final File transformLocalPathToFile(final String path) {
        return mActivity.toFile(path);
    }

    protected final String getShareEnvironment() {
        return mActivity.getShareEnvironment();
    }

}
