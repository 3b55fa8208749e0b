/*
 * Stand-in for the native-bridge interfaces of the maker's JS-to-native SDK (which no registry
 * serves): a native module, which says whether it takes a message, makes the command for it and
 * describes itself.
 */
package com.meituan.android.interfaces;

public interface JsNativeModule {
    boolean isSupport(JsMessage message);

    JsNativeCommand getCommand(JsMessage message);

    ModuleInfo getInfo();

    /** A module's description: its module name, version and project name. */
    class ModuleInfo {
        private String moduleName;
        private String version;
        private String projectName;

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }
    }
}
