/*
 * Abstract checked base whose subclasses each pass a fixed message.
 */
package com.dianping.nvtunnelkit.exception;

public abstract class SendException extends Exception {

    public SendException(String message) {
        super(message);
    }

}
