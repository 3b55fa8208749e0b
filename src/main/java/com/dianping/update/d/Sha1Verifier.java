/*
 * Computes a file's SHA-1 and compares it, as a hex string, with an expected value.
 */
package com.dianping.update.d;

import android.util.Log;

import com.dianping.util.HexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Sha1Verifier {

    public static boolean verifySha1(File file, String sha1) {
        // A null or empty expected hash fails at once, without opening the file.
        if (null == sha1 || sha1.length() == 0) {
            return false;
        }

        FileInputStream readStream = null;
        boolean verify;
        try {
            MessageDigest SHA1 = MessageDigest.getInstance("sha-1");
            SHA1.reset();
            readStream = new FileInputStream(file);
            // Reads in 4 KB chunks, so a large APK is never held in memory all at once.
            byte[] cacheByte = new byte[1024 * 4];
            int readCount;
            while ((readCount = readStream.read(cacheByte, 0, cacheByte.length)) != -1) {
                SHA1.update(cacheByte, 0, readCount);
            }

            String fileSHA1 = HexUtils.toHex(SHA1.digest());
            // The comparison is case-sensitive, so the expected value must use the same hex letter
            // case that HexUtils.toHex produces.
            verify = sha1.equals(fileSHA1);
            if (!verify) {
                Log.w("SHA1Utils", "fail to match sha-1:" + sha1 + "with file's sha-1:" + fileSHA1);
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or an unavailable algorithm, yields false; the
            // finally block closes the stream on every path.
            Log.e("SHA1Utils", "fail to verify file " + file.getAbsolutePath(), e);
            verify = false;
        } finally {
            if (null != readStream) {
                try {
                    readStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return verify;
    }
}
