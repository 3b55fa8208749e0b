package com.dianping.lite.init;

import com.dianping.base.push.pushservice.PushServiceSwitch;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.service.DpIdManager;

/**
 * What the push service reads from the app, read fresh on each call.
 */
public class PushEnvironment implements PushServiceSwitch.Environment {
    @Override
    public String dpid() {
        return DpIdManager.getInstance().getCachedDpid();
    }

    @Override
    public String userId() {
        return LiteApplication.instance().accountService().getUserId();
    }
}
