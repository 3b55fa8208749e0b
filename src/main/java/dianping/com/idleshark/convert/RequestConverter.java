/*
 * Stateless field-by-field mapping between the two request types in both directions, plus a
 * one-way mapping of a network response into a remote response. Each method fills a fresh builder
 * from the source's accessors and then builds it. A field added to either request type has to be
 * added to both toRequest and toRemoteRequest, or it is silently dropped in one direction. A null
 * argument fails on its first accessor call.
 */
package dianping.com.idleshark.convert;

import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;

import dianping.com.remoteshark.RemoteRequest;
import dianping.com.remoteshark.RemoteResponse;

public class RequestConverter {
    public static Request toRequest(RemoteRequest request) {
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(request.url());
        requestBuilder.ipUrl(request.ipUrl());
        requestBuilder.method(request.method());

        requestBuilder.timeout(request.timeout());
        requestBuilder.input(request.input());
        requestBuilder.headers(request.headers());
        requestBuilder.isPostFailOver(request.isPostFailOver());
        requestBuilder.samplingRate(request.samplingRate());
        requestBuilder.catCommand(request.catCommand());

        requestBuilder.hostnameVerifier(request.hostnameVerifier());
        requestBuilder.sslSocketFactory(request.sslSocketFactory());
        requestBuilder.tag(request.tag());
        // sync has no builder method here, so it is written straight to the builder's public field
        // before build and is carried over like the rest.
        requestBuilder.sync = request.sync();

        return requestBuilder.build();
    }

    public static RemoteRequest toRemoteRequest(Request request) {
        RemoteRequest.Builder requestBuilder = new RemoteRequest.Builder();
        requestBuilder.url(request.url());
        requestBuilder.ipUrl(request.ipUrl());
        requestBuilder.method(request.method());

        requestBuilder.timeout(request.timeout());
        requestBuilder.input(request.input());
        requestBuilder.headers(request.headers());

        requestBuilder.isPostFailOver(request.isPostFailOver());
        requestBuilder.samplingRate(request.samplingRate());
        requestBuilder.catCommand(request.catCommand());
        requestBuilder.hostnameVerifier(request.hostnameVerifier());
        requestBuilder.sslSocketFactory(request.sslSocketFactory());
        requestBuilder.tag(request.tag());
        // Same direct field write as in toRequest, keeping the two directions symmetric.
        requestBuilder.sync = request.sync();

        return requestBuilder.build();
    }

    public static RemoteResponse toRemoteResponse(NetworkResponse response) {
        RemoteResponse.Builder remoteBuilder = new RemoteResponse.Builder();
        remoteBuilder.result(response.result());
        remoteBuilder.statusCode(response.statusCode());
        remoteBuilder.isCache(response.isCache());
        remoteBuilder.headers(response.headers());
        remoteBuilder.error(response.error());
        remoteBuilder.tunnel(response.tunnel());
        remoteBuilder.source(response.source());
        remoteBuilder.ip(response.ip());
        remoteBuilder.lastModified(response.lastModified());

        RemoteResponse remoteResponse = remoteBuilder.build();

        // The four timing fields do not go through the builder, so they are copied onto the built
        // object afterwards; without these lines the remote response would lack the timings the
        // network response recorded.
        remoteResponse.receiveTime = response.receiveTime;
        remoteResponse.sendTime = response.sendTime;
        remoteResponse.totalTime = response.totalTime;
        remoteResponse.connectTime = response.connectTime;
        return remoteResponse;
    }
}
