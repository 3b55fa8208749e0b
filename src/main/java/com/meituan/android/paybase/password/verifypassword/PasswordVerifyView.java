package com.meituan.android.paybase.password.verifypassword;

/**
 * The page a password was typed on: told when its verification failed, true when it showed the
 * failure itself.
 */
public interface PasswordVerifyView {
    boolean onPasswordException(Exception e);
}
