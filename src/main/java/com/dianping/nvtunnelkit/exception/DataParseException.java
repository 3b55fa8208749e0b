/*
 * Checked exception thrown by DefaultPackageDecoder when a socket read returns a negative count.
 */
package com.dianping.nvtunnelkit.exception;

public class DataParseException extends Exception {

    public DataParseException(String detailMessage) {
        super(detailMessage);
    }

}
