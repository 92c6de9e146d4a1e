/*
 * Carries one stability reading meant to lie from 0 to 100; the value is passed through unchecked,
 * so keeping the range is up to the poster.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventObject;

/**
 * StabilityDelayEvent
 */
public class StabilityDelayEvent extends EventObject {

	private static final long serialVersionUID = 1;

	private int _stabilityDelay;

	/**
	 * How steady the device is, from 0 to 100
	 */
	public final int getStabilityDelay() {
		return _stabilityDelay;
	}

	/**
	 * Constructs a StabilityDelayEvent
	 */
	public StabilityDelayEvent(Object sender, int stabilityDelay) {
		super(sender);
		_stabilityDelay = stabilityDelay;
	}

}
