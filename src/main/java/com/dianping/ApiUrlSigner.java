package com.dianping;

/**
 * Prepares the URLs of API requests. This build has no signing key, so a URL goes out as it is.
 */
public class ApiUrlSigner {
    private static final ApiUrlSigner instance = new ApiUrlSigner();

    public static ApiUrlSigner getInstance() {
        return instance;
    }

    public String processUrl(String url) {
        return url;
    }
}
