/*
 * Checked exception with a message only, built like ConnectionException.
 */
package com.dianping.nvtunnelkit.exception;

public class TunnelException extends Exception {

    public TunnelException(String msg){
        super(msg);
    }

}
