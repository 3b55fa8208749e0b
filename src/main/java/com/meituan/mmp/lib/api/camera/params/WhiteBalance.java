/*
 * White balance presets: auto, incandescent, fluorescent, daylight and cloudy, with auto as the
 * default.
 */
package com.meituan.mmp.lib.api.camera.params;

/**
 * 白平衡(white balance)
 */
public enum WhiteBalance implements CameraOption {
    AUTO(0),
    INCANDESCENT(1),
    FLUORESCENT(2),
    DAYLIGHT(3),
    CLOUDY(4);

    public static final WhiteBalance DEFAULT = AUTO;

    private int code;

    WhiteBalance(int code) { this.code = code; }
}
