/*
 * Checks a package name against four fixed prefixes that each end with a dot, so "com.dianpingx"
 * does not match; null or empty gives false.
 */
package com.dianping.codelog.filter;

public class InternalPackageChecker {

    public static boolean isInternalPackage(String packageName){
        if(packageName == null || packageName.isEmpty()){
            return false;
        }
        return packageName.startsWith("com.dianping.")
                || packageName.startsWith("com.meituan.")
                || packageName.startsWith("com.sankuai.")
                || packageName.startsWith("com.google.zxing.");
    }
}
