package com.meituan.android.paybase.idcard.bean;

import java.io.Serializable;

/** An uploaded photo's address on the payment host. */
public class UploadImgResult implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
