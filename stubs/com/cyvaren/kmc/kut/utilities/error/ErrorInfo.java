/*
 * Stand-in for the SDK's utilities module (com.cyvaren.kmc.kut), which can't be had here: the error
 * codes this module raises.
 */
package com.cyvaren.kmc.kut.utilities.error;

public enum ErrorInfo {
    KMC_GN_SESSION_CREATE_ERROR,
    KMC_GN_SESSION_DISMISS_ERROR,
    KMC_UI_INVALID_STABILITY_DELAY_ARGUMENT,
    KMC_UI_INVALID_DECLINATION_ARGUMENT,
    KMC_UI_INVALID_THRESHOLD_ARGUMENT
}
