package com.dianping.apimodel;

import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.MApiFormBody;
import com.dianping.net.http.form.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's POST requests: buildParams gives the form as alternating names and
 * values.
 */
public abstract class BasePostRequestBin extends BaseGetRequestBin {

    protected abstract String[] buildParams();

    @Override
    public ApiResponse build() {
        String[] params = buildParams();
        List<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            pairs.add(new NameValuePair(params[i], params[i + 1]));
        }
        return post(new MApiFormBody(pairs));
    }
}
