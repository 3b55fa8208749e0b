/*
 * Kind of capture session run on the camera stream: picture or video.
 */
package com.meituan.mmp.lib.api.camera.params;

/**
 * Session(在摄像头视频流上的采集操作)类型
 *
 */
public enum SessionType implements CameraOption {
    PICTURE(0),
    VIDEO(1);

    private int code;

    SessionType(int code) { this.code = code; }
}
