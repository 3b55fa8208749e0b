package com.sankuai.meituan.android.knb;

/**
 * The web container's settings from the app: its Provider, which the app sets at start.
 */
public class KnbConfig {

    /** What the app tells the web container; a null answer leaves the container's default. */
    public interface Provider {
        String getAppName();

        String getTitle();

        /** The link prefix under which a url opens in the web screen, e.g. "dplite://web". */
        String getWebScheme();

        String getUserAgent();

        String getAppVersion();

        String getChannel();

        String getCityId();

        String getUserId();

        String getToken();

        String getDeviceId();
    }

    private static Provider provider;

    public static void setProvider(Provider provider) {
        KnbConfig.provider = provider;
    }

    /** Null until the app has set one. */
    public static Provider getProvider() {
        return provider;
    }
}
