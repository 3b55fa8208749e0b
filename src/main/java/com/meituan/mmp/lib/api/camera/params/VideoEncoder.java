/*
 * Video encoder choices: the device default, H.263 or H.264, with the device default as DEFAULT.
 */
package com.meituan.mmp.lib.api.camera.params;

/**
 * 视频编码器
 */
public enum VideoEncoder implements CameraOption {
    DEVICE_DEFAULT(0),
    H_263(1),
    H_264(2);

    public static final VideoEncoder DEFAULT = DEVICE_DEFAULT;

    private int code;

    VideoEncoder(int code) { this.code = code; }
}
