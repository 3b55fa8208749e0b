/*
 * Checked exception that archive reading throws, carrying only a message.
 */
package com.dianping.archive;

public class ArchiveException extends Exception {
    public ArchiveException(String message) {
        super(message);
    }
}
