package com.meituan.mmp.lib.api.camera.view;

/**
 * The size, in pixels, of the preview area a scan looks at.
 */
public class ScanArea {
    public final int width;
    public final int height;

    public ScanArea(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
