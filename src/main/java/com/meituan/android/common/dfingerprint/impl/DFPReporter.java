/*
 * Reporter that drops empty bodies and sends every other body as JSON, whatever content type the
 * caller passes; its builder re-declares the chaining methods so they return DFPReporter.Builder.
 */
package com.meituan.android.common.dfingerprint.impl;

import okhttp3.Interceptor;

import com.meituan.android.common.dfingerprint.network.BaseReporter;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.common.dfingerprint.network.IResponseParser;

/**
 * DFP reporter
 */
public class DFPReporter extends BaseReporter {
    private DFPReporter(Builder builder) {
        super(builder);
    }

    @Override
    public boolean report(final String body, ContentType type) {
        // An empty body is refused before anything reaches BaseReporter; the type argument is
        // ignored.
        if (body.isEmpty()) return false;
        return super.report(body, ContentType.application_json);
    }

    public static final class Builder extends BaseReporter.Builder {
        @Override
        public Builder addResponseParser(IResponseParser responseParser) {
            super.addResponseParser(responseParser);
            return this;
        }

        @Override
        public Builder addInterceptor(Interceptor interceptor) {
            super.addInterceptor(interceptor);
            return this;
        }

        @Override
        public DFPReporter build() {
            // The base build runs for its own effects, and its return value is discarded.
            super.build();

            return new DFPReporter(this);
        }

    }
}
