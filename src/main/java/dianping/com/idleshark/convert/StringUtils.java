/*
 * Provides a case-insensitive prefix check where null or empty input never matches.
 */
package dianping.com.idleshark.convert;

import android.text.TextUtils;

public class StringUtils {
    public static boolean startsWithIgnoreCase(String origin, String prefix) {
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(prefix)) {
            return false;
        }
        // Cutting origin to the prefix length makes equalsIgnoreCase test only the start; a
        // shorter origin fails on length.
        if (origin.length() > prefix.length()) {
            origin = origin.substring(0, prefix.length());
        }
        return origin.equalsIgnoreCase(prefix);
    }
}
