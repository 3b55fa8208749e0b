/*
 * SendException subclass with one fixed message and no added state.
 */
package com.dianping.nvtunnelkit.exception;

public class SendTunnelNoSecureException extends SendException {

    public SendTunnelNoSecureException() {
        super("Send tunnel no secure.");
    }
}
