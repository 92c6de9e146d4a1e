/*
 * Callback for level readings, reached through BusEvents.LevelnessEventWrapper on the bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventListener;

/**
 * Hears the device's pitch and roll with each level reading.
 */
public interface LevelnessListener extends EventListener {

	void onLevelness(LevelnessEvent event);
}
