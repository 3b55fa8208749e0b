/*
 * Java wrapper over a native QUIC client. Loading the class loads the quic-net library and starts
 * native logging. Each instance owns the native handle returned at construction and passes it to
 * every native call.
 */
package com.dianping.nvnetwork.quictunnel;

import com.dianping.netquic.QuicConfigSetting;
import com.dianping.netquic.QuicEventCallback;

public class QuicClient {
	private static String libraryName = "quic-net";

	static {
		System.loadLibrary(libraryName);
		nativeStartLog();
	}

	private long nativeHandle = 0;
	private QuicEventCallback callback = null;
	private QuicConfigSetting config = null;

	public QuicClient(String ip, int port, QuicEventCallback callback,
			QuicConfigSetting config) {
		this.callback = callback;
		this.config = config;
		if(this.config == null) {
			// A null config is replaced by a default setting, so native init always receives a
			// non-null config.
			this.config = new QuicConfigSetting(-1,0);
		}
		nativeHandle = nativeInitQuicClient(ip, port, this.callback, this.config);
	}

	public long getHandle() {
		return nativeHandle;
	}

	public void startConnect() {
		nativeStartConnect(nativeHandle);
	}

	public boolean canWrite() {
		return nativeCanWrite(nativeHandle);
	}

	public void writeData(byte[] buf, int len) {
		nativeWriteData(buf, len, nativeHandle);
	}

	public boolean canRead(int len) {
		return nativeCanRead(nativeHandle, len);
	}

	/**
	 * The caller's handle is passed to native code together with this client's own session handle.
	 */
	public int readData(int handle, byte[] buf, int len) {
		return nativeReadData(handle, buf, len,nativeHandle);
	}

	public void close() {
		nativeCloseConn(nativeHandle);
		// The handle is zeroed after closing, so any later call on this object passes 0 to native
		// code.
		nativeHandle = 0;
	}

    private static native void nativeStartLog();
	private native long nativeInitQuicClient(String ip, int port,
			QuicEventCallback cb, QuicConfigSetting stConfig);
	private native void nativeStartConnect(long handle);
	private native boolean nativeCanWrite(long handle);
	private native void nativeWriteData(byte[] buf, int len, long handle);
	private native boolean nativeCanRead(long handle, int len);
	private native int nativeReadData(int hanle, byte[] buf, int len,
                                      long session_handle);
	private native void nativeCloseConn(long handle);
	

}
