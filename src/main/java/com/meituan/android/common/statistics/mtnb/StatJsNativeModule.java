/*
 * Connects the "stat" module to the JavaScript bridge: isSupport accepts messages whose module
 * name is "stat", getCommand returns a new StatJsNativeCommand for each call, and getInfo
 * describes the module under the project name "mtalog".
 */
package com.meituan.android.common.statistics.mtnb;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.interfaces.JsNativeModule;

public class StatJsNativeModule implements JsNativeModule {

    private static final String PROJECT_NAME = "mtalog";
    private static final String MODULE_NAME = "stat";

    @Override
    public boolean isSupport(JsMessage operationParam) {

        // A message with a null module name throws here rather than returning false.
        if (operationParam.getModuleName().equals(MODULE_NAME)) {
            return true;
        }

        return false;
    }

    @Override
    public JsNativeCommand getCommand(JsMessage operationParam) {

        // A fresh instance per call, so its bridge has to be set on each command.
        return new StatJsNativeCommand();
    }

    @Override
    public JsNativeModule.ModuleInfo getInfo() {

        JsNativeModule.ModuleInfo info = new JsNativeModule.ModuleInfo();

        info.setProjectName(PROJECT_NAME);

        info.setModuleName(MODULE_NAME);

        info.setVersion("2.2.0");

        return info;
    }

}
