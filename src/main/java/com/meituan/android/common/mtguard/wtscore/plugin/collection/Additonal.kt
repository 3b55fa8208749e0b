/*
 * Asks the native bridge for device information bytes, passing the application context.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.collection

import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.mtguard.NBridge

object Additonal {
    @JvmStatic
    fun deviceInfo(): ByteArray? {
        val os = arrayOf<Any?>(1, MTGuard.getApplicationContext())
        val os1 = NBridge.main(401, os)
        if (os1 != null) {
            // Only element 0 of the bridge result is used.
            return os1[0] as ByteArray
        }
        return null
    }
}
