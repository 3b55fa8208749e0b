package dianping.com.idleshark;

import com.dianping.nvnetwork.Request;

import dianping.com.idleshark.convert.StringUtils;

import java.net.URL;
import java.util.List;

/**
 * Rewrites request URLs to https using the configured https list.
 */
public class HttpsUpgrader {

    /**
     * Switches the request url to https when it matches the configured https list,
     * and sets the compression flag if the request has none.
     *
     * @param request NVRequest request
     */
    public static void upgradeRequestToHttps(Request request) {
        if (request == null) return;
        request.setUrl(upgradeUrlIfWhitelisted(request.url()));
        // An existing compress flag is kept. Otherwise the flag is 1 when compression is on and -1
        // when it is off.
        if (!request.hasCompressFlag()) {
            request.setCompressFlag(SharkConfig.isUseCompression() ? 1 : -1);
        }
    }

    private static String upgradeUrlIfWhitelisted(final String url) {
        // Null URLs and URLs that already start with https are returned unchanged.
        if (url == null || url.startsWith("https")) return url;
        List<String> defaultHttpsUrls = SharkConfig.getDefaultHttpsUrls();
        if (defaultHttpsUrls == null || defaultHttpsUrls.isEmpty()) return url;
        try {
            URL urlObj = new URL(url);
            String ipAndPath = urlObj.getHost() + urlObj.getPath();
            for (String httpsUrl : defaultHttpsUrls) {
                // "*" matches every URL. Other entries are case-insensitive prefixes of host plus
                // path.
                if ("*".equals(httpsUrl) || StringUtils.startsWithIgnoreCase(ipAndPath, httpsUrl)) {
                    return url.replaceFirst("http", "https");
                }
            }
        } catch (Exception e) {
            // A malformed URL is logged, and the original URL is returned unchanged.
            e.printStackTrace();
        }
        return url;
    }

}
