/*
 * Holds fixed logging settings: two level names, a report address choice and file limits read
 * through a lazily created singleton.
 */
package com.dianping.codelog.config;

public class LogConfig {
    public static boolean isEnabled() {
        return true;
    }

    public static String getErrorLevel() {
        return "error";
    }

    public static String getNormalLevel() {
        return "normal";
    }

    private static final class LogConfigHolder {
        static final LogConfig INSTANCE = new LogConfig();
    }

    private LogConfig() {
    }

    public static LogConfig getInstance() {
        return LogConfigHolder.INSTANCE;
    }

    public long getBytesPerFile() {
        // Splits the total budget evenly: 400 × 1024 = 409600 bytes over 2 files gives 204800
        // bytes per file.
        return getMaxFileBytes() / getMaxFileCount();
    }

    public int getMaxFileCount() {
        return 2;
    }

    public long getMaxFileBytes() {
        return 400 * 1024;
    }

    public static String getReportUrl(boolean inner) {
        if(inner){
            return "https://collector.example/broker-service/applog";
        }else{
            return "";
        }
    }
}
