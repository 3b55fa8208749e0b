/*
 * Holds one process-wide configuration that hands city, location, signature and mapi-service
 * lookups to a host-supplied AppEnvironment, and opens the app's private preferences file named
 * after the package. init has to run first: getInstance returns null until then, and
 * getSharedPreferences reads the static application field, so it throws a NullPointerException
 * before init. With a null callback the string getters return empty strings and getMapiService
 * returns null.
 */
package com.dianping.lite.account.nativelogin.login;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.dataservice.mapi.MApiService;

public class LoginConfig {
    private static LoginConfig instance;
    private static volatile boolean initialized = false;

    private static Application application;
    private static AppEnvironment callback;

    /**
     * Only the first call builds the instance and sets the flag; later calls return it unchanged
     * and ignore their arguments.
     */
    public static synchronized LoginConfig init(Application application, AppEnvironment callback) {
        if (instance == null) {
            instance = new LoginConfig(application, callback);
            initialized = true;
        }
        return instance;
    }

    public static synchronized LoginConfig getInstance() {
        return instance;
    }

    private LoginConfig(Application application, AppEnvironment callback) {
        // The constructor writes static fields, so the values belong to the class and are shared
        // by every caller.
        this.application = application;
        this.callback = callback;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static SharedPreferences getSharedPreferences() {
        return application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getCityId() {
        return callback != null ? callback.getCityId() : "";
    }

    public String getLatitude() {
        return callback != null ? callback.getLatitude() : "";
    }

    public String getLongitude() {
        return callback != null ? callback.getLongitude() : "";
    }

    public String getSignature(String cxType) {
        return callback != null ? callback.getSignature(cxType) : "";
    }

    public MApiService getMapiService() {
        return callback != null ? callback.getMapiService() : null;
    }
}
