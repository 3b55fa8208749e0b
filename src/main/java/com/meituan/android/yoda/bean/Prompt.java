package com.meituan.android.yoda.bean;

/**
 * A completion screen's page data: the message to show and the masked value to complete.
 */
public class Prompt {
    public String message;
    public String name;
    public String mobile;
}
