/*
 * Adapts a TunnelConnection to the SocketSecureCell interface used for the secure key exchange.
 * writeSecure encodes the key-install data with the given ConnectionManager, wraps it in a
 * Message2 and writes it on the connection. The connected check and the peer address come straight
 * from the connection. notifyMessage and readSecure have empty bodies.
 */
package com.dianping.nvtunnelkit.tunnel;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvtunnelkit.connection.Message2;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class TunnelSecureCell implements SocketSecureCell {

    private static final String TAG = TunnelTags.tagOf("TNSocketSecureCell");

    private final TunnelConnection connection;
    private final ConnectionManager codec;

    public TunnelSecureCell(TunnelConnection connection, ConnectionManager codec) {
        this.connection = connection;
        this.codec = codec;
    }

    @Override
    public void notifyMessage(Message msg) {
    }

    @Override
    public void readSecure(SocketSecureCell delegate) {
    }

    @Override
    public boolean writeSecure(SecureProtocolData installSecureKey) {
        Logger.log(TAG, "writeSecure...");
        DebugManager.getInstance().log(DebugManager.SECURE_KEY_TAG, "handle with server for secure...");
        // Any throwable from encoding or writing is logged and turned into false, so the caller
        // sees a failed write instead of an exception.
        try {
            this.connection.write(Message2.create(this.codec.encode(installSecureKey)));
            return true;
        } catch (Throwable e) {
            Logger.log(TAG, "writeSecure err.", e);
            return false;
        }
    }

    @Override
    public boolean isSocketConnected() {
        // A connection that connected once but is now closed counts as not connected.
        return this.connection.isConnected() && !this.connection.isClosed();
    }

    @Override
    public InetAddress getSecureSocketAddress() {
        SocketAddress address = this.connection.getSocketAddress();
        // Only an InetSocketAddress carries an IP; any other address type, or null, yields null.
        if (address instanceof InetSocketAddress) {
            return ((InetSocketAddress) address).getAddress();
        }

        return null;
    }
}
