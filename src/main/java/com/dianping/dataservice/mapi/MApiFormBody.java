/*
 * Holds the name/value pairs of a POST form, copied when the body is made; encode turns a list of
 * pairs into a URL-encoded string.
 */
package com.dianping.dataservice.mapi;

import com.dianping.net.http.form.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A URL-encoded form body.
 */
public class MApiFormBody {
    private final List<NameValuePair> pairs;

    public MApiFormBody(List<NameValuePair> pairs) {
        // The copy keeps later changes to the caller's list out of the body.
        this.pairs = new ArrayList<>(pairs);
    }

    List<NameValuePair> pairs() {
        return pairs;
    }

    /**
     * The form as name=value pairs joined by &amp;, UTF-8 URL-encoded; a null value is sent empty.
     */
    public static String encode(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                // The '&' goes only between pairs, never first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A name is always followed by '=', and URLEncoder turns a space into '+': name "a
                // b" with a null value gives "a+b=".
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
