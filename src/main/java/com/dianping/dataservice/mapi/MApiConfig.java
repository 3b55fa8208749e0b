package com.dianping.dataservice.mapi;

import com.dianping.http.header.Header;

import java.util.List;

/**
 * What the app adds to every API request.
 */
public interface MApiConfig {
    String getToken();

    String getUnionId(boolean isGMS);

    List<Header> getHeaders();
}
