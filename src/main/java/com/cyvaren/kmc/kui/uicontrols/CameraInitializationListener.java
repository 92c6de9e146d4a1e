/*
 * Callback for camera initialization, reached through BusEvents.CameraInitializationEventWrapper
 * on the bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventListener;

/**
 * Hears when the camera has been initialized.
 */
public interface CameraInitializationListener extends EventListener {

	void onCameraInitialized(CameraInitializationEvent event);
}
