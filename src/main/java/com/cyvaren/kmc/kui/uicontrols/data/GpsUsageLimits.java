package com.cyvaren.kmc.kui.uicontrols.data;

/**
 * Limits on the use of GPS, as a GpsUsageLimitsChangedEvent carries them.
 */
public class GpsUsageLimits {
}
