/*
 * Stand-in for the SDK's utilities module (com.cyvaren.kmc.kut), which can't be had here: the
 * properties whose changes are recorded.
 */
package com.cyvaren.kmc.kut.utilities.appstats.type;

public enum AppStatsPropertyType {
    PROP_TYPE_LEVEL_PITCH_THRESHOLD,
    PROP_TYPE_LEVEL_ROLL_THRESHOLD,
    PROP_TYPE_STABILITY_THRESHOLD,
    PROP_CONTINUOUS_CAPTURE_MODE,
    PROP_PAGE_DETECT_MODE
}
