/*
 * Stand-in for a vendor push channel (an outside service that cannot be had here).
 */
package com.dianping.xiaomipush;

import com.dianping.base.push.pushservice.PushServiceSwitch;

public class XiaomiPush implements PushServiceSwitch.ThirdPartyPush {
    public XiaomiPush(String appId, String appKey) {
    }
}
