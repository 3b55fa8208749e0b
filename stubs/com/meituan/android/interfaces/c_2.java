/*
 * Stand-in for the native-bridge interfaces of the maker's JS-to-native SDK (which no registry
 * serves): a native module, which says whether it takes a message, makes the command for it and
 * describes itself.
 */
package com.meituan.android.interfaces;

public interface c_2 {
    boolean isSupport(JsMessage message);

    b_2 getCommand(JsMessage message);

    a_2 getInfo();

    /** A module's description: its module name, version and project name. */
    class a_2 {
        private String moduleName;
        private String version;
        private String projectName;

        public void a(String moduleName) {
            this.moduleName = moduleName;
        }

        public void b(String version) {
            this.version = version;
        }

        public void c(String projectName) {
            this.projectName = projectName;
        }
    }
}
