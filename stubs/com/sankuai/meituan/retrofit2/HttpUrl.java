/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): a URL, handed
 * on to OkHttp's HttpUrl.
 */
package com.sankuai.meituan.retrofit2;

public final class HttpUrl {
    private final okhttp3.HttpUrl url;

    private HttpUrl(okhttp3.HttpUrl url) {
        this.url = url;
    }

    /**
     * Null when the text is no http or https URL.
     */
    public static HttpUrl parse(String url) {
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    public Builder newBuilder() {
        return new Builder(url.newBuilder());
    }

    @Override
    public String toString() {
        return url.toString();
    }

    public static final class Builder {
        private final okhttp3.HttpUrl.Builder builder;

        private Builder(okhttp3.HttpUrl.Builder builder) {
            this.builder = builder;
        }

        public HttpUrl build() {
            return new HttpUrl(builder.build());
        }
    }
}
