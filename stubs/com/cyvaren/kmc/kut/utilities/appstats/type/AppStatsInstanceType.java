/*
 * Stand-in for the SDK's utilities module (com.cyvaren.kmc.kut), which can't be had here: the kinds
 * of instance that write usage statistics.
 */
package com.cyvaren.kmc.kut.utilities.appstats.type;

public enum AppStatsInstanceType {
    INST_TYPE_IMAGE_CAPTURE
}
