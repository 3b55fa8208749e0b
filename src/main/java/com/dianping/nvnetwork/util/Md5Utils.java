/*
 * Returns the MD5 digest of the bytes as hex via HexUtils, turning a missing MD5 algorithm into an
 * unchecked IllegalStateException.
 */
package com.dianping.nvnetwork.util;

import com.dianping.util.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * The lower-case hex MD5 of the bytes.
     */
    public static String md5(byte[] data) {
        try {
            return HexUtils.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
