/*
 * Checked exception whose only state is the detail message handed to its single constructor.
 */
package com.peltenix.efilmeditcore.nvs.exception;

public class NvsTimeLineException extends Exception {

    public NvsTimeLineException(String detailMessage) {
        super(detailMessage);
    }
}
