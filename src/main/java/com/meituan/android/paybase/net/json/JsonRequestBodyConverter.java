/*
 * Retrofit converter that serializes a request object into a JSON body through a Gson TypeAdapter,
 * using the writer settings of the shared Gson instance.
 */
package com.meituan.android.paybase.net.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.paybase.utils.GsonProvider;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import okio.Buffer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public final class JsonRequestBodyConverter<T> implements Converter {

    @Override
    public Object convert(final Object from) throws IOException {
        // The cast is unchecked, so no type check happens at this point.
        return toRequestBody((T) from);
    }

    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    private final TypeAdapter<T> adapter;

    public JsonRequestBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public RequestBody toRequestBody(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), CHARSET_UTF8);
        JsonWriter jsonWriter = GsonProvider.getGson().newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter also flushes and closes the OutputStreamWriter; without it the
        // buffered characters would not reach the buffer before it is read.
        jsonWriter.close();
        // The bytes are copied out of the buffer and tagged as UTF-8 JSON.
        return RequestBodyBuilder.build(buffer.readByteString().toByteArray(), "application/json; charset=UTF-8");
    }
}
