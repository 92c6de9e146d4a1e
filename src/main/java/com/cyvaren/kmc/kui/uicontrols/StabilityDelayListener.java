/*
 * Callback for stability readings, reached through BusEvents.StabilityDelayEventWrapper on the
 * bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventListener;

/**
 * Hears the device's stability number with each stability reading.
 */
public interface StabilityDelayListener extends EventListener {

	void onStabilityDelay(StabilityDelayEvent event);
}
