/*
 * Builds log tags by prefixing each type name with a shared TunnelKit prefix.
 */
package com.dianping.nvtunnelkit.log;

/**
 * 日志Tags定义
 */
public class TunnelTags {

	/**
	 * 生成TAG
	 */
	public static String tagOf(String typeName) {
		return "TunnelKit/" + typeName;
	}

}
