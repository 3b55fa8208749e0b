/*
 * Holds a strict flag and a map from name to SyncApi, filled in through the nested Builder.
 * Callers chain setStrict and setApis, then call build(), which passes both values to the private
 * constructor.
 */
package com.meituan.mmp.lib.config;

import com.meituan.mmp.lib.api.SyncApi;

import java.util.Map;

public class ApiRegistry {
    private boolean strict;
    private Map<String, SyncApi> apis;

    private ApiRegistry(Builder builder) {
        this.apis = builder.apis;
        this.strict = builder.strict;
    }

    /**
     * Returns the same map reference the builder was given, so later changes to that map show
     * here. It is null if setApis was never called.
     */
    public Map<String, SyncApi> getApis() {
        return apis;
    }

    public static class Builder {
        private boolean strict;
        private Map<String, SyncApi> apis;

        public Builder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public Builder setApis(Map<String, SyncApi> apis) {
            this.apis = apis;
            return this;
        }

        /**
         * A setter that is not called leaves its field at false or null.
         */
        public ApiRegistry build() {
            return new ApiRegistry(this);
        }
    }
}
