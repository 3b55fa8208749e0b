/*
 * Computes the MD5 digest of a byte array and returns it as a lowercase hex string with two
 * characters per byte. It returns null when the input is null or the MD5 algorithm is unavailable.
 */
package com.dianping.nvtunnelkit.crypto;

import com.dianping.nvtunnelkit.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
  public static String md5Hex(byte[] data) {
    if (data == null) {
      return null;
    }

    StringBuffer md5StrBuff = new StringBuffer("");

    MessageDigest messageDigest = null;

    try {
      messageDigest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      Logger.printThrowable(e);
      return null;
    }

    messageDigest.update(data);

    byte[] byteArray = messageDigest.digest();

    for (int i = 0; i < byteArray.length; i++) {
      int b = byteArray[i];
      // Bytes are signed, so -1 becomes 255 before formatting, and values below 16 get a leading
      // zero, so 10 renders as "0a" rather than "a".
      if (b < 0)
        b += 256;
      if (b < 16)
        md5StrBuff.append("0");
      md5StrBuff.append(Integer.toHexString(b));
    }

    return md5StrBuff.toString();
  }
}
