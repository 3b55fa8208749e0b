package com.dianping.lite.account;

/**
 * Told how a login that AccountService.login started ended.
 */
public interface LoginResultListener {
    void onLoginResult(AccountService accountService);

    void onLoginCancel(AccountService accountService);
}
