/*
 * Reads the request code and permission list from its intent and asks the system once. The answer
 * goes to PermissionHelper's singleton, and the screen then finishes.
 */
package com.dianping.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.dianping.util.PermissionHelper;

/**
 * A see-through screen that asks the system for the permissions PermissionHelper was given and
 * hands the answer back to it.
 */
public class PermissionHandleActivity extends Activity {
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing request code reads as 0.
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // After a recreation such as a rotation the system request is already pending, so it is
        // not made twice; no permission list means no request at all.
        if (savedInstanceState == null && permissions != null) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance().onResult(requestCode, permissions, grantResults);
        finish();
    }
}
