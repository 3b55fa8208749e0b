package com.dianping.util;

public class JsonUtils {
    /**
     * Appends "name":value to a JSON object being built. Type 0 writes the value as a quoted,
     * escaped string (null as null); any other type writes it as it prints (numbers, booleans).
     * A comma follows unless last is true.
     */
    public static void appendField(StringBuilder sb, String name, Object value, int type, boolean last) {
        sb.append('"').append(name).append("\":");
        if (type == 0 && value != null) {
            appendString(sb, value.toString());
        } else {
            sb.append(value);
        }
        if (!last) {
            sb.append(',');
        }
    }

    private static void appendString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
