/*
 * Contract that each script-API module implements; calling register() installs its handlers with
 * the host.
 */
package com.dianping.lite.api;

/**
 * 模块JsApi注册类需要继承该接口
 */

public interface JsApiModule {
    void register();
}
