/*
 * Callbacks reporting connect success, connect failure and channel readiness to a connection.
 */
package com.dianping.nvtunnelkit.selector;

public interface ConnectionCallback {
	/**
	 * 连接成功的回调
	 */
	void onConnectSuccess();

	/**
	 * 连接失败的回调
	 */
	void onConnectFailed(Throwable e);

	/**
	 * 当前通道可用
	 */
	void onReady();

}
