package com.meituan.mmp.lib.api.camera.view;

import java.io.File;

/**
 * What a CameraView reports; each listener overrides the events it wants.
 */
public abstract class CameraListener {
    public void onPhotoTaken(byte[] jpeg) {
    }

    public void onVideoSaved(File video) {
    }

    public void onCameraStop() {
    }

    public void onCameraError(CameraError error) {
    }
}
