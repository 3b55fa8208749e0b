package com.dianping.lite.account;

/**
 * Told when a user logs in or out.
 */
public interface AccountChangeListener {
    void onLogin(AccountService account);

    void onLogout(AccountService account);
}
