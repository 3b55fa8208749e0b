/*
 * IOException that carries a server error's code, message, level, type and extra, built either
 * from explicit values or from a JSON error object. The superclass gets an empty message, and
 * getMessage returns the stored message instead.
 */
package com.meituan.android.paybase.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class ApiException extends IOException{
    private int code;
    private String message;
    private int level;
    private String type;
    private String extra;

    public ApiException(int responseCode, String errorMsg, int level, String type) {
        super("");
        this.code = responseCode;
        this.message = errorMsg;
        this.level = level;
        this.type = type;
    }

    public ApiException(final JsonElement jsonResponse) {
        super("");
        // A non-object element leaves every field at its Java default: code 0, level 0, and null
        // strings.
        if (jsonResponse.isJsonObject()) {
            final JsonObject response = jsonResponse.getAsJsonObject();
            // Missing keys get fallbacks: code 400, level 1 and empty strings for the text fields,
            // so {"code":500} gives code 500, message "" and level 1.
            this.code = response.has("code") ? response.get("code").getAsInt() : 400;
            this.message = response.has("message") ? response.get("message").getAsString() : "";
            this.type = response.has("type") ? response.get("type").getAsString() : "";
            this.level = response.has("level") ? response.get("level").getAsInt() : 1;
            this.extra = response.has("extra") ? response.get("extra").getAsString() : "";
        }
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    public String codeTag() {
        // Formats the code for display; for example, 500 becomes "(500)".
        return "(" + code + ")";
    }
}
