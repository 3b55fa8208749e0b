/*
 * Runtime permission checks and requests through one shared instance. requestPermissions answers
 * at once when all permissions are already held. Otherwise it stores the request under its code
 * and starts PermissionHandleActivity, whose answer comes back through onResult. onResult removes
 * the stored request, gives it each permission's result and notifies it. The request code is the
 * only link between the two calls, so the activity must report the same code it was started with.
 */
package com.dianping.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.dianping.permission.PermissionHandleActivity;
import com.dianping.permission.PermissionRequest;

/**
 * Runtime permissions. A request from any context (an application or a service too) is asked
 * for by PermissionHandleActivity; the callback gets one result a permission, in request order.
 */
public class PermissionHelper {
    private static final PermissionHelper instance = new PermissionHelper();

    /**
     * Requests waiting for the permission screen, keyed by request code. A second request with the
     * same code replaces the first, and the first one's callback then never runs. Both methods
     * lock this around every access.
     */
    private final SparseArray<PermissionRequest> pending = new SparseArray<>();

    public interface PermissionCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static PermissionHelper getInstance() {
        return instance;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers at once when every permission is granted; otherwise opens the permission screen,
     * which answers through onResult.
     */
    public void requestPermissions(Context context, int requestCode, String[] permissions, String[] rationales,
                                   PermissionCallback callback) {
        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder().setRequestCode(requestCode)
                .setPermissions(permissions).setRationales(rationales).setCallback(callback).build();
        boolean allGranted = true;
        for (String permission : permissions) {
            // &= does not short-circuit, so every permission is still checked after one fails; an
            // empty array leaves allGranted true.
            allGranted &= hasPermission(context, permission);
        }
        if (allGranted) {
            request.notifyGranted();
            return;
        }
        // Stored before the activity starts, so even a quick answer finds the request.
        synchronized (pending) {
            pending.put(requestCode, request);
        }
        Intent intent = new Intent(context, PermissionHandleActivity.class);
        intent.putExtra(PermissionHandleActivity.EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(PermissionHandleActivity.EXTRA_PERMISSIONS, permissions);
        // Needed because the context may be an application or a service, and starting an activity
        // from such a context without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called by PermissionHandleActivity with the system's answer.
     */
    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request;
        synchronized (pending) {
            // Reading and removing under one lock hands a request to at most one result.
            request = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (request == null) {
            return;
        }
        // Bounded by both lengths so mismatched arrays never index past either; empty results set
        // nothing, but the request is still notified.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            request.setResult(permissions[i], grantResults[i]);
        }
        request.notifyResult();
    }
}
