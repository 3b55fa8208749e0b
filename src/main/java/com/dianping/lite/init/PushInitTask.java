/*
 * Keeps the push token record current by sending new values through PushTokenReporter. Four
 * sources feed it: the PushServiceSwitch token listener, account logins, dpid changes, and a
 * broadcast announcing a new token. init only registers these listeners and reports nothing
 * itself.
 */
package com.dianping.lite.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dianping.base.push.pushservice.PushServiceSwitch;
import com.dianping.base.push.pushservice.PushTokenReporter;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.account.AccountChangeListener;
import com.dianping.lite.account.AccountService;
import com.dianping.lite.service.DpIdManager;

public class PushInitTask extends InitTask {
    public PushInitTask(LiteApplication application) {
        super(application);
    }

    @Override
    public void init() {
        final PushTokenReporter pushService = new PushTokenReporter(application);
        PushServiceSwitch.setTokenListener(application, new PushServiceSwitch.TokenListener() {

            @Override
            public void onTokenReceived(String token) {
                // Uploads the cached dpid, the current user id and the new token together, using
                // the reporter created once in init.
                pushService.uploadToken(DpIdManager.getInstance().getCachedDpid(), LiteApplication.instance().accountService().getUserId(), token);
            }

        });
        application.accountService().addListener(new AccountChangeListener() {
            @Override
            public void onLogin(AccountService account) {
                // Login and dpid updates each build a fresh reporter from the application rather
                // than reusing the one above. Logout does nothing, so no user id is cleared here.
                new PushTokenReporter(application).updateUserId(account.getUserId());
            }

            @Override
            public void onLogout(AccountService account) {

            }
        });

        DpIdManager.getInstance().addListener(new DpIdManager.DpidChangeListener() {
            @Override
            public void onDpidChanged(String dpid, String previousDpid) {
                new PushTokenReporter(application).updateDpid(dpid);
            }
        });

        //监听 dpmtpush 获取的 token
        BroadcastReceiver tokenListener = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("com.dianping.dpmtpush.RECEIVE_TOKEN".equalsIgnoreCase(intent.getAction())) {
                    // The token is read back from PushServiceSwitch, not from the intent extras.
                    // The action check ignores case.
                    new PushTokenReporter(application).updateToken(PushServiceSwitch.getToken(context));
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dianping.dpmtpush.RECEIVE_TOKEN");
        // Registered on the application context, so the receiver is not tied to any activity.
        application.getApplicationContext().registerReceiver(tokenListener, intentFilter);
    }
}
