/*
 * Checked exception that carries only a message.
 */
package com.dianping.nvtunnelkit.exception;

public class ConnectionException extends Exception {

    public ConnectionException(String msg){
        super(msg);
    }

}
