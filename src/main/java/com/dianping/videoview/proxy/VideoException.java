/*
 * Checked base exception for the video proxy, built from a message and optionally a cause.
 */
package com.dianping.videoview.proxy;

public class VideoException extends Exception {

	public VideoException(String message) {
        super(message);
    }

    public VideoException(String message, Throwable cause) {
        super(message, cause);
    }


}
