/*
 * Describes how a payment is to be verified: the "verify_type" string and, under the
 * "voiceprintpay" key, the VoicePrintPayData that configures the voiceprint page. It is nested
 * inside VoicePrintRequestResult and, being Serializable like its children, can be put whole into
 * a Bundle.
 */
package com.meituan.android.paybase.voiceprint.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class VoicePrintVerifyData implements Serializable {
    private static final long serialVersionUID = 5898740647079371876L;

    @SerializedName("verify_type")
    private String verifyType;

    @SerializedName("voiceprintpay")
    private VoicePrintPayData voicePrintPayData;

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public VoicePrintPayData getVoicePrintPayData() {
        return voicePrintPayData;
    }

    public void setVoicePrintPayData(VoicePrintPayData voicePrintPayData) {
        this.voicePrintPayData = voicePrintPayData;
    }

}
