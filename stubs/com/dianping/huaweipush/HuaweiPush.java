/*
 * Stand-in for a vendor push channel (an outside service that cannot be had here).
 */
package com.dianping.huaweipush;

import android.content.Context;

import com.dianping.base.push.pushservice.PushServiceSwitch;

public class HuaweiPush implements PushServiceSwitch.ThirdPartyPush {
    public HuaweiPush(Context context) {
    }
}
