package com.meituan.android.paybase.net;

import com.meituan.android.paybase.voiceprint.bean.VoicePrintVerifyResult;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The payment library's own requests on the payment host: the voiceprint check of a recording
 * (Base64 PCM) of the sentence the user was asked to read, and the payment password check.
 */
public interface PayBaseSerivce {

    @FormUrlEncoded
    @POST("api/voiceprint/verify")
    VoicePrintVerifyResult verifyVoicePrint(@Field("verify_type") int verifyType, @Field("read_text") String readText,
                                            @Field("voice_data") String voiceData, @Field("merchant_no") String merchantNo,
                                            @Field("verify_no") String verifyNo, @Field("biz_type") int bizType,
                                            @Field("source") int source, @FieldMap Map<String, String> params);

    /** Answers the check's "password_token". */
    @FormUrlEncoded
    @POST("api/password/verify")
    Map<String, String> verifyPassword(@Field("pay_password") String password, @Field("partner_id") String partnerId,
                                       @Field("merchant_no") String merchantNo, @Field("verify_no") String verifyNo,
                                       @Field("order_no") String orderNo, @Field("scene") String scene,
                                       @FieldMap Map<String, String> params);
}
