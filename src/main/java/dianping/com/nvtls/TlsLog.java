/*
 * Static debug logging switched by two flags: enabled gates logcat output and verbose gates
 * key-state dumps, while logError writes to NetworkLog unconditionally.
 */
package dianping.com.nvtls;

import android.util.Log;

import com.dianping.networklog.NetworkLog;

import java.util.Arrays;

/**
 * Log tools
 */
public class TlsLog {
    public static boolean enabled = false;
    public static boolean verbose = false;
    private static String logTag = "nvtlslog";

    public static void log(String msg) {
        if (enabled) {
            Log.d(logTag, msg);
        }
    }

    public static void logTagged(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Prints the server public key in full but only the lengths of the AES key and the short MD5.
     * The logcat line still needs enabled, so with verbose on and enabled off the dump reaches
     * NetworkLog only.
     */
    static void logKeyState(String tag, TlsSession.KeyState state, String traceId) {
        if (verbose) {
            StringBuffer sb = new StringBuffer();
            sb.append("tls tag : ");
            sb.append(traceId);
            sb.append("， tls type : ");
            sb.append(tag);
            sb.append(", using pub_key_svr");
            sb.append(Arrays.toString(state.serverPubKey));
            sb.append(", using AK ");
            sb.append(state.aesKey == null ? "null" : "[" + state.aesKey.length + " bytes]");
            sb.append(", shortMD5 ");
            sb.append(state.shortMd5 == null ? "null" : "[" + state.shortMd5.length + " bytes]");
            TlsLog.logTagged(tag, sb.toString());
            NetworkLog.log(sb.toString(), 28);
        }
    }

    static void logError(String traceId, Throwable throwable) {
        NetworkLog.log(traceId + " tls error : " + throwable.getMessage(), 28);
    }
}
