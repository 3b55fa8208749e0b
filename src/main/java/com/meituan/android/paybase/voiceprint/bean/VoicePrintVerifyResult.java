/*
 * Carries the answer to one voiceprint verification attempt: whether it succeeded, a pay token,
 * the next text to read and a message, each mapped by Gson from the key named in its annotation.
 */
package com.meituan.android.paybase.voiceprint.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class VoicePrintVerifyResult implements Serializable {
    private static final long serialVersionUID = 5341281104045624695L;
    /**
     * The JSON key "success" lands in isSuccess; when the key is absent the field keeps Java's
     * default of false, and absent string keys stay null.
     */
    @SerializedName("success")
    private boolean isSuccess;
    @SerializedName("payToken")
    private String payToken;
    @SerializedName("read_text")
    private String readText;
    /**
     * The key is "message" while the accessors are getMsg and setMsg, so renaming either side must
     * keep the annotation in step.
     */
    @SerializedName("message")
    private String msg;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getReadText() {
        return readText;
    }

    public void setReadText(String readText) {
        this.readText = readText;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
