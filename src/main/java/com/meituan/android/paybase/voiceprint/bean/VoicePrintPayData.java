/*
 * Holds the content of one voiceprint pay page: the verify config, title, tip, page type, button
 * label and the text the user must read aloud, plus page, scene and partner id values. Gson fills
 * the annotated fields from their snake_case keys. Because the class is Serializable,
 * VoicePrintVerifyFragment.newInstance can put it into a Bundle; the fragment then reads the page,
 * tip, read text and button label from it.
 */
package com.meituan.android.paybase.voiceprint.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class VoicePrintPayData implements Serializable {
    private static final long serialVersionUID = 1186133694903318093L;
    @SerializedName("config")
    private VoicePrintVerifyConfig config;
    @SerializedName("page_title")
    private String pageTitle;
    @SerializedName("page_tip")
    private String pageTip;
    @SerializedName("page_type")
    private int pageType;
    @SerializedName("pay_button")
    private String payBtton;
    @SerializedName("read_text")
    private String readText;
    private int page;
    private int scene;
    private int partnerId;

    public VoicePrintVerifyConfig getConfig() {
        return config;
    }

    public void setConfig(VoicePrintVerifyConfig config) {
        this.config = config;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTip() {
        return pageTip;
    }

    public void setPageTip(String pageTip) {
        this.pageTip = pageTip;
    }

    public String getPayBtton() {
        return payBtton;
    }

    public void setPayBtton(String payBtton) {
        this.payBtton = payBtton;
    }

    public String getReadText() {
        return readText;
    }

    public void setReadText(String readText) {
        this.readText = readText;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }



    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

}
