/*
 * Stand-in for the OneId SDK (an outside service that cannot be had here): with no OneId server,
 * the id is derived from the device facts it is given, so the same device always gets the same
 * one. Listeners hear of the id when it first changes.
 */
package com.meituan.android.common.unionid.oneid;

import android.content.Context;

import com.meituan.android.common.unionid.oneid.cache.DpidCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class OneIdHandler {
    private static OneIdHandler instance;

    private final List<DpidCallback> listeners = new ArrayList<>();
    private String oneId;

    public static synchronized OneIdHandler getInstance(Context context) {
        if (instance == null) {
            instance = new OneIdHandler();
        }
        return instance;
    }

    public void init() {
    }

    public synchronized void registerChangeListener(DpidCallback callback) {
        listeners.add(callback);
    }

    public String getOneIdByDpid(String uuid, String androidId, String serialNumber, String wifiMac, String deviceId) {
        String id;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (uuid + "|" + androidId + "|" + serialNumber + "|" + wifiMac + "|" + deviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            id = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        List<DpidCallback> toTell;
        synchronized (this) {
            if (id.equals(oneId)) {
                return id;
            }
            oneId = id;
            toTell = new ArrayList<>(listeners);
        }
        for (DpidCallback callback : toTell) {
            callback.call(id);
        }
        return id;
    }
}
