/*
 * Values are fixed by the Builder and read through accessors. A builder left untouched gives code
 * 0, an empty header map, and a null body and error.
 */
package com.dianping.nvnetwork;

import java.util.HashMap;

/**
 * The answer to a Request: the status code (negative when no answer came), headers, body and,
 * on failure, the error.
 */
public class NetworkResponse {
    private final int statusCode;
    private final HashMap<String, String> headers;
    private final byte[] result;
    private final Object error;

    private NetworkResponse(Builder builder) {
        statusCode = builder.statusCode;
        // The builder's header map is kept as it is, not copied.
        headers = builder.headers;
        result = builder.result;
        error = builder.error;
    }

    public int statusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Integer division keeps only the hundreds: 200 to 299 give 2 and succeed; 304 gives 3,
        // and -100 gives -1, and both fail.
        return statusCode / 100 == 2;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public byte[] result() {
        return result;
    }

    public Object error() {
        return error;
    }

    public static class Builder {
        private int statusCode;
        private HashMap<String, String> headers = new HashMap<>();
        private byte[] result;
        private Object error;

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public NetworkResponse build() {
            return new NetworkResponse(this);
        }
    }
}
