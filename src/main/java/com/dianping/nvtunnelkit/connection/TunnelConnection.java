/*
 * Connection that opens a socket channel through the shared SelectorManager, decodes incoming
 * bytes into packets and passes each to a frame listener. connect creates the channel and
 * registers it for connect events; onConnectSuccess then notifies the base class and, in blocking
 * mode, registers read interest. onRead runs the decoder, which pulls bytes back through read,
 * then dispatches every decoded frame. Reads and writes re-register read interest, and a call made
 * while not ready closes the connection.
 */
package com.dianping.nvtunnelkit.connection;

import com.dianping.nvtunnelkit.base.BaseConnection;
import com.dianping.nvtunnelkit.base.NetworkConfig;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.debug.StatusHolder;
import com.dianping.nvtunnelkit.codec.DefaultPackageDecoder;
import com.dianping.nvtunnelkit.codec.PackageDecoder;
import com.dianping.nvtunnelkit.codec.SocketReader;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;
import com.dianping.nvtunnelkit.selector.ConnectionCallback;
import com.dianping.nvtunnelkit.selector.SelectorManager;
import com.dianping.nvtunnelkit.util.CollectionUtils;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class TunnelConnection extends BaseConnection<Message2, Packet>
		implements SocketReader, ConnectionCallback {

	private static final String TAG = TunnelTags.tagOf("TunnelKitConnection");

	private volatile SocketChannel channel;
	private final List<Packet> frames = new ArrayList<Packet>();
	private FrameListener<Packet> frameListener;
	private PackageDecoder parser;

	public TunnelConnection(NetworkConfig config, SocketAddress socketAddr) {
		super(config, socketAddr);
	}

	void setFrameListener(FrameListener<Packet> listener) {
		this.frameListener = listener;
	}

	public void setParser(PackageDecoder parser) {
		this.parser = parser;
	}

	@Override
	public void connect(long reconnectTime) {
		super.connect(reconnectTime);

		try {
			// When debugging enables the connection-timeout reason, no channel is created or
			// registered, so no connect callback arrives.
			boolean isDebug = DebugManager.getInstance()
					.isReasonEnabled(StatusHolder.ReconnectReason.CONNECTION_TIMEOUT);
			if (!isDebug) {
				channel = SelectorManager.getInstance().createChannel(getSocketAddress());
				SelectorManager.getInstance().register(channel, SelectionKey.OP_CONNECT, this);
			}
		} catch (Throwable e) {
			// Failures creating or registering the channel are reported as a connect failure
			// instead of being thrown.
			notifyConnectFailed(e);
		}
	}

	@Override
	public void sendHeartbeat() throws IOException {
		super.sendHeartbeat();

		// The heartbeat is one zero byte; the flip sets position 0 and limit 1 so exactly that
		// byte is sent.
		ByteBuffer data = ByteBuffer.allocate(1);
		data.put((byte) 0);
		((Buffer) data).flip();
		write(Message2.wrap(data));
	}

	@Override
	public void onRead() {
		// A read on a missing, unconnected or closing channel closes the connection instead of
		// decoding.
		if (!isReady()) {
			close();
			return;
		}

		try {
			parseFrames();
		} catch (Throwable e) {
			close();
			Logger.error(TAG, "parse data err.", e);
		} finally {
			// Read interest is renewed only while still ready, so a connection closed by a parse
			// error is not registered again.
			if (isReady()) {
				updateInterest(false);
			}
		}
	}

	private void parseFrames() throws DataParseException, IOException {
		// The decoder is created lazily on the first read when none was set.
		if (parser == null) {
			parser = new DefaultPackageDecoder();
		}
		// The decoder fills frames using this object's read method; the list is reused and cleared
		// after dispatch.
		parser.decode(this, frames);

		if (CollectionUtils.isEmpty(frames)) {
			return;
		}
		for (Packet frame : frames) {
			dispatchFrame(frame);
		}
		frames.clear();
	}

	@Override
	public void write(Message2 data) throws IOException {
		if (!isReady()) {
			Logger.error(TAG, "write data socket channel is null do close, connected: " +
					isConnected());
			close();
			return;
		}
		// The buffer goes straight to the channel before the base class's write runs.
		channel.write(data.getBuffer());
		// After writing the data, need to register again to receive the next
		// data.
		updateInterest(false);
		super.write(data);
	}

	private boolean isReady() {
		// Ready requires an existing connected channel, a connected base state and no close in
		// progress.
		return isChannelOpen() && isConnected() && !isClosing();
	}

	private boolean isChannelOpen() {
		return channel != null && channel.isConnected();
	}

	/**
	 * 连接成功的回调
	 */
	@Override
	public void onConnectSuccess() {
		Logger.debug(TAG, "onConnectSuccess....");
		if (getConfig().getMode() == NetworkConfig.Mode.BLOCKING) {
			updateInterest(true);
		}
		notifyConnected();
	}

	/**
	 * 连接失败的回调
	 */
	@Override
	public void onConnectFailed(Throwable e) {
		Logger.debug(TAG, "onConnectFailed...., e: " + e.getMessage());

		notifyConnectFailed(e);
	}

	/**
	 * SocketChannel可用时的回调
	 */
	@Override
	public void onReady() {
		flushPending();
	}

	@Override
	public int read(ByteBuffer buf) throws IOException {
		if (channel == null) {
			// Returning -1 reports end of stream when no channel exists yet.
			return -1;
		}
		return channel.read(buf);
	}

	public double getPriority() {
		return 1;
	}

	protected void dispatchFrame(Packet frame) {
		if (frameListener == null) {
			return;
		}
		frameListener.onFrame(frame);
	}

	private void updateInterest(boolean acceptAll) {
		// In blocking mode only onConnectSuccess registers read interest, passing true; other
		// modes re-register on every call.
		if (acceptAll || getConfig().getMode() != NetworkConfig.Mode.BLOCKING) {
			try {
				// update interest
				SelectorManager.getInstance().register(channel, SelectionKey.OP_READ, this);
			} catch (Throwable e) {
				Logger.debug(TAG, e);
			}
		}
	}

	@Override
	protected void closeChannel() {
		try {
			if (channel != null) {
				// Both the channel and its socket are closed, and the base class still finishes
				// closing if this fails.
				channel.close();
				channel.socket().close();
			}
		} catch (Throwable e) {
			Logger.error(TAG, "close -> err. ", e);
		}
		super.closeChannel();
	}
}
