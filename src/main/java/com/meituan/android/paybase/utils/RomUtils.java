/*
 * Identifies the device's vendor ROM once and answers later queries from a cached tag. isRom
 * probes several system properties in a fixed order, and getProp reads each one by running getprop
 * as a child process. The first non-empty value decides the tag. If none is set, a match in the
 * build display string decides it, and failing that the uppercased manufacturer name. romVersion
 * keeps the value that matched. Both fields are static, so detection runs only on the first call.
 */
package com.meituan.android.paybase.utils;

import android.text.TextUtils;

import com.meituan.android.paybase.common.analyse.AnalyseReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RomUtils {

    private RomUtils() {
    }

    private static String romVersion;
    private static String cachedRom;

    public static boolean isVivo() {
        return isRom("VIVO");
    }

    public static boolean isRom(String romName) {

        // After the first detection only this comparison runs. It is case-sensitive, so romName
        // must match the uppercase tag exactly, and a null romName yields false.
        if (null != cachedRom) {
            return cachedRom.equals(romName);
        }

        romVersion = getProp("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(romVersion)) {
            cachedRom = "MIUI";
        } else {
            romVersion = getProp("ro.build.version.emui");
            if (!TextUtils.isEmpty(romVersion)) {
                cachedRom = "EMUI";
            } else {
                romVersion = getProp("ro.build.version.opporom");
                if (!TextUtils.isEmpty(romVersion)) {
                    cachedRom = "OPPO";
                } else {
                    romVersion = getProp("ro.vivo.os.version");
                    if (!TextUtils.isEmpty(romVersion)) {
                        cachedRom = "VIVO";
                    } else {
                        romVersion = getProp("ro.smartisan.version");
                        if (!TextUtils.isEmpty(romVersion)) {
                            cachedRom = "SMARTISAN";
                        } else {
                            romVersion = android.os.Build.DISPLAY;
                            if (romVersion.toUpperCase().contains("FLYME")) {
                                cachedRom = "FLYME";
                            } else {
                                // Neither a property nor the display string matched, so the
                                // uppercased manufacturer becomes the tag, and a query with that
                                // name returns true.
                                romVersion = "unknown";
                                cachedRom = android.os.Build.MANUFACTURER.toUpperCase();
                            }
                        }
                    }
                }
            }
        }

        return cachedRom.equals(romName);
    }

    /**
     * Returns the first line getprop prints, or null if it prints nothing. After an IOException it
     * reports the error and returns null. The child process is destroyed in every case.
     */
    private static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            AnalyseReporter.trackEvent("b_an74lgy8", new AnalyseReporter.Builder()
                    .add("scene", "RomUtils_getProp")
                    .add("message", ex.getMessage())
                    .build());
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    AnalyseReporter.trackEvent("b_an74lgy8", new AnalyseReporter.Builder()
                            .add("scene", "RomUtils_getProp")
                            .add("message", e.getMessage())
                            .build());
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }
}
