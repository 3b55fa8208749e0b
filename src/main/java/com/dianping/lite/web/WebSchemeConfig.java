package com.dianping.lite.web;

import com.sankuai.meituan.android.knb.KnbConfig;

public class WebSchemeConfig implements KnbConfig.Provider {
    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getWebScheme() {
        // A constant string; changing it changes the scheme reported to every caller of this
        // provider.
        return "dplite://web";
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public String getAppVersion() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getCityId() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }
}
