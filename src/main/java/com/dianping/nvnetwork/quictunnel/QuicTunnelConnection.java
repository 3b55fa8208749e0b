/*
 * Runs one QUIC connection that carries tunnel requests as framed packets and hands the parsed
 * responses back to a BaseQuicTunnel listener. connect builds or reuses a QuicClient and starts
 * it, and the native side then reports progress through eventCallback, which sends each event id
 * to a handler for errors, writability, close, incoming data, crypto completion or migration.
 * sendRequest turns a TunnelRequest into a SecureProtocolData, which secureManager serialises
 * before it is written. readStream rebuilds incoming frames across calls using fields that outlive
 * each call, and dispatchData decrypts them where needed and routes them by flag to response,
 * redirect or error handling, which end in listener.completeRequest. connectLock guards quicClient
 * and connectionHandle, and writableLock lets waitWritable block until onWritable notifies.
 */
package com.dianping.nvnetwork.quictunnel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.netquic.QuicConfigSetting;
import com.dianping.netquic.QuicEventCallback;
import com.dianping.networklog.NetworkLog;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.NetworkMonitor;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvnetwork.util.Logger;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * quic connection
 */
public class QuicTunnelConnection {

    /**
     * Held by connect, writeData and closeConnection, so starting, writing and closing never
     * overlap on quicClient and connectionHandle.
     */
    private Object connectLock=new Object();

    /**
     * Set to true by error and close events and to false once crypto completes; while it is true,
     * closeConnection returns at once.
     */
    private boolean closed = false;

    /**
     * Monotonic milliseconds taken in connect; every duration reported to the monitor is measured
     * from this point.
     */
    private long startTime = 0;

    private boolean writable = false;

    private SocketAddress remoteAddress;

    private Context context;

    /**
     * -1 means no code has been recorded yet; handleControl sets specific codes, and onClosed
     * falls back to -152 when none was set.
     */
    private int errorCode = -1;

    /**
     * Monitor used only for the wait/notify handshake between waitWritable and onWritable.
     */
    private Object writableLock=new Object();

    private BaseQuicTunnel listener;

    private SocketSecureManager secureManager;

    private AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * The frame being rebuilt: it is created when the 8-byte header is complete, filled from the
     * body, and then passed to dispatchData.
     */
    private SecureProtocolData currentData;

    private QuicClient quicClient;

    /**
     * 0 means there is no native connection; connect copies the value from quicClient after
     * startConnect.
     */
    private long connectionHandle;

    /**
     * Maps event ids 0 to 5 onto handlers; any other id is ignored. Events come in on whatever
     * thread the native client uses, which is why the thread name is logged.
     */
    QuicEventCallback eventCallback = new QuicEventCallback() {
        public void logError(String error) {
            Log.e("quicTunnel",error);
        }

        @Override
        public void processQuicEvent(int eventId, int blockIndex) {
            logError("quic processQuicEvent thread# " + Thread.currentThread().getName());
            switch (eventId) {
                case 0:
                    Log.d("QuicTunnelConnection",
                            "QUIC_EVENT_CONN_ERROR " + eventId);
                    onConnError();
                    break;
                case 1:
                    Log.d("QuicTunnelConnection",
                            "QUIC_EVENT_CONN_WRITABLE " + eventId);
                    onWritable();
                    break;
                case 2:
                    Log.d("QuicTunnelConnection",
                            "QUIC_EVENT_CONN_CLOSED " + eventId);
                    onConnClosed();
                    break;
                case 3:
                    Log.d("QuicTunnelConnection",
                            "QUIC_EVENT_READ_DATA " + eventId);
                    onReadData(blockIndex);
                    break;
                case 4:
                    Log.d("QuicTunnelConnection",
                            "QUIC_EVENT_CRYPTO_COMPLETE " + eventId);
                    onCryptoComplete();
                    break;
                case 5:
                    Log.d("QuicTunnelConnection",
                            "QUIC_EVENT_CONN_MIGRATE"+ eventId);
                    onMigrate();
                    break;
            }
        }
    };

    /**
     * Caps both the size of each body read and the first allocation of bodyBuffer.
     */
    private static final int READ_CHUNK_SIZE = 4096;

