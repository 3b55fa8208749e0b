/*
 * Persists the last PDD timestamp as a long under KEY_LAST_ADD_PDD in the MTG_CONFIG file store;
 * setPPDTime writes what getLastPDDTime reads.
 */
package com.meituan.android.common.utils.mtguard

import android.content.Context
import com.meituan.android.common.dfingerprint.collection.utils.BaseFileStore

class MTGStore(context: Context) : BaseFileStore(context, MTGConfigs.MTG_CONFIG) {
    fun getLastPDDTime(): Long {
        return readLong(MTGConfigs.KEY_LAST_ADD_PDD)
    }

    fun setPPDTime(time: Long) {
        writeLong(MTGConfigs.KEY_LAST_ADD_PDD, time)
    }
}
