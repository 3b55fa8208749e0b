/*
 * Decides whether idle-shark runs: it needs NvLinker initialized, loads the remote config, and
 * when that enables idle-shark, initializes SharkConfig once with NvLinker's app id and union id,
 * passing false so the config is not loaded again. It returns the enable flag.
 */
package dianping.com.idleshark;

import android.content.Context;

import com.dianping.nvtunnelkit.log.Logger;

import dianping.com.nvlinker.NvLinker;

public class SharkInitializer {
    /**
     * idle-shark的入口
     *
     * @param context context
     * @return true即idle-shark开启，返回false忽略
     */
    public static boolean initializeIfEnabled(Context context) {
        if (!NvLinker.isInit()) {
            Logger.info("IdleShark/RemoteConfig", "use remote shark must inti linker first.");
            return false;
        }
        LubanConfigLoader.loadLubanConfig();
        boolean enableRemoteIdleShark = SharkConfig.isEnableRemoteIdleShark();
        if (enableRemoteIdleShark) {
            SharkConfig.initWithListener(context, NvLinker.getAppId(), new SharkConfig.UnionIdProvider() {
                @Override
                public String provideUnionId() {
                    return NvLinker.getUnionId();
                }
            }, false);
        }
        return enableRemoteIdleShark;
    }
}
