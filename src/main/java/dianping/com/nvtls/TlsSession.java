/*
 * Holds per-app key state for encrypting request bodies and decrypting response bodies over
 * HttpURLConnection. The constructor derives a starting ticket from the server key into
 * previousState. currentState stays null until a response signals a key change, which
 * handleKeyChange verifies against clientKey and rotateKeyState installs. encryptRequest takes the
 * active state (current, else previous), writes the tls-meta header through buildHeader and
 * encrypts with a random sequence number. decryptResponse parses the response's tls-meta header
 * and either decrypts with the active key, falling back to the previous one, or hands off to the
 * key change. Both paths report their outcome to the monitor from TlsFactory.
 */
package dianping.com.nvtls;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import dianping.com.nvlinker.NvLinker;
import dianping.com.nvtls.core.AesCipher;
import dianping.com.nvtls.core.BytePool;
import dianping.com.nvtls.core.HeaderCodec;
import dianping.com.nvtls.core.KeyExchange;
import dianping.com.nvtls.core.Md5Util;
import dianping.com.nvtls.core.SignatureVerifier;
import dianping.com.nvtls.core.TlsError;
import dianping.com.nvtls.core.TlsException;
import dianping.com.nvtls.core.TraceIdGenerator;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * NVTLS会话，维护当前密钥状态（currentState）和上一个密钥状态（previousState），
 * 新的key被当作当前使用的ticket进行使用
 */
public class TlsSession {

    /**
     * Null until the first accepted key change, and reset to null when getActiveState finds it
     * expired.
     */
    private AtomicReference<KeyState> currentState = new AtomicReference<>();
    /**
     * Filled by initKeys in the constructor, so it is never null afterwards; a rotation moves the
     * replaced current state here.
     */
    private AtomicReference<KeyState> previousState = new AtomicReference<>();
    int appId;
    /**
     * Not set by the constructor; it must be assigned before the first encryptRequest, because
     * buildHeader writes it into every header.
     */
    byte[] clientId;
    byte[] serverKey;
    /**
     * Used in handleKeyChange to verify the signature on a new server key.
     */
    byte[] clientKey;

    private SecureRandom random = new SecureRandom();
    /**
     * 上次取用密钥状态的时间，用于判断密钥是否过期
     */
    public static long lastKeyChangeTime;
    /**
     * Serializes the expiry reset in getActiveState with rotateKeyState, so a reset and a rotation
     * cannot interleave.
     */
    private ReentrantLock stateLock = new ReentrantLock();

    TlsSession(int appId, byte[] clientKey, byte[] serverKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        this.appId = appId;
        this.clientKey = clientKey;
        this.serverKey = serverKey;
        initKeys();
    }

    /**
     * Builds a ticket from the stored server key. Its type stays -1, which makes buildHeader send
     * flag byte 1. It overwrites previousState, both at construction and when an expired key is
     * dropped.
     */
    private void initKeys() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        KeyState keyState = new KeyState();

        keyState.serverPubKey = this.serverKey;
        // The short MD5 of the server key goes into each request header alongside the client
        // public key.
        keyState.shortMd5 = Md5Util.shortMd5(keyState.serverPubKey);

        KeyExchange.Result temp = KeyExchange.derive(keyState.serverPubKey);
        keyState.clientPubKey = temp.clientPubKey;
        keyState.aesKey = temp.aesKey;
        keyState.keyMaterial = temp.keyMaterial;

