/*
 * Wraps the response of a voiceprint request: Gson maps its "verify_data" object into a
 * VoicePrintVerifyData, which in turn carries the verify type and the voiceprint pay page data.
 */
package com.meituan.android.paybase.voiceprint.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class VoicePrintRequestResult implements Serializable {
    private static final long serialVersionUID = 5299583559947471498L;
    @SerializedName("verify_data")
    private VoicePrintVerifyData verifyData;

    public VoicePrintVerifyData getVerifyData() {
        return verifyData;
    }

    public void setVerifyData(VoicePrintVerifyData verifyData) {
        this.verifyData = verifyData;
    }
}
