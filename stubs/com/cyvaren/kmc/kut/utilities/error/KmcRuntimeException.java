/*
 * Stand-in for the SDK's utilities module (com.cyvaren.kmc.kut), which can't be had here: an
 * unchecked error that carries its ErrorInfo.
 */
package com.cyvaren.kmc.kut.utilities.error;

public class KmcRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorInfo _errorInfo;

    public KmcRuntimeException(ErrorInfo errorInfo) {
        super(errorInfo.name());
        _errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return _errorInfo;
    }
}
