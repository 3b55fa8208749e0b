package com.meituan.android.paybase.idcard.request;

import com.meituan.android.paybase.idcard.bean.AuthenticationInfo;
import com.meituan.android.paybase.idcard.bean.AuthenticationResult;
import com.meituan.android.paybase.idcard.bean.UploadImgResult;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The ID card check's requests on the payment host: the account's real-name state, the photo
 * uploads (the photo Base64-encoded) and the check of the two uploaded sides.
 */
public interface IdCardOcrRequestService {

    @FormUrlEncoded
    @POST("api/ocr/authinfo")
    AuthenticationInfo getAuthentication(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/ocr/uploadidimg")
    UploadImgResult uploadIDImg(@Field("image") String image, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/ocr/uploadhandheldimg")
    UploadImgResult uploadHandheldImg(@Field("image") String image, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/ocr/authenticate")
    AuthenticationResult authenticate(@Field("frontUrl") String frontUrl, @Field("backUrl") String backUrl,
                                      @FieldMap Map<String, String> params);
}
