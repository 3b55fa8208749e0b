/*
 * Stand-in for the locate SDK (an outside library that no registry serves): the cells the
 * platform reports.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class RadioInfoProvider {
    private final Context context;

    public RadioInfoProvider(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public List<CellInfo> getCellInfos() {
        List<CellInfo> cells = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<android.telephony.CellInfo> all = tm == null ? null : tm.getAllCellInfo();
        if (all != null) {
            for (android.telephony.CellInfo info : all) {
                cells.add(new CellInfo(info));
            }
        }
        return cells;
    }
}
