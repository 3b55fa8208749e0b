/*
 * Computes the MD5 digest of a file's contents and returns it as a lowercase hex string of 32
 * characters. fileToMd5 streams the file through MessageDigest in 1024-byte chunks. bytesToHex
 * then turns the 16-byte digest into text, and appendByteHex adds two characters for each byte.
 */
package com.meituan.android.paybase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileMd5 {

    public static String fileToMd5(File file) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte buffer[] = new byte[1024];
            int len;
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Returns null instead of a digest when the MD5 algorithm is unavailable; the finally
            // block still closes the stream.
            if (md == null) {
                return null;
            }

            while ((len = in.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            return bytesToHex(md.digest());
        } catch (IOException e) {
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private static String bytesToHex(final byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    private static String bytesToHexRange(final byte[] bytes, final int offset, final int len) {
        StringBuffer hexCode = new StringBuffer(2 * len);
        for (int i = offset,limit = offset + len; i < limit; i++) {
            appendByteHex(bytes[i], hexCode);
        }
        return hexCode.toString();
    }

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'};

    private static void appendByteHex(final byte b, final StringBuffer buffer) {
        // Masking with 0xf0 and 0x0f keeps both indices within 0..15 even for negative bytes. For
        // example, byte 0xA3 (-93) yields 'a' and then '3'.
        final char hi1 = HEX_DIGITS[(b & 0xf0) >> 4];
        final char low1 = HEX_DIGITS[b & 0x0f];
        buffer.append(hi1);
        buffer.append(low1);
    }
}
