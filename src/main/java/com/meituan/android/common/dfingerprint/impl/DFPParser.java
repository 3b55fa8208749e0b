/*
 * Turns the reply to a fingerprint request into a DFPIdCallBack result. On success the id and
 * expiry are saved through EncStore and passed to onSuccess with the server message. Otherwise
 * onFailed gets a code: 403 for a blocked request, -3 for a missing or empty body, -4 for an
 * unparsable body, the server's own nonzero code, -1 for any exception, or -2 for transport errors
 * in onError. The boolean result is true only on the saved-and-reported path.
 */
package com.meituan.android.common.dfingerprint.impl;

import android.content.Context;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;

import com.google.gson.Gson;
import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.dfingerprint.bean.DFPResponse;
import com.meituan.android.common.dfingerprint.collection.utils.EncStore;
import com.meituan.android.common.dfingerprint.network.IResponseParser;

import java.io.IOException;

/**
 * DFP Response parser to get the DFp id
 */

public class DFPParser implements IResponseParser {
    private final String DFP = "dfp";
    private DFPIdCallBack mCallBack = null;
    private Context mContext = null;

    /**
     * Both fields are set only when context and callback are both non-null; otherwise both stay
     * null.
     */
    public DFPParser(Context context, DFPIdCallBack callBack) {
        if (context == null) return;
        if (callBack == null) return;
        this.mContext = context;
        this.mCallBack = callBack;
    }

    @Override
    public boolean onResponse(Response response) {
        if (response == null) return false;
        // A value of 403 from response.code() is reported as a block before the body is read.
        if (response.code() == 403) {
            mCallBack.onFailed(403, "MTGuard block");
            return false;
        }
        try {
            final ResponseBody body = response.body();
            if (body == null) {
                mCallBack.onFailed(-3, "request body is invalid");
                return false;
            }
            final String json = body.string();
            if (json.isEmpty()) {
                mCallBack.onFailed(-3, "request body is invalid");
                return false;
            }
            Gson gson = new Gson();
            DFPResponse dfpResponse = gson.fromJson(json, DFPResponse.class);
            // A reply such as {"code":-128} is treated the same as one Gson could not map, so the
            // callback gets -4 rather than -128.
            if (dfpResponse == null || dfpResponse.getCode() == -128) {
                mCallBack.onFailed(-4, "body parse failed");
                return false;
            }
            int code = dfpResponse.getCode();
            if (code != 0) {
                mCallBack.onFailed(code, dfpResponse.getMessage());
                return false;
            }
            final String dfp = dfpResponse.getData().getDataDfp();
            final Long exp = dfpResponse.getData().getDataExp();
            String message = dfpResponse.getMessage();
            // An empty id or a zero expiry ends with false and no callback at all.
            if (dfp.equals("") || exp == 0L) {
                body.close();
                return false;
            }
            // The id is stored before onSuccess runs, so the store already holds it when the
            // callback fires.
            EncStore.getInstance(null).saveDfp(dfp, exp);
            mCallBack.onSuccess(dfp, exp, message);
            return true;
        } catch (Exception e) {
            mCallBack.onFailed(-1, "unknown error");
            return false;
        }
    }

    @Override
    public boolean onError(Call call, IOException e) {
        if (e == null) return false;
        final String message = e.getLocalizedMessage();
        mCallBack.onFailed(-2, message);
        return false;
    }
}
