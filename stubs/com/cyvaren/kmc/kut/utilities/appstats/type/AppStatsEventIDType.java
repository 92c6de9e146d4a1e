/*
 * Stand-in for the SDK's utilities module (com.cyvaren.kmc.kut), which can't be had here: the
 * usage-statistics events this module records.
 */
package com.cyvaren.kmc.kut.utilities.appstats.type;

public enum AppStatsEventIDType {
    APP_STATS_PROPERTY_CHANGE_EVENT,
    APP_STATS_IMG_CAPTURE_LEVELNESS,
    APP_STATS_IMG_CAPTURE_STABILITY,
    APP_STATS_IMG_CAPTURE_FOCUS,
    APP_STATS_IMG_CAPTURE_PAGEDETECT,
    APP_STATS_IMG_CAPTURE_EVENT,
    APP_STATS_IMG_FORCE_CAPTURE_EVENT,
    APP_STATS_IMG_EXP_CAPTURE_EVENT
}
