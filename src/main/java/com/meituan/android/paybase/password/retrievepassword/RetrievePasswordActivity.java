package com.meituan.android.paybase.password.retrievepassword;

import android.app.Activity;
import android.content.Intent;

import com.meituan.android.paybase.config.AppContextHolder;
import com.meituan.android.paybase.webview.WebViewActivity;

/**
 * The payment host's page for getting back a forgotten payment password, for the scene that asks.
 */
public class RetrievePasswordActivity extends WebViewActivity {

    public static void start(Activity activity, int scene) {
        String link = AppContextHolder.getInstance().getPayHost() + "/i/password/retrieve?scene=" + scene;
        activity.startActivity(new Intent(activity, RetrievePasswordActivity.class).putExtra("url", link));
    }
}
