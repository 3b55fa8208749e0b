package com.dianping.dataservice.mapi.impl;

/**
 * Told when an API answer carries a new token.
 */
public interface UpdateTokenListener {
    void onUpdateToken(String newToken);
}
