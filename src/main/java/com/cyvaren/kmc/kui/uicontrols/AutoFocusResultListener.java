/*
 * Callback for autofocus results, reached through BusEvents.AutoFocusResultEventWrapper on the
 * bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventListener;

/**
 * Hears the result of each change in autofocus state.
 */
public interface AutoFocusResultListener extends EventListener {

	void onAutoFocus(AutoFocusResultEvent event);
}
