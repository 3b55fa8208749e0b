/*
 * Sends an Env's value to the native bridge and reads back the first result element, with 0 or an
 * empty string when the bridge returns null.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.detection

import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.mtguard.NBridge

/**
 * Environment checks delegated to the native bridge.
 */
object EnvCheck {
    @JvmStatic
    fun checkEnv(which: Env): Int {
        // Only the VIRTUAL_APP value also passes the application context.
        val os = if (which.value == Env.VIRTUAL_APP.value) {
            arrayOf<Any?>(which.value, MTGuard.getApplicationContext())
        } else {
            arrayOf<Any?>(which.value)
        }
        val os1 = NBridge.main(301, os)
        if (os1 != null) {
            return os1[0] as Int
        }
        return 0
    }

    @JvmStatic
    fun getEnvInfo(which: Env): String {
        val os = arrayOf<Any?>(which.value)
        val os1 = NBridge.main(3011, os)
        if (os1 != null) {
            return os1[0] as String
        }
        return ""
    }
}
