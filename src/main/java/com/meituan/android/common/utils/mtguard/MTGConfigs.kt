/*
 * Holds constants for the guard module and builds, per Context, the objects the DFP interfaces
 * need: an info provider, an ID callback, a cipher and an extra environment checker. Each is
 * created once when MTGInterfaces is constructed, so its getters return the same instances on
 * every call. A successful ID callback writes the shared static MTGuard.mDfpID, but only before
 * the deadline.
 */
package com.meituan.android.common.utils.mtguard

import android.content.Context
import com.meituan.android.common.dfingerprint.DFPIdCallBack
import com.meituan.android.common.dfingerprint.DFPInfoProvider
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck
import com.meituan.android.common.dfingerprint.interfaces.ICypher
import com.meituan.android.common.mtguard.MTGuard
import com.meituan.uuid.GetUUID

object MTGConfigs {
    const val MTGURD = "MTGuard"
    const val mtgVN = "3.2.4.4"
    const val MTG_CONFIG = "sec_mtg_settings"
    const val KEY_LAST_ADD_PDD = "pdd_lat"
    const val PDD_KEY = "pdd"
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which fits in Int.
     */
    const val PDD_TIME_GAP = 7 * 24 * 60 * 60 * 1000

    class MTGInterfaces(
        context: Context
    ) {
        private val dfpInfoProvider: DFPInfoProvider = object : DFPInfoProvider {
            override fun getChannel(): String {
                return MTGURD
            }

            override fun getUUID(): String {
                // The UUID is fetched on each call, using the Context captured by the constructor.
                return GetUUID.getInstance().getUUID(context)
            }

            override fun source(): String {
                return MTGURD
            }

            override fun business(): String {
                return "bus"
            }

            override fun dpid(): String {
                return mtgVN
            }

            override fun getMagicNumber(): String {
                return mtgVN
            }

            override fun getPushToken(): String {
                return mtgVN
            }

            override fun optional(): String? {
                return null
            }
        }

        private val dfpIdCallback = object : DFPIdCallBack {
            override fun onSuccess(dfp: String, deadline: Long, msg: String) {
                // Compares current wall-clock milliseconds with deadline; an expired result is
                // dropped, leaving the previous ID in place.
                if (System.currentTimeMillis() <= deadline) {
                    MTGuard.mDfpID = dfp
                }
            }

            // Failures are ignored, so mDfpID keeps whatever value it had.
            override fun onFailed(code: Int, msg: String) {
            }
        }
        private val dfpCypher = object : ICypher {
            override fun encrypt(data: ByteArray): ByteArray? {
                // Encrypt and decrypt pass identical key bytes and algorithm name to MTGuard,
                // keeping the two symmetric.
                return MTGuard.encryptAES(data, "aesKey".toByteArray(Charsets.UTF_8), "AES")
            }

            override fun decrypt(data: ByteArray): ByteArray? {
                return MTGuard.decryptAES(data, "aesKey".toByteArray(Charsets.UTF_8), "AES")
            }
        }
        private val additionalEnvChecker: IAdditionalEnvCheck = AdditionalEnvCheckImpl(context)

        fun getDfpInfoProvider(): DFPInfoProvider {
            return dfpInfoProvider
        }

        fun getDfpIdCallback(): DFPIdCallBack {
            return dfpIdCallback
        }

        fun getDfpCypher(): ICypher {
            return dfpCypher
        }

        fun getAdditionalEnvChecker(): IAdditionalEnvCheck {
            return additionalEnvChecker
        }
    }
}
