/*
 * Carries one level reading's pitch and roll as whole degrees; ApiEventsTest shows 12.7 and -2.7
 * arriving as 12 and -2, truncated toward zero.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventObject;

/**
 * LevelnessEvent
 */
public class LevelnessEvent extends EventObject {

	private static final long serialVersionUID = 1;

	private int _pitch;
	private int _roll;

	/**
	 * Pitch in whole degrees, relative to the device declination
	 */
	public final int getPitch() {
		return _pitch;
	}

	/**
	 * Roll in whole degrees, relative to the device declination
	 */
	public final int getRoll() {
		return _roll;
	}

	/**
	 * Constructs a LevelnessEvent
	 */
	public LevelnessEvent(Object sender, int pitch, int roll) {
		super(sender);
		_pitch = pitch;
		_roll = roll;
	}

}
