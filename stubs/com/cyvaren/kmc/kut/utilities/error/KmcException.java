/*
 * Stand-in for the SDK's utilities module (com.cyvaren.kmc.kut), which can't be had here: the
 * SDK's checked error.
 */
package com.cyvaren.kmc.kut.utilities.error;

public class KmcException extends Exception {

    private static final long serialVersionUID = 1L;

    public KmcException(String message) {
        super(message);
    }
}