    /**
     * Holds version, device type, flag and secure flag as single bytes, then a 4-byte big-endian
     * body length (ByteBuffer's default order). It keeps its position across calls, so a header
     * that arrives in pieces fills up over several reads.
     */
    private ByteBuffer headerBuffer = ByteBuffer.allocate(8);
    private ByteBuffer bodyBuffer = null;

    /**
     * -1 means the header for the current frame has not been parsed yet.
     */
    private int bodyLength = -1;
    private boolean streamStarted = false;

    /**
     * Progress counters that carry a partly read body or header over to the next read event.
     */
    int bodyReadCount = 0;
    int headerReadCount = 0;

    /**
     * Each connection gets its own secure manager, and the sign setting is read from NetworkConfig
     * only once, here.
     */
    public QuicTunnelConnection(SocketAddress remoteAddress, BaseQuicTunnel listener, Context context){
        this.remoteAddress = remoteAddress;
        this.listener = listener;
        this.context = context;
        this.secureManager = SocketSecureManager.newInstance();
        this.secureManager.enableSignB2key(NetworkConfig.getInstance().isSignB2keyEnabled());
    }

    /**
     * Returns an empty string when the address is null or is not an InetSocketAddress.
     */
    private String getRemoteHost() {
        if (remoteAddress != null && remoteAddress instanceof InetSocketAddress) {
            return ((InetSocketAddress)remoteAddress).getAddress().getHostAddress();
        } else {
            return "";
        }
    }

    /**
     * Encodes method, headers, url and id under the keys m, h, u and i, adds t only for a positive
     * timeout, and sends an empty object when there are no headers. The body bytes travel as
     * source and the packet is marked as not secure. If the connection cannot write at that
     * moment, nothing is sent and no exception is raised.
     */
    public void sendRequest(TunnelRequest request) throws JSONException {

        JSONObject json = new JSONObject();
        json.put("m", request.method);

        json.put("h", request.headers == null ? new JSONObject() : request.headers);
        json.put("u", request.url);
        json.put("i", request.id);

        if (request.timeout > 0) {
            json.put("t", request.timeout);
        }

        SecureProtocolData data = new SecureProtocolData();
        data.flag =  (SecureProtocol.DataPacketType.HTTP_REQUEST.getType());
        data.securePayload = json.toString();
        data.isSecure = false;

        data.id = request.id;
        data.source = request.body;
        data.zip = request.zip;
        writeData(data);
    }

