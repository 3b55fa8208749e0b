/*
 * exec looks up the cache on the caller's thread, then on one of four pool threads either decodes
 * the cached bytes as a 200 answer or sends the request. deliver then posts the outcome to the
 * main looper. send builds the HTTP request from the global headers and the form, hands any new
 * token to the token listener, and caches the raw body of a successful GET. Cancellation is
 * checked only in deliver, so an aborted request still runs, but its listener is not called.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiConfig;
import com.dianping.dataservice.mapi.MApiFormBody;
import com.dianping.dataservice.mapi.MApiGlobalConfig;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.http.header.Header;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs API requests over HTTP on worker threads and calls their listeners on the main thread.
 * A GET answer is cached by URL for as long as the request's CacheType allows. An answer that
 * is not a success, or cannot be decoded, fails with the SimpleMsg the server sent, or one that
 * says what went wrong.
 */
public class DefaultMApiService implements MApiService {
    private final NVDefaultNetworkService network;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Cache cache = new Cache();
    private UpdateTokenListener updateTokenListener;

    public DefaultMApiService(Context context) {
        network = new NVDefaultNetworkService.Builder(context).build();
    }

    /**
     * Lets a subclass change each request before it is sent.
     */
    protected Request transferRequest(Request request) {
        return request;
    }

    public void setUpdateNewTokenListener(UpdateTokenListener listener) {
        updateTokenListener = listener;
    }

    public Cache cache() {
        return cache;
    }

    @Override
    public void exec(final MApiRequest request, final RequestListener listener) {
        // The cache is read before the task is queued, and only GET requests use it; the stored
        // bytes are the raw, possibly gzipped body, so they are decoded again on each hit.
        final byte[] cached = "GET".equals(request.method()) ? cache.get(request.url(), request.cacheType()) : null;
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // A cache hit is decoded as status 200, so no network call is made and no token
                // header is read.
                MApiResponse response = cached != null ? decode(request, 200, cached) : send(request);
                deliver(request, listener, response);
            }
        });
    }

    @Override
    public void abort(MApiRequest request, RequestListener listener, boolean mayInterruptIfRunning) {
        // Only the request's cancel flag is set; a task that is already queued or running still
        // finishes, and deliver drops its result.
        if (request != null) {
            request.cancel();
        }
    }

    private MApiResponse send(MApiRequest request) {
        Request.Builder builder = new Request.Builder().url(request.url()).method(request.method());
        MApiConfig config = MApiGlobalConfig.getConfig();
        if (config != null) {
            for (Header header : config.getHeaders()) {
                builder.addHeaders(header.getName(), header.getValue());
            }
        }
        // A form body is sent URL-encoded in UTF-8. Every Java platform supports UTF-8, so the
        // checked exception is rethrown unchecked.
        if (request.form() != null) {
            try {
                builder.addHeaders("Content-Type", "application/x-www-form-urlencoded")
                        .input(new ByteArrayInputStream(MApiFormBody.encode(request.form()).getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        // transferRequest runs after the headers and body are set, so a subclass sees, and may
        // replace, the complete request.
        NetworkResponse response = network.exec(transferRequest(builder.build()));
        // A negative status code counts as no answer from the network, and the request fails
        // without the body being read.
        if (response.statusCode() < 0) {
            return new MApiResponse(response.statusCode(), null,
                    new SimpleMsg("错误", "网络不给力哦，请稍后再试", response.statusCode(), 0));
        }
        String newToken = response.headers().get("pragma-newtoken");
        if (newToken != null && updateTokenListener != null) {
            updateTokenListener.onUpdateToken(newToken);
        }
        MApiResponse result = decode(request, response.statusCode(), response.result());
        // Only a GET that decoded without error is cached, keyed by URL and stored undecoded; an
        // error answer leaves any earlier entry in place.
        if (result.error() == null && "GET".equals(request.method())) {
            cache.put(request.url(), response.result());
        }
        return result;
    }

    private static MApiResponse decode(MApiRequest request, int statusCode, byte[] body) {
        try {
            ArchiveReader reader = new ArchiveReader(DataDecoder.decode(body));
            // Integer division groups codes by hundreds: 204 / 100 is 2 and counts as success,
            // while 404 or 500 fail.
            if (statusCode / 100 != 2) {
                // An empty error body gets the generic message. Otherwise the body must decode as
                // a SimpleMsg, and a null from the reader also falls back to the generic message.
                SimpleMsg error = body.length == 0 ? null : reader.readObject(SimpleMsg.DECODER);
                return new MApiResponse(statusCode, null,
                        error != null ? error : new SimpleMsg("错误", "服务暂时不可用", statusCode, 0));
            }
            Object result = request.decoder() != null ? reader.readObject(request.decoder()) : reader.readObject();
            return new MApiResponse(statusCode, result, null);
        } catch (ArchiveException | IOException e) {
            return new MApiResponse(statusCode, null, new SimpleMsg("错误", "数据解析失败", statusCode, 0));
        }
    }

    private void deliver(final MApiRequest request, final RequestListener listener, final MApiResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Cancellation is checked here, on the main thread, at delivery time. An abort
                // that comes after the work finished but before this runs still silences the
                // listener.
                if (listener == null || request.isCanceled()) {
                    return;
                }
                if (response.error() == null) {
                    listener.onRequestFinish(request, response);
                } else {
                    listener.onRequestFailed(request, response);
                }
            }
        });
    }

    /**
     * The answers of GET requests by URL, with the time they came.
     */
    public static class Cache {
        private final Map<String, byte[]> bodies = new HashMap<>();
        private final Map<String, Long> times = new HashMap<>();

        synchronized byte[] get(String url, CacheType type) {
            Long time = times.get(url);
            if (time == null || type == CacheType.DISABLED) {
                return null;
            }
            long now = System.currentTimeMillis();
            boolean fresh;
            // DAILY compares calendar year and day in the default time zone, so a body stored at
            // 23:59 is stale at 00:01 the next day.
            if (type == CacheType.DAILY) {
                Calendar stored = Calendar.getInstance();
                stored.setTimeInMillis(time);
                Calendar today = Calendar.getInstance();
                fresh = stored.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && stored.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            } else if (type == CacheType.HALF_MONTH) {
                // Fifteen days is 1,296,000,000 ms; an entry exactly that old is stale.
                fresh = now - time < 15L * 24 * 60 * 60 * 1000;
            } else {
                // Any other cache type keeps an entry fresh forever.
                fresh = true;
            }
            return fresh ? bodies.get(url) : null;
        }

        synchronized void put(String url, byte[] body) {
            bodies.put(url, body);
            times.put(url, System.currentTimeMillis());
        }
    }
}
