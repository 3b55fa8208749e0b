package com.meituan.mmp.lib.api.camera.params;

/**
 * 摄像头参数的接口
 */
public interface CameraOption {
}