    /**
     * Returns early once closed is true, and closes the client only when a handle exists.
     * Exceptions are printed, not thrown, and connectionHandle is left as it is.
     */
    public void closeConnection() {
        NetworkLog.log("client close quic conn", 4);
        if(closed){
            return;
        }
        try {
            synchronized (connectLock){
                if(connectionHandle != 0) {
                    quicClient.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fails every pending request with the recorded code, or -152 if none was set, and then
     * reports how long the connection lived. The second report runs only if the first one throws.
     */
    private void onClosed() {
        if(errorCode == -1){
            errorCode = -152;
        }
        listener.failAllRequests(this, errorCode);
        try {
            NetworkMonitor.getMonitorService().pv3(0, "quic_conn_closed", 0, 5, 200, 0, 0, (int) (nowMillis()-startTime), getRemoteHost(), 100);
        } catch (Exception e) {
            NetworkMonitor.getMonitorService().pv3(0, "quic_conn_closed", 0, 5, -200, 0, 0, (int) (nowMillis()-startTime), getRemoteHost(), 100);
            e.printStackTrace();
        }
    }

    /**
     * Reports success with the time since connect and clears closed.
     */
    public void onConnected() {
        reportConnectResult(true, nowMillis() - startTime);
        closed = false;
        listener.onClose();
    }

    /**
     * Reports failure, marks the connection closed and asks the listener to reset its connection.
     */
    public void onDisconnected() {
        reportConnectResult(false, nowMillis() - startTime);
        closed = true;
        listener.resetConnection();
    }

    public boolean isWritable(){
        return writable;
    }

    /**
     * Does nothing for addresses that are not InetSocketAddress. It sends status 200 or -200 to
     * the monitor and writes a log line, and any exception from either is printed and swallowed.
     */
    private void reportConnectResult(boolean success, long duration) {
        if (remoteAddress instanceof InetSocketAddress) {
            int statusCode = success ? 200 : -200;
            try {
                if (NetworkMonitor.getMonitorService() != null && remoteAddress != null && remoteAddress instanceof InetSocketAddress) {
                    String ip = ((InetSocketAddress)remoteAddress).getAddress().getHostAddress();
                    NetworkMonitor.getMonitorService().pv3(0, "shark_connect", 0, 5, statusCode, 0, 0, (int) duration, ip, 100);
                }
                if (statusCode > 0) {
                    NetworkLog.log("connect to quic :" + remoteAddress.toString() + " success in " + duration + "ms."+"network:" + NetworkMonitor.getNetworkInfo().getNetworkName() + "\n", 4);
                } else {
                    NetworkLog.log("connect to quic :" + remoteAddress.toString() + " failed.", 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int incrementRequestCount() {
        return requestCounter.incrementAndGet();
    }

    public int getRequestCount() {
        return requestCounter.get();
    }

    public void resetRequestCount() {
        requestCounter.set(0);
    }

    /**
     * Built on nanoTime, so only differences between two calls mean anything; for example,
     * 5,000,000,000 ns gives 5000.
     */
    public long nowMillis() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * A new QuicClient is built only when no handle exists; otherwise the existing client is
     * started again. In both cases the handle is refreshed after startConnect.
     */
    public void connect(String remoteIp,int port){
        startTime = nowMillis();
        synchronized (connectLock){
            if(connectionHandle == 0) {
                QuicConfigSetting quicConfigSetting = new QuicConfigSetting(-1, 0);
                quicClient = new QuicClient(remoteIp, port, eventCallback, quicConfigSetting);
            }
            quicClient.startConnect();
            connectionHandle = quicClient.getHandle();
        }
    }

    private void writeData(SecureProtocolData data) {
        synchronized (connectLock){
            // A write happens only while a handle exists and the native client reports that it can
            // write.
            if(connectionHandle != 0 && quicClient.canWrite()) {
                ByteBuffer buffer = secureManager.getProtocolData(data);
                byte[] bytes = buffer.array();
                quicClient.writeData(bytes, bytes.length);
                Log.d("QuicTunnelConnection","quic write length " + bytes.length);
                NetworkLog.log("quic write length " + bytes.length, 4);
            }
        }
    }

    /**
     * An error event counts as a failed connection and clears writability.
     */
    private void onConnError() {
        onDisconnected();
        writable = false;
    }

    /**
     * Blocks for up to time milliseconds; by Object.wait, 0 means wait until notified. It returns
     * on notify, on timeout or on interruption, and an interruption is printed.
     */
    public void waitWritable(long time){
        synchronized (writableLock){
            try {
                writableLock.wait(time);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Reports how long the connection took to become writable, and sets writable before notify, so
     * a woken waiter sees true. notify wakes only one waiting thread.
     */
    private void onWritable() {

        NetworkMonitor.getMonitorService().pv3(0, "quic_conn_writable", 0, 5, 0, 0, 0, (int)(nowMillis()-startTime), getRemoteHost(), 100);
        writable = true;
        synchronized (writableLock){
            try {
                writableLock.notify();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the connection closed and not writable before failing its pending requests.
     */
    private void onConnClosed(){
        closed = true;
        writable = false;
        onClosed();
    }

    private void onReadData(int streamId) {
        readStream(streamId);
    }

    private void onCryptoComplete() {
        onConnected();
        NetworkMonitor.getMonitorService().pv3(0, "quic_crypto_complete", 0, 5, 0, 0, 0, (int)(nowMillis() - startTime), getRemoteHost(), 100);
    }

    private void onMigrate() {
        NetworkMonitor.getMonitorService().pv3(0, "quic_migrate", 0, 5, 0, 0,0, 0, getRemoteHost(), 100);
    }

    /**
     * Works as a resumable state machine, in three stages: scan for the start marker, fill the
     * 8-byte header, then fill the body. Each stage keeps its progress in fields, so a read that
     * comes up short simply returns and the next READ_DATA event carries on. For example, if a
     * header arrives as 3 bytes and then 5, the first call reads 3 (headerReadCount 3), and the
     * second asks for 8 - 3 = 5 and completes it. Any exception closes the connection.
     */
    private void readStream(int streamIndex){
        try {

            // Streams the client reports as unreadable are skipped without touching any parse
            // state.
            if(!quicClient.canRead(streamIndex)) {
                return;
            }
            Log.d("QuicTunnelConnection", "READ DATA FROM QUIC STREAM " + streamIndex);

            // The marker is scanned only until it has been seen, so a partly read header
            // continues directly.
            if (!streamStarted) {
                // skip zero bytes until the 0xff start marker; any other byte closes the connection
                byte[] bHead = new byte[1];
                while (quicClient.readData(streamIndex,
                        bHead, 1) == 1) {
                    int sign = bHead[0] & 0xff;
                    if (sign == 0) {
                        continue;
                    }
                    if (sign == 255) {
                        streamStarted = true;
                        break;
                    }
                    closeConnection();
                    return;
                }
            }

            if (bodyLength < 0 && streamStarted) {
                // Asks only for the bytes the header still lacks, so headerBuffer can never
                // overflow.
                int hLen = 8 - headerReadCount;

                byte[] sHead = new byte[hLen];

                int readLen = quicClient.readData(streamIndex, sHead, hLen);

                headerBuffer.put(sHead, 0, readLen);
                Log.d("QuicTunnelConnection", "STREAM " + streamIndex + "try read hlen " + hLen + " real read " + readLen);
                headerReadCount += readLen;
                if (!headerBuffer.hasRemaining()) {
                    // header: version, device type, flag, secure flag, body length
                    headerBuffer.flip();
                    currentData = new SecureProtocolData();
                    currentData.version = headerBuffer.get();
                    currentData.deviceType = headerBuffer.get();//deviceType
                    currentData.flag = 255 & headerBuffer.get();
                    currentData.isSecure = headerBuffer.get() == 1;
                    bodyLength = headerBuffer.getInt();
                    // A negative length makes allocate throw, and the catch turns that into
                    // closeConnection. Otherwise the buffer starts at no more than 4096 bytes and
                    // grows on demand.
                    bodyBuffer = ByteBuffer.allocate(Math.min(bodyLength, READ_CHUNK_SIZE));
                    headerReadCount = 0;
                }
            }

            if (bodyLength > 0 && streamStarted) {
                // Reads at most 4096 bytes per pass, and stops on a zero-length or short read so
                // the rest waits for the next event. For example, a body length of 10000 that
                // arrives in full is read as 4096, 4096 and 1808.
                while (bodyReadCount < bodyLength) {
                    int bodyAvail = Math.min(bodyLength - bodyReadCount, READ_CHUNK_SIZE);
                    byte[] bBody = new byte[bodyAvail];
                    int readLen = quicClient.readData(streamIndex, bBody, bodyAvail);
                    if (readLen == 0) {
                        break;
                    }
                    // Makes sure the buffer has room for this chunk, growing it no further than
                    // bodyLength.
                    bodyBuffer = growBuffer(bodyBuffer, readLen, bodyLength);
                    bodyBuffer.put(bBody, 0, readLen);
                    Log.d("QuicTunnelConnection", "STREAM " + streamIndex + "try read clen " + bodyAvail + " real read " + readLen);
                    bodyReadCount += readLen;
                    if (readLen < bodyAvail) {
                        break;
                    }
                }
                // The body is a 2-byte signed length, that many bytes of plain JSON, and then the
                // secure bytes. For example, bodyLength 100 with a plain length of 30 leaves 100 -
                // 32 = 68 bytes for array.
                if (bodyReadCount >= bodyLength) {
                    bodyBuffer.flip();
                    short unEncryptDataLen = bodyBuffer.getShort();

                    if (unEncryptDataLen > 0) {
                        byte[] sLoadBytes = new byte[unEncryptDataLen];
                        bodyBuffer.get(sLoadBytes, 0, unEncryptDataLen);
                        currentData.noSecureLength = unEncryptDataLen;
                        // The bytes are decoded with the platform default charset.
                        currentData.payload = new String(sLoadBytes);
                        if (currentData.noSecureLength > 0) {
                            try {
                                JSONObject json = new JSONObject(currentData.payload);
                                if (json.has("z")) {
                                    // The z value becomes the zip setting that
                                    // SecureTools.parseData later receives.
                                    currentData.zip = json.getInt("z");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    int secureDataLen = bodyLength - (unEncryptDataLen + 2);
                    if (secureDataLen > 0) {
                        byte[] arrayBytes = new byte[secureDataLen];
                        bodyBuffer.get(arrayBytes, 0, secureDataLen);
                        currentData.array = arrayBytes;
                    }
                    //handle this data;
                    dispatchData(currentData);
                    // Resets all frame state, so the next call scans for the start marker again.
                    headerBuffer.clear();
                    bodyBuffer.clear();
                    bodyBuffer = null;
                    streamStarted = false;
                    bodyLength = -1;
                    bodyReadCount = 0;
                }
            }
        }catch (Exception e){
            Logger.debug("read data thrown exception and start close this connection.");
            closeConnection();
            return;
        }
    }

    /**
     * Returns the same buffer when it has room. Otherwise it grows to double the capacity, or to
     * exactly what is needed if that is more, capped at limit, and copies in what was written so
     * far. For example, 8192 bytes written, 1808 more needed and a limit of 10000 gives max(16384,
     * 10000) = 16384, capped to 10000.
     */
    private static ByteBuffer growBuffer(ByteBuffer buffer, int required, int limit) {
        if (buffer.remaining() >= required) {
            return buffer;
        }
        int capacity = Math.max(buffer.capacity() * 2, buffer.position() + required);
        capacity = Math.min(capacity, limit);
        ByteBuffer grown = ByteBuffer.allocate(capacity);
        buffer.flip();
        grown.put(buffer);
        return grown;
    }

    /**
     * When the packet is secure and its plain JSON has non-empty b and t, array is decrypted with
     * the key secureManager derives from them; an empty key throws. Flags that count as secure
     * protocol are only recorded in encryptFlag, 0x45 goes to handleSecurePayload, and every other
     * flag goes to handleControl.
     */
    private void dispatchData(SecureProtocolData result) throws Exception {
        if (result.isSecure) {
            JSONObject jObject = new JSONObject(result.payload);
            if (jObject.has("b")
                    && jObject.has("t")) {
                String b = jObject.getString("b");
                String t = jObject.getString("t");
                if (!SecureTools.isEmpty(b) && !SecureTools.isEmpty(t)) {
                    String B2key = secureManager.getB2keyByB2(t, b);
                    if (!SecureTools.isEmpty(B2key)) {
                        result.array = secureManager.decryptData(result.array, B2key);
                    } else {
                        throw new Exception("encrypt error");
                    }
                }
            }
        }

        if (SecureProtocol.DataPacketType.isSecureProtocol(result.flag)) {
            result.encryptFlag = result.flag;
        } else {
            if (result.flag == 0x45) {
                handleSecurePayload(result);
            } else {
                handleControl(result);
            }
        }
    }

    /**
     * Flag 0x67 with a body goes to handleResponse, and 0x46 goes to handleRedirect only if
     * redirects are enabled. Flags 0x03 and 0x06 set errorCode and throw, which closes the
     * connection. Flags 0x02 and 0x53 do nothing, and any other flag is only logged.
     */
    private void handleControl(SecureProtocolData result) throws Exception {
        if (result.flag == 0x02) {
        } else if (result.flag == 0x03) {
            errorCode = -160;
            throw new Exception("tunnel server register fail");
        } else if(result.flag == 0x06){
            errorCode = -167;
            throw new Exception("tunnel server has been full");
        } else if (result.flag == 0x53) {
        } else if (result.flag == 0x67) {
            if (result.array != null) {
                handleResponse(result);
            }
        } else if (result.flag == 0x46) {
            if (NetworkConfig.getInstance().isRedirectEnabled()) {
                handleRedirect(result);
            }
        } else {
            Logger.debug("unsupported tunnel type " + result.flag);
        }
    }

    /**
     * Reads s (default 0) and i (default null) from the body JSON and passes both to the listener.
     * When there is an id and s is negative, the request is completed with -162. Parse failures
     * are printed and ignored.
     */
    private void handleRedirect(SecureProtocolData result){
        try{
            JSONObject jTemp = new JSONObject(new String(result.array));
            int status = jTemp.optInt("s", 0);
            String id = jTemp.optString("i", null);
            listener.handleResponse(this, status, id);
            if (!TextUtils.isEmpty(id)) {
                if (status < 0) {
                    TunnelResponse response = new TunnelResponse();
                    response.id = id;
                    response.statusCode = -162;
                    deliverResult(response);
                }
                listener.getTunnel(id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON in secureLoad for id (i), status (c) and headers (h), takes the body from
     * rsp, and stores s, or -1, in encryptFlag. If parsing fails after the id was read, the
     * request completes with -148; if the id was never read, nothing is delivered.
     */
    private void handleResponse(SecureProtocolData result) {
        TunnelResponse response = new TunnelResponse();
        try {
            SecureTools.ParseData parseData = SecureTools.parseData(result.zip, result.array);
            JSONObject responseInfo = new JSONObject(parseData.secureLoad);
            response.id = responseInfo.getString("i");
            response.statusCode = responseInfo.getInt("c");
            response.headers = responseInfo.optJSONObject("h");
            response.body = parseData.rsp;
            result.encryptFlag = responseInfo.optInt("s", -1);
            deliverResult(response);
            SecureProtocol.DataPacketType.isSecureException(result.encryptFlag);
        } catch (Exception e) {
            e.printStackTrace();
            if (response.id != null) {
                response.statusCode = -148;
                deliverResult(response);
            }
        }
    }

    /**
     * Maps s to -140 through -143 for the four key and tid response types; any other s leaves the
     * default status. With s present, a response is delivered only when there is an id. Without s,
     * -144 is delivered even when there is no id.
     */
    private void handleServerError(JSONObject jObject, JSONObject jRequest) throws JSONException {
        TunnelResponse response = new TunnelResponse();
        if (jRequest != null && jRequest.has("i")) {
            response.id = jRequest.getString("i");
        }

        if (jObject.has("s")) {
            int status = jObject.getInt("s");
            if (status == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType()) {
                response.statusCode = -140;
            } else if (status == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType()) {
                response.statusCode = -141;
            } else if (status == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType()) {
                response.statusCode = -142;
            } else if (status == SecureProtocol.DataPacketType.KEY_TIMEOUT_RESPONSE.getType()) {
                response.statusCode = -143;
            }
            if (!TextUtils.isEmpty(response.id)) {
                deliverResult(response);
            }
        } else {
            response.statusCode = -144;
            deliverResult(response);
            return;
        }
    }

    /**
     * Runs only when the plain payload is non-empty and parseData yields a secureLoad; JSON errors
     * are ignored.
     */
    private void handleSecurePayload(SecureProtocolData result) {
        if (!SecureTools.isEmpty(result.payload)) {
            SecureTools.ParseData parseData = SecureTools.parseData(result.zip, result.array);
            if (SecureTools.isEmpty(parseData.secureLoad)) {
                return;
            }
            try {
                JSONObject jObject = new JSONObject(parseData.secureLoad);
                JSONObject jRequest = null;
                if (!SecureTools.isEmpty(result.payload)) {
                    jRequest = new JSONObject(result.payload);
                }
                if (jObject.has("s")) {
                    result.encryptFlag = jObject.getInt("s");
                }
                handleServerError(jObject, jRequest);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Whatever the id, this always ends in listener.completeRequest.
     */
    private void deliverResult(TunnelResponse response) {
        if (!TextUtils.isEmpty(response.id)) {
            BaseQuicTunnel.PendingRequest request = listener.getTunnel(response.id);
            if (request != null) {
                if (response.statusCode > 0) {
                    if (response.body != null) {
                        int length = response.body != null ? response.body.length : 0;
                        int headerSize = response.headers != null ? response.headers.toString().length() : 0;
                    }
                }
            }
        }
        listener.completeRequest(response);
    }

}
