package com.dianping.imagemanager.common;

/**
 * A load the image environment lists as running.
 */
public class ImageTask {
}
