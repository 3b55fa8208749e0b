/*
 * Callbacks through which a page reports its start, events, data, messages, errors and end, plus a
 * permission check and a reset; only the contract is declared here.
 */
package com.meituan.mmp.lib.bridge;

import org.json.JSONObject;

public interface PageBridge {
    void onPageStart(String pageName);

    void onPageEvent(String data, String pageName, int callbackId);

    void onPageData(String data, String pageName, int[] callbackIds);

    void onPageMessage(String message, JSONObject callbackIds, int functionIds);


    boolean hasPermission(String permissionName, String permissionScope);

    void onPageEnd(String pageName);

    void onPageError(String error, String permissionName, int errorCode);

    void reset();
}
