/*
 * Supplies login with host values: the current city id, a latitude and longitude, a request
 * signature for a given type, and the mapi service.
 */
package com.dianping.lite.account.nativelogin.login;

import com.dianping.dataservice.mapi.MApiService;

public interface AppEnvironment {
    String getCityId();

    MApiService getMapiService();

    String getSignature(String cxType);

    String getLatitude();

    String getLongitude();
}
