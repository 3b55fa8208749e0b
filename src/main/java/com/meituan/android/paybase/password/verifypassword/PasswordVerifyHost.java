package com.meituan.android.paybase.password.verifypassword;

/**
 * The screen that verifies a password typed on its password page.
 */
public interface PasswordVerifyHost {
    void verifyPassword(String password, PasswordVerifyView view);
}
