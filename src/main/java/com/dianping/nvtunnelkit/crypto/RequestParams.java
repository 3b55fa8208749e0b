/*
 * Holds the id, version and uid values that the key distribution request payload carries.
 */
package com.dianping.nvtunnelkit.crypto;

/**
 * 用于安全协议密钥分发的App参数
 */
public final class RequestParams {
    public int id;

    public String uid;

    public String version;

    public boolean secure;
}
