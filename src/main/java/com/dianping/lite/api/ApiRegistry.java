/*
 * Holds one instance of each JS API module and registers them all when startAll is called, in the
 * array's order; a second startAll calls register on each module again.
 */
package com.dianping.lite.api;

/**
 * Registers the app's JS APIs with the mini-program runtime.
 */
public class ApiRegistry {
    private final JsApiModule[] modules = {
            new AccountJsApi(),
            new AppPermissionJsApi(),
            new CityJsApi(),
            new DpIdJsApi(),
            new EngineJsApi(),
            new EnvJsApi(),
            new FingerprintJsApi(),
            new GuideAppJsApi(),
            new LaunchAppJsApi(),
            new LocationJsApi()
    };

    public void startAll() {
        for (JsApiModule module : modules) {
            module.register();
        }
    }
}
