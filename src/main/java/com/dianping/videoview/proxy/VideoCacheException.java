/*
 * Checked exception for cache failures, built from a message and a cause.
 */
package com.dianping.videoview.proxy;

public class VideoCacheException extends VideoException {
	
    public VideoCacheException(String message, Throwable cause) {
        super(message, cause);
    }

}
