package com.meituan.android.paybase.fingerprint.bean;

import java.io.Serializable;

/**
 * What the fingerprint screen asks: the payment step's scene and process, its title, the line
 * under the icon and an optional tip.
 */
public class VerifyFingerprintParam implements Serializable {
    private final String scene;
    private final int process;
    private final String title;
    private final String subTip;
    private final String tip;

    public VerifyFingerprintParam(String scene, int process, String title, String subTip, String tip) {
        this.scene = scene;
        this.process = process;
        this.title = title;
        this.subTip = subTip;
        this.tip = tip;
    }

    public String getScene() {
        return scene;
    }

    public int getProcess() {
        return process;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTip() {
        return subTip;
    }

    public String getTip() {
        return tip;
    }
}
