/*
 * Flash modes off, on, auto and torch, with off as the default.
 */
package com.meituan.mmp.lib.api.camera.params;

/**
 * Flash 模式
 */
public enum FlashMode implements CameraOption {
    OFF(0),
    ON(1),
    AUTO(2),
    TORCH(3);

    public static final FlashMode DEFAULT = OFF;

    private int code;

    FlashMode(int code) { this.code = code; }
}
