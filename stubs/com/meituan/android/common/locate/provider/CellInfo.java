/*
 * Stand-in for the locate SDK (an outside library that no registry serves): one cell the radio
 * sees.
 */
package com.meituan.android.common.locate.provider;

public class CellInfo {
    public final android.telephony.CellInfo info;

    public CellInfo(android.telephony.CellInfo info) {
        this.info = info;
    }
}
