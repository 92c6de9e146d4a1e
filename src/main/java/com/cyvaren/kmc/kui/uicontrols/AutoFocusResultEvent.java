/*
 * Carries the outcome of one autofocus attempt: the sender, passed to EventObject, and a success
 * flag that the constructor sets and that is only read afterwards.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventObject;

/**
 * AutoFocusResultEvent
 */
public class AutoFocusResultEvent extends EventObject {
	
	private static final long serialVersionUID = 1;
	
	private boolean _success = false;
	
	/**
	 * Result of autofocus operation
	 */
	public final boolean getSuccess() {
		return _success;
	}
	
	/**
	 * Constructs a AutoFocusResultEvent
	 */
	public AutoFocusResultEvent(Object  sender, boolean success) {
		super(sender);
		_success = success;
	}

}
