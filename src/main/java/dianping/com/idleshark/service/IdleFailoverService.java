/*
 * Routes each request either through a TunnelConnection or straight to DirectRequestHandler, and
 * may attach a ResponseReporter for metrics. Before routing, execute upgrades the request to
 * HTTPS, adds a default Content-Type when a body has none, and flags requests whose host plus path
 * matches a refused prefix. The tunnel is chosen once, in the constructor. After that, each call
 * only checks whether it is available.
 */
package dianping.com.idleshark.service;

import android.content.Context;
import android.util.Log;

import com.dianping.networklog.i;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.m;

import dianping.com.idleshark.HttpsUpgrader;
import dianping.com.idleshark.SharkConfig;
import dianping.com.idleshark.convert.RequestSizeEstimator;
import dianping.com.idleshark.convert.StringUtils;
import dianping.com.idleshark.service.direct.DirectRequestHandler;
import dianping.com.idleshark.service.tunnel.TunnelConnection;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IdleFailoverService implements IdleRequestHandler {
    private DirectRequestHandler directHandler = new DirectRequestHandler();
    /**
     * Stays null unless the constructor creates it, and null sends every request direct.
     */
    private TunnelConnection tunnel = null;

    /**
     * The tunnel is built only when i.a(context) is true or SharkConfig.isReady() is true.
     */
    public IdleFailoverService(Context context) {
        boolean enableNetworkLog = i.a(context);
        // 开启了 networkLog 或 SharkConfig 条件满足时初始化 tunnel
        if (tunnel == null && (enableNetworkLog || SharkConfig.isReady())) {
            tunnel = new TunnelConnection(context);
        }

    }

    /**
     * Matches keys ignoring case, so "content-type" finds "Content-Type". A null map gives false.
     */
    private boolean hasHeader(Map<String, String> headers, String key) {
        if (headers == null) return false;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase(key))
                return true;
        }

        return false;
    }

    @Override
    public e.c_2<m> execute(Request nvRequest) {
        HttpsUpgrader.upgradeRequestToHttps(nvRequest);
        long startTime = System.currentTimeMillis();

        try {
            // In debug mode a body without Content-Type throws AssertionError. That is an Error,
            // so the catch (Exception) below does not stop it and it reaches the caller. Otherwise
            // a form-urlencoded default is set.
            if (nvRequest.j() != null && (nvRequest.h() == null || !hasHeader(nvRequest.h(), "Content-Type"))) { // 如果 httpBody 不为空,但是没有设置 Content-Type 请求头,则设置
                if (SharkConfig.isDebugEnabled()) {
                    com.dianping.nvtunnelkit.h.b_2.a("IdleFailoverService:request body is not empty and must be set http header Content-Type");
                    throw new AssertionError("request body is not empty and must be set http header Content-Type");
                }
                nvRequest.a("Content-Type", "application/x-www-form-urlencoded");
            }

            URL url = new URL(nvRequest.e());
            String domainAndPath = url.getHost() + url.getPath();
            List<String> refuseUrls = SharkConfig.getRefuseUrls();
            if (refuseUrls != null && refuseUrls.size() > 0) {
                for (String refuseUrl : refuseUrls) {
                    // Prefixes match ignoring case, and only the first match is needed before
                    // stopping.
                    if (StringUtils.startsWithIgnoreCase(domainAndPath, refuseUrl)) {
                        nvRequest.e(true); // domainAndPath 匹配 refuseUrl 时标记该请求

                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A bad URL or other failure is only logged, and the request is still dispatched.
            e.printStackTrace();
        }

        // 只有 tunnel 接口不是 null 时，才会真正走通道
        e.c_2<m> ret = null;
        // The tunnel is used only if it exists and isAvailable() is true at this call.
        if (tunnel == null)
            ret = directHandler.execute(nvRequest);
        else if (!tunnel.isAvailable())
            ret = directHandler.execute(nvRequest);
        else
            ret = e.c_2.a(new TunnelRequestHandler(nvRequest, directHandler, tunnel));

        // 如果不需要上报，则直接返回
        if (com.dianping.monitor.a.d_2.a(nvRequest.e())) {
            return ret;
        }

        // startTime was taken before the header fixes and routing, so the reported delay includes
        // them.
        ret = ret.b(new ResponseReporter(startTime, nvRequest));
        return ret;
    }


    private static class ResponseReporter implements e.c.b_2<m> {
        long startTime;
        Request request;

        public ResponseReporter(long startTime, Request request) {
            this.startTime = startTime;
            this.request = request;
        }

        @Override
        public void a(m nvResponse) {
            try {
                JSONObject json = new JSONObject();
                int status = nvResponse.a();
                json.put("status", status);
                if (nvResponse.c() != null)
                    json.put("headers", nvResponse.c().toString());
                json.put("tunnel", nvResponse.n());
                json.put("source", nvResponse.a);

                // 如果初始化了才需要收集后续的 monitor 信息
                if (SharkConfig.isMonitorAvailable()) {
                    int code = nvResponse.a();
                    String command = SharkConfig.getMonitor().getCommand(request.e());
                    // Milliseconds since execute started, cast to int.
                    int delay = (int) (System.currentTimeMillis() - startTime);
                    int requestSize = RequestSizeEstimator.estimateRequestSize(request);
                    int responseSize = RequestSizeEstimator.estimateResponseSize(nvResponse);

                    if (SharkConfig.isDebugEnabled())
                        Log.d("IdleShark/IdleService", "Idle upload: {command: " + command + ", tunnel: " + nvResponse.b + ", code: " + code + ", requestBytes: " + requestSize + ", responseBytes: " + responseSize + "}, delay: " + delay + "ms");

                    // The error field is added only when k() holds a Throwable.
                    if (nvResponse.k() instanceof Throwable) {
                        json.put("error", com.dianping.monitor.a.i.a((Throwable) nvResponse.k(), request.e()));
                    }

                    SharkConfig.getMonitor().pv4(0, command, 0, nvResponse.b, code, requestSize, responseSize, delay, nvResponse.c, json.toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
