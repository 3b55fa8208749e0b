/*
 * Small network helpers: a monotonic millisecond clock, a recursive Fibonacci function, extraction
 * of the host IP string from a socket address, and a numeric value for the last two octets of a
 * dotted IPv4 string.
 */
package com.dianping.nvtunnelkit.util;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class NetworkUtils2 {

    private NetworkUtils2() { }

    public static long nanoTimeMillis() {
        // Integer division truncates, e.g. 2,500,000 ns gives 2 ms.
        return System.nanoTime() / 1000000L;
    }

    /**
     * Positions 0 or below give 0, and positions 1 and 2 give 1. Each higher position makes two
     * recursive calls, e.g. fibonacci(5) = 3 + 2 = 5.
     */
    public static int fibonacci(int aimPos) {
        if (aimPos <= 0) {
            return 0;
        } else if (aimPos == 1) {
            return 1;
        } else if (aimPos == 2) {
            return 1;
        } else {
            return fibonacci(aimPos - 1) + fibonacci(aimPos - 2);
        }
    }

    public static String getIpString(SocketAddress address) {
        if (address instanceof InetSocketAddress) {
            InetSocketAddress addr = (InetSocketAddress) address;
            InetAddress ipaddr = addr.getAddress();
            // An unresolved address has no InetAddress and gives an empty string, as does any
            // non-Inet address.
            return ipaddr == null ? "" : ipaddr.getHostAddress();
        }

        return "";
    }

    // value of the last two octets of an IPv4 address, 1000 when it cannot be parsed
    public static int getIpSuffixValue(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return 1000;
        }

        try {
            String[] ipStr = ip.split("\\.");

            // Any string that does not split into exactly four dot-separated parts, such as an
            // IPv6 address, gets 1000.
            if (ipStr.length == 4) {
                int high = Integer.parseInt(ipStr[2]);
                int low = Integer.parseInt(ipStr[3]);
                return (high << 8) + low;
            } else {
                return 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1000;
        }
    }
}
