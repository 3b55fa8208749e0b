package com.meituan.android.common.statistics.mtnb;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.b_2;
import com.meituan.android.interfaces.c_2;

public class StatJsNativeModule implements c_2 {

    private static final String PROJECT_NAME = "mtalog";
    private static final String MODULE_NAME = "stat";

    @Override
    public boolean isSupport(JsMessage operationParam) {

        // Only the module name is checked, not the project name. A null module name throws.
        if (operationParam.getModuleName().equals(MODULE_NAME)) {
            return true;
        }

        return false;
    }

    @Override
    public b_2 getCommand(JsMessage operationParam) {

        // Each call returns a new command, so each one needs its own setJsBridge.
        return new StatJsNativeCommand();
    }

    @Override
    public c_2.a_2 getInfo() {

        c_2.a_2 info = new c_2.a_2();

        info.c(PROJECT_NAME);

        info.a(MODULE_NAME);

        info.b("2.2.0");

        return info;
    }

}
