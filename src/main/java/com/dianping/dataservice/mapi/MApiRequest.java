package com.dianping.dataservice.mapi;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.DataRequest;
import com.dianping.net.http.form.NameValuePair;

import java.util.List;

/**
 * A request to an API host. Its answer is an archive, decoded with the request's decoder, or
 * read as a DPObject when it has none.
 */
public class MApiRequest<T> implements DataRequest {
    private final String url;
    private final String method;
    private final List<NameValuePair> form;
    private final CacheType cacheType;
    private final DecodingFactory<T> decoder;
    private volatile boolean canceled;

    public MApiRequest(String url, String method, MApiFormBody form, CacheType cacheType, DecodingFactory<T> decoder) {
        this.url = url;
        this.method = method;
        this.form = form == null ? null : form.pairs();
        this.cacheType = cacheType == null ? CacheType.NORMAL : cacheType;
        this.decoder = decoder;
    }

    @Override
    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<NameValuePair> form() {
        return form;
    }

    public CacheType cacheType() {
        return cacheType;
    }

    public DecodingFactory<T> decoder() {
        return decoder;
    }

    /**
     * After this, the service tells the request's listener nothing more.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
