/*
 * Unchecked exception that takes an Exception as its cause, letting checked exceptions pass
 * through methods that declare none.
 */
package com.dianping.nvtunnelkit.exception;

public class WrappedException extends RuntimeException {

    public WrappedException(Exception e){
        super(e);
    }

}
