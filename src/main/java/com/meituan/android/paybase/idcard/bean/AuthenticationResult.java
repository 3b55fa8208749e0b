package com.meituan.android.paybase.idcard.bean;

import java.io.Serializable;

/** The ID card check's answer: 1 when the photos show the account's own card. */
public class AuthenticationResult implements Serializable {
    private int isAccessed;

    public int getIsAccessed() {
        return isAccessed;
    }
}
