/*
 * Manages the per-tunnel encryption state. It wraps one SocketSecureManager created for the
 * tunnel's name, registers one secure cell per TunnelConnection, and routes key-exchange and
 * encrypted packets through that manager. initSecureCell must run for a connection before
 * handleSecureProtocol can act for it, because packets are only forwarded when a cell is found in
 * secureCells; removeSecureCell undoes that registration. After a cell is added, a task on
 * TaskScheduler initialises the secure manager if needed and sends a distribution request frame
 * through the tunnel, asking the tunnel to resend if anything fails.
 */
package com.dianping.nvtunnelkit.tunnel;

import android.content.Context;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;

import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.common.TaskScheduler;
import com.dianping.nvtunnelkit.connection.Message2;
import com.dianping.nvtunnelkit.crypto.SecureInfoCache;
import com.dianping.nvtunnelkit.crypto.SecureRequestFactory;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.log.Logger;
import com.dianping.nvtunnelkit.log.TunnelTags;
import com.dianping.nvtunnelkit.util.ErrorClassifier;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {

    private static final String TAG = TunnelTags.tagOf("TNSecureManagerHelper");
    /**
     * A ConcurrentHashMap, so lookups in handleSecureProtocol can run alongside additions and
     * removals; it rejects null keys, so every connection passed in must be non-null.
     */
    private final Map<TunnelConnection, SocketSecureCell> secureCells;
    private SocketSecureManager secureManager;
    private BaseTunnel.TunnelCallback callback;
    private BaseTunnel tunnel;

    /**
     * Rejects a tunnel whose configured name is empty before building anything. The secure manager
     * is created per tunnel name and takes its sign-b2key setting from the callback's request
     * params; when the config asks for caching, secure info is kept through a SecureInfoCache
     * bound to the context and name. The fields are assigned last, and onStateChanged then
     * receives this fully built manager.
     */
    public ConnectionManager(BaseTunnel tunnel, Context context, BaseTunnel.TunnelCallback callback) {
        String tunnelName = tunnel.getConfig().getTunnelName();

        if (ErrorClassifier.isEmpty(tunnelName)) {
            throw new IllegalArgumentException("tunnelName can not be null.");
        }

        // for 加密
        secureCells = new ConcurrentHashMap<>();
        secureManager = SocketSecureManager.newInstance(tunnelName);
        secureManager.enableSignB2key(callback.getRequestParams().signB2key);
        if (tunnel.getConfig().isCacheSecureInfo()) {
            secureManager.setCacheSecureInfo(new SecureInfoCache(context, tunnelName));
        }

        this.tunnel = tunnel;
        this.callback = callback;

        if (this.callback != null) {
            this.callback.onStateChanged(this);
        }

    }


    public void addEventListener(SocketSecureManager.OnSocketSecureManagerEventLisenter listener){
        secureManager.addOnSocketSecureManagerEventLisenter(listener);
    }

    public void setDeviceInfo(String udid, String mtguid, String app, String devicePlatform){
        secureManager.setDeviceInfo(udid, mtguid, app,devicePlatform);
    }

    /**
     * Delegates to SecureTools with this tunnel's secure manager, the same manager that holds the
     * keys set up through initSecureCell.
     */
    public ByteBuffer getProtocolData(SecureProtocolData dataPacket) {
        return SecureTools.getProtocolData(dataPacket, secureManager);
    }

    public boolean isEncrypted() {
        return secureManager.isEncrypted();
    }

    /**
     * Registers the connection twice, in the secure manager's handler list and in secureCells,
     * before posting any work, so key-exchange packets that arrive for it can already find its
     * cell. The posted task runs later on TaskScheduler; this method returns before onSecureInit
     * runs or any frame is sent.
     */
    public void initSecureCell(TunnelConnection tunnelConnection) {
        ConnectionSecureCell socketSecureCell = new ConnectionSecureCell(tunnelConnection, this);
        secureManager.addSocketSecureHandler(socketSecureCell);
        secureCells.put(tunnelConnection, socketSecureCell);

        final TunnelConnection connection = tunnelConnection;
        TaskScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // onSecureInit runs even when encryption is closed; the early return only
                    // skips key setup and the request.
                    connection.onSecureInit();

                    if (tunnel.getConfig().isEncryptClosed()) {
                        Logger.info(TAG, "tunnel close encrypt.");
                        return;
                    }

                    // init only runs while the shared manager is not yet encrypted; later
                    // connections on the same tunnel reuse that state and go straight to sending
                    // their request.
                    if (!secureManager.isEncrypted()) {
                        Logger.info(TAG, "init secure tunnel.");
                        secureManager.init();
                    } else {
                        Logger.info(TAG, "has init the secure tunnel.");
                    }


                    // The distribution request is built from the callback's current request params
                    // and handed to the tunnel as a wrapped frame, not written to the connection
                    // directly.
                    SecureProtocolData dataPacket = SecureRequestFactory.buildDistributionRequest(callback.getRequestParams());
                    tunnel.handleFrame(Message2.wrap(secureManager.getProtocolData(dataPacket)));
                } catch (Throwable e) {
                    Logger.debug(TAG,e);
                    tunnel.resend(connection);
                }
            }
        });
    }


    /**
     * Removing an unknown or already removed connection does nothing; the handler is only detached
     * from the secure manager when a cell was actually mapped.
     */
    public void removeSecureCell(TunnelConnection connection) {
        SocketSecureCell secureCell = secureCells.remove(connection);
        if (secureCell != null) {
            secureManager.removeSocketSecureHandler(secureCell);
        }
    }


    /**
     * Only packets flagged isSecure whose JSON payload carries non-empty b and t strings are
     * decrypted; any other packet, including null, is left untouched without error. A payload that
     * is not valid JSON throws JSONException. The t and b values are exchanged by the secure
     * manager for a b2key; an empty result raises DataParseException.
     */
    public void decrypt(SecureProtocolData dataPacket) throws DataParseException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (dataPacket == null) {
            return;
        }

        if (dataPacket.isSecure) {
            if (dataPacket.payload != null) {
                JSONObject json = new JSONObject(dataPacket.payload);
                if (json.has("b") && json.has("t")) {
                    String b2key = json.getString("b");
                    String tempkey = json.getString("t");
                    if (!SecureTools.isEmpty(b2key) && !SecureTools.isEmpty(tempkey)) {
                        // 解密逻辑
                        b2key = secureManager.getB2keyByB2(tempkey, b2key);
                        if (SecureTools.isEmpty(b2key)) {
                            Logger.info(TAG, "process data packet, encrypt error.");
                            throw new DataParseException("b2key is empty.");
                        } else {
                            // The decrypted bytes replace array on the same packet object, so
                            // callers read the result from the packet they passed in.
                            dataPacket.array = secureManager.decryptData(dataPacket.array, b2key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the packet's flag marks a secure-protocol packet. The flag is then
     * copied into encryptFlag before the packet is passed on, and true tells the caller the packet
     * went down the key-exchange path. A null or ordinary packet returns false.
     */
    public boolean handleKeyGenerate(SecureProtocolData dataPacket, TunnelConnection connection) {
        if (dataPacket == null) {
            return false;
        }
        if (SecureProtocol.DataPacketType.isSecureProtocol(dataPacket.flag)) {
            Logger.info(TAG, "handler key generate, flag: " + dataPacket.flag);
            dataPacket.encryptFlag = dataPacket.flag;
            handleSecureProtocol(dataPacket, connection);
            return true;
        }
        return false;
    }

    /**
     * Packets for a connection with no registered cell are dropped after the debug log.
     */
    public void handleSecureProtocol(SecureProtocolData angryDataPacket, TunnelConnection connection){
        if (angryDataPacket == null) {
            return;
        }
        DebugManager.getInstance().log(DebugManager.SECURE_KEY_TAG,"handlerSecureProtocol dataPacket flag: " + angryDataPacket.flag);
        SocketSecureCell socketSecureCell = secureCells.get(connection);
        if (socketSecureCell != null) {
            secureManager.handlerSecureProtocol(socketSecureCell, angryDataPacket);
        }
    }

    /**
     * Unlike handleKeyGenerate this checks encryptFlag, not flag, so it depends on encryptFlag
     * having been set earlier; only secure-exception packets are forwarded.
     */
    public void handleSecureException(SecureProtocolData angryDataPacket, TunnelConnection connection){
        if (angryDataPacket == null) {
            return;
        }
        if (SecureProtocol.DataPacketType.isSecureException(angryDataPacket.encryptFlag)) {
            handleSecureProtocol(angryDataPacket,connection);
        }
    }


}
