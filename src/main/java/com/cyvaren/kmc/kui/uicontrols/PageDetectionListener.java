/*
 * Callback for found pages, reached through BusEvents.PageDetectEventWrapper on the bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventListener;

/**
 * Hears each page found in a preview image.
 */
public interface PageDetectionListener extends EventListener {

	void pageDetected(PageDetectionEvent event);
}
