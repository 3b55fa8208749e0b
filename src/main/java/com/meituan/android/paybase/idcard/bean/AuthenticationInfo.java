package com.meituan.android.paybase.idcard.bean;

import java.io.Serializable;

/**
 * The account's real-name state: 1 when it has a real name to check the card against, the name on
 * it, and the colours the check's pages take.
 */
public class AuthenticationInfo implements Serializable {
    private int isAuthenticated;
    private IdentityCardInfo identityCardInfo;
    private CustomColorInfo customColorInfo;

    public int getIsAuthenticated() {
        return isAuthenticated;
    }

    public IdentityCardInfo getIdentityCardInfo() {
        return identityCardInfo;
    }

    public CustomColorInfo getCustomColorInfo() {
        return customColorInfo;
    }

    public static class IdentityCardInfo implements Serializable {
        private String userName;

        public String getUserName() {
            return userName;
        }
    }

    /** Colours as "#RRGGBB"; a missing one keeps the default. */
    public static class CustomColorInfo implements Serializable {
        private String primaryColor;
        private String secondaryColor;
        private String tertiaryColor;

        public String getPrimaryColor() {
            return primaryColor;
        }

        public String getSecondaryColor() {
            return secondaryColor;
        }

        public String getTertiaryColor() {
            return tertiaryColor;
        }
    }
}
