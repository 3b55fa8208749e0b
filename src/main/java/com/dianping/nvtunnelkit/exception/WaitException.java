/*
 * Checked exception that also records a delay in milliseconds, kept in a private field.
 */
package com.dianping.nvtunnelkit.exception;

public class WaitException extends Exception {

    private long delayMillis;

    public WaitException(String message, long delayMillis) {
        super(message);
        this.delayMillis = delayMillis;
    }

}
