/*
 * Chooses a failover strategy for each request. AlternateFailoverOnSubscribe is used when the
 * config forces it or the URL matches no cip entry; otherwise CipFailoverOnSubscribe is used. Both
 * receive the default executors and the fallback executor.
 */
package com.dianping.nvnetwork.failover;

import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.executor.RequestExecutor;
import com.dianping.nvnetwork.executor.impl.DefaultExecutorSet;
import com.dianping.nvnetwork.util.UrlUtils;

import e.c_2;

import java.net.URL;
import java.util.List;

/**
 * 根据全局开关和域名名单选择请求的故障转移方式
 */
public class RequestRouter implements RequestExecutor {

    private DefaultExecutorSet defaultExecutors;
    private RequestExecutor fallbackExecutor;

    public RequestRouter(DefaultExecutorSet defaultExecutors, RequestExecutor fallback) {
        this.defaultExecutors = defaultExecutors;
        this.fallbackExecutor = fallback;
    }

    //域名是否在名单里
    private boolean shouldUseCip(Request request) {
        try {
            URL url = new URL(request.url());
            String command = url.getHost() + url.getPath();

            List<String> cip = NetworkConfig.getInstance().cipUrlList();
            if (cip == null) {
                return false;
            }

            for (String pingUrl : cip) {
                if (UrlUtils.startsWithIgnoreCase(command, pingUrl)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }


    //请求执行.
    @Override
    public c_2<NetworkResponse> exec(Request request) {
        // The forced setting wins even for URLs on the cip list.
        if(NetworkConfig.getInstance().forceAlternateFailover() || !shouldUseCip(request)){
            return c_2.a(new AlternateFailoverOnSubscribe(request, defaultExecutors, fallbackExecutor));
        }else{
            // Here defaultExecutors becomes the second leg and fallbackExecutor runs first.
            return c_2.a(new CipFailoverOnSubscribe(request, defaultExecutors, fallbackExecutor));
        }
    }
}
