/*
 * Selects which camera captures video, back or front; the default is back.
 */
package com.meituan.mmp.lib.api.camera.params;

/**
 * 采集视频的摄像头
 */
public enum CameraFacing implements CameraOption {
    BACK(0),
    FRONT(1);

    public static final CameraFacing DEFAULT = BACK;

    private int code;

    CameraFacing(int code) { this.code = code; }
}
