package com.meituan.android.paybase.idcard.utils;

/**
 * The ID card check's session: the business id, whether a hand-held photo is also needed ("0"
 * when not), the customer id and the account's real name, kept from the check's link for its pages.
 */
public final class OcrParams {
    private static String bizId;
    private static String needHold;
    private static String customerId;
    private static String userName;

    private OcrParams() {
    }

    public static String getBizId() {
        return bizId;
    }

    public static void setBizId(String value) {
        bizId = value;
    }

    public static String getNeedHold() {
        return needHold;
    }

    public static void setNeedHold(String value) {
        needHold = value;
    }

    public static String getCustomerId() {
        return customerId;
    }

    public static void setCustomerId(String value) {
        customerId = value;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String value) {
        userName = value;
    }
}
