/*
 * Holds one runtime permission request and delivers its outcome to a PermissionHelper callback.
 * The builder checks that there is a callback, a non-empty permission list and one rationale per
 * permission before the private constructor seeds every permission with result -1. Results are
 * then filled in with setResult. notifyResult reports each permission name with its recorded
 * result in request order, while notifyGranted reports every permission as granted whatever was
 * recorded.
 */
package com.dianping.permission;

import android.content.pm.PackageManager;

import com.dianping.util.PermissionHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionRequest
{

    private PermissionHelper.PermissionCallback callback;
    private int requestCode;
    private String[] permissions;
    private String[] rationales;
    private Map<String, Integer> grantResults;
    /**
     * Set only while seeding in the constructor; it sizes the key and value arrays and is not
     * changed by setPermissions.
     */
    private int permissionCount = 0;

    private PermissionRequest(PermissionHelper.PermissionCallback callback, int requestCode, String[] permissions, String[] rationales)
    {
        this.callback = callback;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.rationales = rationales;
        initGrantResults();
    }

    private void initGrantResults()
    {
        // Kept in request order, which is the order the callbacks read the results in.
        grantResults = new LinkedHashMap<>();
        if (permissions == null || permissions.length == 0)
        {
            return;
        }
        for (String permission : permissions)
        {
            // -1 equals PackageManager.PERMISSION_DENIED, so a permission with no recorded result
            // reaches the callback as denied.
            grantResults.put(permission, -1);
            permissionCount++;
        }
    }

    public String[] getPermissions()
    {
        return permissions;
    }

    /**
     * Replaces only the array returned by getPermissions; the result map and count built at
     * construction stay as they were.
     */
    public void setPermissions(String[] permissions)
    {
        this.permissions = permissions;
    }

    public String[] getRationales()
    {
        return rationales;
    }

    public void setRationales(String[] rationales)
    {
        this.rationales = rationales;
    }

    /**
     * A later call for the same name replaces the earlier result in place and keeps that name's
     * position in the map.
     */
    public void setResult(String permission, int result)
    {
        if (grantResults != null)
        {
            grantResults.put(permission, result);
        }
    }

    /**
     * Keys and values come from the same map, so index i here matches index i of
     * getResultValues. The order is the order of the requested permissions.
     */
    public String[] getPermissionKeys()
    {
        String[] keys = new String[permissionCount];
        // For requests of CAMERA then SMS with setResult(SMS, 0), this yields [CAMERA, SMS] while
        // getResultValues yields [-1, 0].
        if (grantResults != null && permissionCount > 0)
        {
            keys = grantResults.keySet().toArray(new String[permissionCount]);
        }
        return keys;
    }

    public int[] getResultValues()
    {
        int[] values = new int[permissionCount];
        if (grantResults != null && permissionCount > 0)
        {
            // The boxed values are copied one by one into the primitive array the callback
            // expects.
            Integer[] integers = grantResults.values().toArray(new Integer[permissionCount]);
            for (int i = 0; i < permissionCount; i++)
            {
                values[i] = integers[i];
            }
        }
        return values;
    }

    public void notifyResult()
    {
        if (callback == null)
        {
            return;
        }
        // Passes the recorded results as they stand, so names never given a result still carry -1.
        callback.onRequestPermissionsResult(requestCode, getPermissionKeys(), getResultValues());
    }

    public void notifyGranted()
    {
        if (callback == null)
        {
            return;
        }
        // A fresh array with PERMISSION_GRANTED in every slot, ignoring recorded results; the
        // local name hides the field.
        int[] grantResults = new int[permissionCount];
        Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
        callback.onRequestPermissionsResult(requestCode, getPermissionKeys(), grantResults);
    }

    /**
     * Collects the request parts; nothing is checked until build.
     */
    public static class PermissionRequestBuilder
    {
        private PermissionHelper.PermissionCallback callback;
        private int requestCode;
        private String[] permissions;
        private String[] rationales;

        public PermissionRequestBuilder setRequestCode(int requestCode)
        {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionRequestBuilder setPermissions(String... permissions)
        {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequestBuilder setRationales(String... rationales)
        {
            this.rationales = rationales;
            return this;
        }

        public PermissionRequestBuilder setCallback(PermissionHelper.PermissionCallback callback)
        {
            this.callback = callback;
            return this;
        }

        public PermissionRequest build()
        {
            // Rejects a missing callback, empty permissions, a missing rationale array, or
            // mismatched lengths such as two permissions with one rationale. requestCode is not
            // checked and stays 0 if never set.
            if (callback == null || permissions == null || permissions.length == 0 || rationales == null || permissions.length != rationales.length)
            {
                throw new IllegalArgumentException("permission request build failed: params error");
            }
            return new PermissionRequest(callback, requestCode, permissions, rationales);
        }
    }
}