        // 初始的ticket直接放入previousState
        previousState.set(keyState);
    }

    /**
     * Any int, negatives included; the same value goes into the header and into the request
     * encryption.
     */
    private int nextRandomInt() {
        return random.nextInt();
    }

    public byte[] encryptRequest(byte[] input,
                                 HttpURLConnection conn) throws
            TlsException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // body 如果已经加密，则不再重复加密
        String tlsMeta = conn.getRequestProperty("tls-meta");
        // Only the header's presence is checked, so on a second call a connection that already
        // went through here returns input unchanged and reports nothing.
        if (tlsMeta != null) {
            return input;
        }
        String traceId = TraceIdGenerator.generate();
        // getActiveState(true) inside this try runs the expiry check and refreshes the shared
        // last-use time, and its failures are reported like encryption errors.
        try {
            // 拿到当前使用的密钥状态
            KeyState state = getActiveState(true);
            int seqNum = nextRandomInt();
            // The header is set even for an empty body, so the server receives the key information
            // on every request.
            conn.setRequestProperty("tls-meta",
                    buildTlsMeta(state, seqNum));
            // 请求body不为空时才会走加密
            if (input != null && input.length != 0) {
                // The caller's Content-Type is kept under Origin-Content-Type before it is
                // replaced by the octet-stream type of the encrypted body.
                if (conn.getRequestProperty("Content-Type") != null) {
                    conn.setRequestProperty("Origin-Content-Type", conn.getRequestProperty("Content-Type"));
                }

                conn.setRequestProperty("Content-Type", "application/octet-stream");

                conn.setRequestProperty("tls-traceid", traceId);

                // seqNum is the same value already written into tls-meta.
                byte[] result = AesCipher.encrypt(input, state.aesKey, state.keyMaterial, seqNum);
                reportEncryptResult(null, traceId);
                TlsLog.logKeyState("encrypt", state, traceId);
                return result;
            }
            // An empty body returns here without a success report.
            return input;
        } catch (Throwable throwable) {
            // Every failure, including a TlsException from buildTlsMeta, is reported and logged
            // before being rethrown; precise rethrow lets the Throwable pass as the declared
            // checked exceptions.
            reportEncryptResult(throwable, traceId);
            TlsLog.logError(traceId, throwable);
            throw throwable;
        }
    }

    /**
     * Records success under nvtls_encrypt with code 200, a TlsException with its own code, and any
     * other throwable with -1; the trace id and the URL-encoded error text go into the extra text
     * field.
     */
    private void reportEncryptResult(Throwable throwable, String traceId) {
        if (TlsFactory.getMonitor() == null) return;
        if (throwable == null) {
            TlsFactory.getMonitor().pv4(
                    0L,
                    "nvtls_encrypt",
                    appId,
                    appId,
                    200,
                    0,
                    0,
                    0,
                    "",
                    "tls_id: " + traceId,
                    1);
        } else {
            if (throwable instanceof TlsException) {
                TlsException tlsException = (TlsException) throwable;
                TlsFactory.getMonitor().pv4(
                        0L,
                        "nvtls_encrypt",
                        appId,
                        appId,
                        tlsException.code,
                        0,
                        0,
                        0,
                        "",
                        "tls_id: " + traceId + " ,exception:" + throwable.getClass() + ",errorMessage:" + URLEncoder.encode(tlsException.getMessage()),
                        1);
            } else {
                // String.valueOf turns a null message into "null" before URL encoding.
                TlsFactory.getMonitor().pv4(
                        0L,
                        "nvtls_encrypt",
                        appId,
                        appId,
                        -1,
                        0,
                        0,
                        0,
                        "",
                        "tls_id: " + traceId + " , exception:" + throwable.getClass() + ",errorMessage:" + URLEncoder.encode(String.valueOf(throwable.getMessage())),
                        1);
            }
        }
    }

    /**
     * Uses the same code scheme as reportEncryptResult, under nvtls_decrypt. The trace id is null
     * when it comes from the two-argument decryptResponse, giving "tls_id: null".
     */
    private void reportDecryptResult(Throwable throwable, String traceId) {
        if (TlsFactory.getMonitor() == null) return;
        if (throwable == null) {
            TlsFactory.getMonitor().pv4(
                    0L,
                    "nvtls_decrypt",
                    appId,
                    appId,
                    200,
                    0,
                    0,
                    0,
                    "",
                    "tls_id: " + traceId,
                    1);
        } else {
            if (throwable instanceof TlsException) {
                TlsException tlsException = (TlsException) throwable;
                TlsFactory.getMonitor().pv4(
                        0L,
                        "nvtls_decrypt",
                        appId,
                        appId,
                        tlsException.code,
                        0,
                        0,
                        0,
                        "",
                        "tls_id: " + traceId + " ,exception:" + throwable.getClass() + ",errorMessage:" + URLEncoder.encode(tlsException.getMessage()),
                        1);
            } else {
                TlsFactory.getMonitor().pv4(
                        0L,
                        "nvtls_decrypt",
                        appId,
                        appId,
                        -1,
                        0,
                        0,
                        0,
                        "",
                        "tls_id: " + traceId + " ,exception:" + throwable.getClass() + ",errorMessage:" + URLEncoder.encode(String.valueOf(throwable.getMessage())),
                        1);
            }
        }
    }

    /**
     * 组建tlsmeta请求头
     */
    private String buildTlsMeta(KeyState state, int seqNum) throws TlsException {
        String token = buildHeader(state, seqNum);
        // A null token from buildHeader becomes CLIENT_TOKEN_ERROR, which encryptRequest reports
        // and rethrows.
        if (token == null) {
            throw new TlsException(TlsError.Code.CLIENT_TOKEN_ERROR.code(),
                    TlsError.Code.CLIENT_TOKEN_ERROR.message());
        }
        return token;
    }

    /**
     * 获取当前使用的密钥状态
     */
    private KeyState getActiveState(boolean encrypt) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // Only encryption with a current state checks expiry. Decryption, or a session still on
        // its ticket, neither checks nor updates the last-use time.
        if (encrypt && currentState.get() != null) {
            try {
                stateLock.lock();
                // 距上次取用已超过过期时间，当前密钥视为过期
                if (lastKeyChangeTime != 0
                        && nowMillis() - lastKeyChangeTime > getExpireMillis()) {
                    // 当前密钥置空，新请求使用ticket加密
                    currentState.set(null);
                    // Example: with the default 5 hour limit, an encrypt arriving 6 hours after
                    // the previous one clears currentState, re-derives the ticket into
                    // previousState and returns that ticket below. lastKeyChangeTime is static, so
                    // use by any session restarts the clock for all of them, and 0 skips the
                    // check.
                    initKeys();
                }
            } finally {
                // Runs even after a reset, so the limit measures the gap between encrypts, not the
                // age of the key.
                lastKeyChangeTime = nowMillis();
                stateLock.unlock();
            }
        }
        // 拿到当前状态
        KeyState state = currentState.get();
        // Falls back to previousState, which the constructor always fills.
        if (state == null)
            // 当前状态为空时使用上一个状态（ticket）
            state = previousState.get();
        return state;
    }

    /**
     * The limit comes from the expireTime hours in the "bbox" config. A missing config or key, or
     * a value of 0, gives the 5 hour default; a value of 2 gives 7,200,000 ms.
     */
    private long getExpireMillis() {
        if (NvLinker.configs() != null) {
            JsonObject result = NvLinker.configs().get("bbox");
            if (result != null) {
                if (result.has("expireTime")) {
                    int expireTime = result.get("expireTime").getAsInt();
                    if (expireTime != 0) {
                        return TimeUnit.HOURS.toMillis(expireTime);
                    }
                }
            }
        }
        // 默认5小时
        return TimeUnit.HOURS.toMillis(5);
    }

    /**
     * type -1 marks a ticket built by initKeys and 1 a key from a server key change; buildHeader
     * maps these to flag bytes 1 and 0.
     */
    class KeyState {
        public byte[] serverPubKey;
        public byte[] shortMd5;
        public byte[] clientPubKey;
        public byte[] aesKey;
        public byte[] keyMaterial;
        public byte type = -1;

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof KeyState))
                return false;
            KeyState otherState = (KeyState) obj;
            // Equality is by server public key alone, the same test rotateKeyState uses.
            return Arrays.equals(this.serverPubKey, otherState.serverPubKey);
        }

        /**
         * Hashing the hex string makes the hash depend on key content; an array's own hashCode is
         * identity-based, so equal keys would hash apart.
         */
        @Override
        public int hashCode() {
            // 这里一定要用十六进制
            return Md5Util.toHex(Md5Util.shortMd5(this.serverPubKey)).hashCode();
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("type:").append(type).append("\n");
            sb.append("pub_key_c:")
                    .append(Arrays.toString(clientPubKey))
                    .append("\n");
            return sb.toString();
        }
    }

    public byte[] decryptResponse(byte[] input, String head) throws TlsException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return decryptResponse(input, head, null);
    }


    /**
     * 根据tls-meta头解密响应体：首字节为0时密钥不变换，否则走密钥变换
     */
    public byte[] decryptResponse(byte[] input, String head, String traceId) throws TlsException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        try {
            // A missing header fails as RP_HEAD_PARSE_ERROR, which the outer catch reports.
            if (TextUtils.isEmpty(head))
                throw new TlsException(TlsError.Code.RP_HEAD_PARSE_ERROR.code(),
                        TlsError.Code.RP_HEAD_PARSE_ERROR.message());

            // Decoded layout: one flag byte, a 4-byte sequence number and one status byte,
            // followed for key changes by the key fields that handleKeyChange reads.
            byte[] tlsMeta = HeaderCodec.decode(head);
            ByteBuffer buffer = ByteBuffer.wrap(tlsMeta);
            //  读取加密标识位
            byte headByte = buffer.get();
            // getActiveState(false) never runs the expiry check, so decryption cannot reset keys.
            TlsLog.logKeyState("decrypt", getActiveState(false), traceId);
            byte[] responseBody;
            if (headByte == 0) {
                TlsLog.logTagged("NVTLS", "-----not change key--------------------");

                // seqNum读取
                byte[] temp = BytePool.getInstance().obtain(4);
                buffer.get(temp);

                //  异常检查
                byte serverError = buffer.get();
                // Status 1 and the business-error value pass; any other byte is mapped through
                // fromValue into a TlsException.
                if (serverError == 1 ||
                        serverError == TlsError.Code.RP_BUSINESS_ERROR.value()) {
                    // 正常或业务异常
                } else {
                    throw new TlsException(TlsError.Code.fromValue(serverError).code(),
                            TlsError.Code.fromValue(serverError).message());
                }

                // 不变换
                KeyState state = this.getActiveState(false);

                TlsLog.logTagged("decrypt input", "input : " + Arrays.toString(input));
                TlsLog.logTagged("decrypt ak", "AK : " + Arrays.toString(state.aesKey));
                TlsLog.logTagged("decrypt seqNum", "SeqNum : " + Arrays.toString(temp));
                TlsLog.logTagged("decrypt seqNum int", "SeqNum int : " + ByteBuffer.wrap(temp).getInt());

                // An empty body is returned after the header checks but before the success report.
                if (input == null || input.length == 0) return input;
                try {
                    // The IV is rebuilt from the key material and the 4 sequence bytes the server
                    // sent back.
                    responseBody = AesCipher.decrypt(input, state.aesKey,
                            KeyExchange.buildIv(state.keyMaterial, temp));
                } catch (Throwable e) {
                    try {
                        // 第一次异常，尝试用旧的ak解
                        TlsLog.log("decrypt error ak ,retry with old ak");
                        // The previous state covers responses encrypted under the key that was
                        // active before the latest rotation; while currentState is null this
                        // retries the same key.
                        KeyState preState = previousState.get();
                        TlsLog.logTagged("decrypt ak", "AK : " + Arrays.toString(preState.aesKey));
                        responseBody = AesCipher.decrypt(input, preState.aesKey,
                                KeyExchange.buildIv(preState.keyMaterial, temp));
                    } catch (Throwable e1) {
                        // Only the second failure is kept as the cause.
                        throw new TlsException(TlsError.Code.RP_AES_ENCRYPT_ERROR.message(),
                                TlsError.Code.RP_AES_ENCRYPT_ERROR.code(),
                                e1);
                    }
                }

                BytePool.getInstance().recycle(temp);
            } else {
                // 变换
                TlsLog.logTagged("NVTLS", "----- change key--------------------");
                responseBody = handleKeyChange(input, tlsMeta);
            }
            reportDecryptResult(null, traceId);
            return responseBody;
        } catch (Throwable throwable) {
            // Failures from either branch, including the key change, are reported here and
            // rethrown.
            reportDecryptResult(throwable, traceId);
            throw throwable;
        }
    }

    /**
     * 变换密钥
     */
    private byte[] handleKeyChange(byte[] input, byte[] tlsMeta) throws TlsException,
            InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        KeyState newKeyState;

        byte[] responseBody;
        byte[] temp = BytePool.getInstance().obtain(4);
        // The new server key has the same 91-byte size as the server key in the factory token.
        byte[] sessionKeyInfo = new byte[91];

        // A fresh buffer over the same bytes; the caller already read the flag byte, so reading
        // starts at position 1.
        ByteBuffer buffer = ByteBuffer.wrap(tlsMeta);
        //  跳过加密标识位的读取
        buffer.position(1);


        //  seqNum读取
        buffer.get(temp);

        // 异常检查
        byte serverError = buffer.get();
        if (serverError == 1 ||
                serverError == TlsError.Code.RP_BUSINESS_ERROR.value()) {
            // serverError正常
        } else {
            throw new TlsException(TlsError.Code.fromValue(serverError).code(),
                    TlsError.Code.fromValue(serverError).message());
        }

        //  公钥长度读取
        byte keyLen = buffer.get();
        // buffer.get(keyBuf) reads keyBuf.length bytes, so where the 91 key bytes start depends on
        // obtain returning exactly keyLen bytes.
        byte[] keyBuf = BytePool.getInstance().obtain(keyLen);

        //  公钥读取
        buffer.get(keyBuf);

        //  TicketInfo读取
        buffer.get(sessionKeyInfo);

        // 异常检查
        if (!SignatureVerifier.verify(sessionKeyInfo, keyBuf, this.clientKey)) {
            throw new TlsException(TlsError.Code.VERIFY_KEY_ERROR.code(),
                    TlsError.Code.VERIFY_KEY_ERROR.message());
        }
        TlsLog.logTagged("getKeychangeData ", "init ticket : " + Arrays.toString(sessionKeyInfo));

        // 构建新密钥状态
        newKeyState = new KeyState();
        newKeyState.serverPubKey = sessionKeyInfo;
        TlsLog.logTagged("getKeychangeData ", "init pub_key_svr : " + Arrays.toString(newKeyState.serverPubKey));
        newKeyState.shortMd5 = Md5Util.shortMd5(sessionKeyInfo);
        // type 1 makes later request headers carry flag byte 0.
        newKeyState.type = 1;

        // 得到当前ticket的ak和materialKey
        KeyExchange.Result temp1 = KeyExchange.derive(sessionKeyInfo);
        newKeyState.clientPubKey = temp1.clientPubKey;
        newKeyState.keyMaterial = temp1.keyMaterial;
        newKeyState.aesKey = temp1.aesKey;

        TlsLog.logTagged("getKeychangeData ", "init done pub_key_svr : " + Arrays.toString(newKeyState.serverPubKey));

        // The new state is rotated in below before any decryption, so it stays even if this body
        // fails to decrypt. preState, read after rotation, is then the replaced current state, or
        // the original ticket when current was empty or the key was unchanged.
        TlsLog.logTagged("decrypt input", "input : " + Arrays.toString(input));
        TlsLog.logTagged("decrypt ak", "AK : " + Arrays.toString(newKeyState.aesKey));
        TlsLog.logTagged("decrypt seqNum", "SeqNum : " + Arrays.toString(temp));
        TlsLog.logTagged("decrypt seqNum int", "SeqNum int : " + ByteBuffer.wrap(temp).getInt());
        // 设置密钥状态
        rotateKeyState(newKeyState);

        // 获取旧ticket
        KeyState preState = previousState.get();
        TlsLog.logKeyState(" getKeychangeData ", preState, " preTicket ");
        TlsLog.logKeyState(" getKeychangeData ", this.getActiveState(false), " change to ");
        TlsLog.logTagged("decrypt ak", "AK : " + Arrays.toString(preState.aesKey));
        // Status 1 returns the body as received; only the business-error status decrypts below.
        if (serverError != TlsError.Code.RP_BUSINESS_ERROR.value()) {
            // 非业务异常时直接返回原始数据
            return input;
        }
        try {
            // The old key is tried first, then the new one.
            responseBody = AesCipher.decrypt(input, preState.aesKey,
                    KeyExchange.buildIv(preState.keyMaterial, temp));
        } catch (Throwable e) {
            try {
                //  再尝试新ticket
                TlsLog.logTagged("retry with current ticket", "AK : " + Arrays.toString(newKeyState.aesKey));
                responseBody = AesCipher.decrypt(input, newKeyState.aesKey,
                        KeyExchange.buildIv(newKeyState.keyMaterial, temp));
            } catch (Throwable e1) {
                // The first failure, from the old key, is kept as the cause.
                throw new TlsException(TlsError.Code.RP_AES_ENCRYPT_ERROR.message(),
                        TlsError.Code.RP_AES_ENCRYPT_ERROR.code(),
                        e);
            }
        } finally {
            // Both pooled buffers are recycled whether decryption succeeds or fails.
            BytePool.getInstance().recycle(temp);
            BytePool.getInstance().recycle(keyBuf);
        }
        return responseBody;
    }

    /**
     * 旋转密钥
     */
    private void rotateKeyState(KeyState newKeyState) {
        // current为空，直接将current设置为最新的ticket
        // current不为空，但新密钥与旧密钥不同时，将旧ticket赋给pre，并把current设置为最新ticket
        stateLock.lock();
        try {
            KeyState curState = currentState.get();

            // A key equal to the current one changes nothing, so a repeated key-change message
            // does not overwrite previousState with the same key.
            if (curState == null) {
                currentState.set(newKeyState);
            } else if (!Arrays.equals(curState.serverPubKey, newKeyState.serverPubKey)) {
                currentState.set(newKeyState);
                previousState.set(curState);
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * 组装tlsmeta请求头
     */
    private String buildHeader(KeyState state, int seqNum) {

        String token;
        // Layout: flag byte, big-endian seqNum and appId, clientId, short MD5 and client public
        // key. With the 4-byte clientId from TlsFactory, the first four fields take 13 bytes. More
        // than 112 bytes in total would throw BufferOverflowException, and fewer leaves zero
        // padding, since array() returns the whole buffer.
        ByteBuffer buffer = ByteBuffer.allocate(112);
        // A ticket from initKeys sends 1 and a key from a key change sends 0.
        if (state.type == -1) {
            buffer.put((byte) 1);
        } else {
            buffer.put((byte) 0);
        }
        buffer.putInt(seqNum);
        buffer.putInt(this.appId);
        buffer.put(clientId);
        buffer.put(state.shortMd5);
        buffer.put(state.clientPubKey);
        token = HeaderCodec.encode(buffer.array());
        buffer.clear();

        TlsLog.logTagged("parseHeader", "short md5 : " + Arrays.toString(Md5Util.shortMd5(state.serverPubKey)));
        TlsLog.logTagged("pub_key_c", "public key : " + Arrays.toString(state.clientPubKey));
        return token;
    }

    private long nowMillis() {
        // Wall-clock time, so a change to the device clock shifts the measured expiry gap.
        return System.currentTimeMillis();
    }
}
