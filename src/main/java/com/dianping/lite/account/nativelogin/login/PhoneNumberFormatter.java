/*
 * Formats phone numbers by stripping characters that are not really dialable and then inserting
 * spaces at country-specific digit positions. format looks up a position table for a country code
 * and passes it to formatWithGroups; the text watcher calls normalize and formatWithGroups
 * directly.
 */
package com.dianping.lite.account.nativelogin.login;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class PhoneNumberFormatter {
    /**
     * Each table lists cumulative digit counts; every entry but the last is a space position, and
     * the last is the longest number that still gets spaces. NO_GROUPS leaves numbers unchanged.
     */
    public static int[] NO_GROUPS = new int[0];
    private static int[] CN_GROUPS = new int[]{3, 7, 11};
    private static int[] HK_GROUPS = new int[]{4, 8};
    private static int[] US_GROUPS = new int[]{3, 6, 10};
    private static int[] TW_GROUPS = new int[]{4, 7, 11};
    private static int[] AU_GROUPS = new int[]{2, 6, 10};

    public PhoneNumberFormatter() {
    }

    public static String format(String countryCode, String phoneNumber) {
        int[] groups = groupsForCountry(countryCode);
        return formatWithGroups(groups, phoneNumber);
    }

    public static String formatWithGroups(int[] groups, String formatNumber) {
        if (TextUtils.isEmpty(formatNumber)) {
            return "";
        } else {
            String realNumber = normalize(formatNumber);
            int len = realNumber.length();
            StringBuilder sb = new StringBuilder(realNumber);
            // Numbers longer than the last entry come back without spaces. Inserting from the
            // highest position down keeps the lower offsets valid. Example: CN {3,7,11} with the
            // 11 digits 13800138000 inserts at 7 and then at 3, giving 138 0013 8000.
            if (groups != null && groups.length > 0 && len <= groups[groups.length - 1]) {
                for (int i = groups.length - 2; i >= 0; --i) {
                    if (len > groups[i]) {
                        sb.insert(groups[i], ' ');
                    }
                }
            }

            return sb.toString();
        }
    }

    public static int[] groupsForCountry(String countryCode) {
        int[] groups = NO_GROUPS;
        // 86 and 81 share the CN table, 852, 853 and 65 share the HK table, and any unlisted code
        // gets NO_GROUPS.
        if (!"86".equals(countryCode) && !"81".equals(countryCode)) {
            if (!"852".equals(countryCode) && !"853".equals(countryCode) && !"65".equals(countryCode)) {
                if ("1".equals(countryCode)) {
                    groups = US_GROUPS;
                } else if ("886".equals(countryCode)) {
                    groups = TW_GROUPS;
                } else if ("61".equals(countryCode)) {
                    groups = AU_GROUPS;
                }
            } else {
                groups = HK_GROUPS;
            }
        } else {
            groups = CN_GROUPS;
        }

        return groups;
    }

    public static String normalize(String realNumber) {
        // Trims, then keeps only the characters PhoneNumberUtils.isReallyDialable accepts (digits,
        // *, # and +); a null input throws on trim.
        String result = realNumber.trim();
        return keepDialableChars(result);
    }

    public static String keepDialableChars(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        } else {
            StringBuilder keptCharacters = new StringBuilder();

            for (int index = 0; index < inputString.length(); ++index) {
                char currentChar = inputString.charAt(index);
                if (PhoneNumberUtils.isReallyDialable(currentChar)) {
                    keptCharacters.append(currentChar);
                }
            }

            return keptCharacters.toString();
        }
    }
}
