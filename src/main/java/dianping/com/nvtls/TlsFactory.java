/*
 * Builds TlsSession objects from a 186-byte token and caches one per bizId. getSession splits the
 * token into a 4-byte client id, a 91-byte client key and a 91-byte server key. It reuses the
 * cached session only when all three parts match; otherwise it builds a new session, which derives
 * its keys in the constructor, and replaces the cache entry under cacheLock. getMonitor lazily
 * creates the monitoring service the sessions report to, and it requires NvLinker to be
 * initialized first.
 */
package dianping.com.nvtls;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;

import dianping.com.nvlinker.NvLinker;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class TlsFactory {


    private static WeakHashMap<Integer, TlsSession> sessionCache = new WeakHashMap<Integer, TlsSession>();

    private static MonitorService monitor;

    private static ReentrantLock cacheLock = new ReentrantLock();
    /**
     * 获取NVTLS Session对象
     */
    public static TlsSession getSession(int bizId, byte[] token) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // A null token, or any length other than 186 (4 + 91 + 91), is rejected before anything is
        // copied, since splitToken copies at fixed offsets.
        if (!isValidToken(token)) {
            throw new IllegalArgumentException("TlsFactory Error token");
        }
        byte[] clientId = new byte[4];
        byte[] clientKey = new byte[91];
        byte[] serverKey = new byte[91];
        splitToken(token, clientId, clientKey, serverKey);
        cacheLock.lock();
        TlsSession session;
        try {
            session = sessionCache.get(bizId);
            if (session == null || !Arrays.equals(session.clientKey, clientKey)
                    || !Arrays.equals(session.serverKey, serverKey)
                    || !Arrays.equals(session.clientId, clientId)) {
                session = new TlsSession(bizId, clientKey, serverKey);
                // The constructor does not take the client id, so it is set here before the
                // session is cached and handed out; TlsSession writes it into every request
                // header.
                session.clientId = clientId;
                sessionCache.put(bizId, session);
            }
        } finally {
            cacheLock.unlock();
        }
        return session;
    }

    static MonitorService getMonitor() {
        if (!NvLinker.isInitialized()) {
            throw new IllegalArgumentException("init nvlinker first");
        }
        if (monitor == null) {
            monitor = new BaseMonitorService(NvLinker.context(), NvLinker.appId()) {
                @Override
                protected String getUnionid() {
                    return NvLinker.unionId();
                }
            };
        }
        return monitor;
    }

    private static void splitToken(byte[] token, byte[] clientId, byte[] clientKey, byte[] serverKey) {
        System.arraycopy(token, 0, clientId, 0, clientId.length);
        System.arraycopy(token, clientId.length, clientKey, 0, clientKey.length);
        System.arraycopy(token, clientId.length + clientKey.length, serverKey, 0, serverKey.length);
    }

    private static boolean isValidToken(byte[] token) {
        return token != null && token.length == 186;
    }


}
