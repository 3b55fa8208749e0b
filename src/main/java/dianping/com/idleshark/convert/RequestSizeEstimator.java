/*
 * Gives rough byte counts for a request (body, headers and URL) and for a response (body and
 * headers). Each method returns 0 for null, and returns whatever it has summed so far if any step
 * throws.
 */
package dianping.com.idleshark.convert;

import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;

import java.io.InputStream;
import java.util.Map;

public class RequestSizeEstimator {
    public static int estimateRequestSize(Request request) {
        if (request == null) {
            return 0;
        }
        int size = 0;
        try {
            // 请求内容长度
            InputStream stream = request.input();
            // Rewinding to the mark first makes available() count the body from its mark rather
            // than from wherever an earlier read left the stream.
            if (stream != null && stream.markSupported()) stream.reset();

            // 这里得到的长度只是一个估计值，不一定就是真实的
            size += stream != null ? stream.available() : 0;

            // 请求头长度 + URL长度
            size += estimateHeadersSize(request.headers()) + request.url().getBytes().length;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return size;
    }

    public static int estimateResponseSize(NetworkResponse response) {
        if (response == null) {
            return 0;
        }
        int size = 0;
        try {
            // 响应内容长度
            size += response.result() != null ? response.result().length : 0;

            // 响应头长度
            size += estimateHeadersSize(response.headers());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return size;
    }

    private static int estimateHeadersSize(Map<String, String> headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }
        StringBuilder builder = new StringBuilder();
        for (String k : headers.keySet()) {
            // Keys and values are joined with no separators, so {"Host": "a.b"} counts as
            // "Hosta.b", 7 bytes in the default charset.
            builder.append(k).append(headers.get(k));
        }
        return builder.toString().getBytes().length;
    }
}
