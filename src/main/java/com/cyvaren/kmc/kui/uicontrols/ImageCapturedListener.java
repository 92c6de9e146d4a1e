/*
 * Callback reached through BusEvents.ImageCapturedEventWrapper on the bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventListener;

/**
 * Hears each captured image.
 */
public interface ImageCapturedListener extends EventListener {

	void onImageCaptured(ImageCapturedEvent event);
}
