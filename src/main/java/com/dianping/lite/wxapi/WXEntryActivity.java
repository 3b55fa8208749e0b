/*
 * An activity that passes its launching Intent, and any later Intent delivered to it, to the
 * IWXAPI handler with itself as the event listener. It closes once a response arrives; requests
 * reach onReq and have no effect.
 */
package com.dianping.lite.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dianping.lite.BaseActivity;
import com.dianping.lite.monitor.WxHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI remoteLoginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
    }

    public void initTitleBar() {
        // A new API handle is fetched on every call, including each onNewIntent.
        remoteLoginReceiver = WxHelper.getApi(this);
        remoteLoginReceiver.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so initTitleBar reads the new Intent through getIntent rather than
        // the one that started the activity.
        setIntent(intent);
        initTitleBar();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response, of any type or result, finishes the activity.
        finish();
    }
}
