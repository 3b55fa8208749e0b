/*
 * Loads the country code groups from the server once per process and hands them to each caller's
 * listener. A loaded list is returned at once from the cache, while a failed load leaves the cache
 * empty, so the next call asks the server again.
 */
package com.meituan.android.yoda.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.bean.CountryGroup;
import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.request.VerifyCall;
import com.meituan.android.yoda.retrofit.Error;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The country code list from the verification server, kept once loaded.
 */
public class CountryCodeRepository {
    private static final CountryCodeRepository INSTANCE = new CountryCodeRepository();
    private List<CountryGroup> groups;

    public interface Listener {
        /** The groups, or null when they could not be loaded. */
        void onLoaded(List<CountryGroup> groups);
    }

    public static CountryCodeRepository getInstance() {
        return INSTANCE;
    }

    public void fetchCountryCodes(final Listener listener) {
        // Replies synchronously from the cache, on the caller's thread.
        if (groups != null) {
            listener.onLoaded(groups);
            return;
        }
        VerifyCall.post(EnvironmentHolder.getInstance().getBaseUrl() + "/yoda/countries", new HashMap<String, String>(), new VerifyCall.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // When the answer has no groups array, the text parsed is "null", Gson yields
                // null, and the cache stays empty.
                groups = new Gson().fromJson(String.valueOf(data.optJSONArray("groups")), new TypeToken<List<CountryGroup>>() {
                }.getType());
                listener.onLoaded(groups);
            }

            @Override
            public void onError(Error error) {
                listener.onLoaded(null);
            }
        });
    }
}
