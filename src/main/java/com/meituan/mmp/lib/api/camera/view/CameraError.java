package com.meituan.mmp.lib.api.camera.view;

/**
 * A camera failure with its code: -2 when the camera permission is missing, -1 otherwise.
 */
public class CameraError extends Exception {
    private final int code;

    public CameraError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
