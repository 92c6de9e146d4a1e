/*
 * Immutable carrier of a camera's starting image resolution and its initialization status, with
 * the sender as the event source.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.hardware.Camera;

import java.util.EventObject;

/**
 * CameraInitializationEvent
 */
public class CameraInitializationEvent extends EventObject {

	private static final long serialVersionUID = 1;

	private Camera.Size _defaultImageResolution;
	private CameraInitStatus _cameraInitStatus;

	/**
	 * The image resolution the camera starts with
	 */
	public final Camera.Size getDefaultImageResolution() {
		return _defaultImageResolution;
	}

	/**
	 * How the camera initialization went
	 */
	public final CameraInitStatus getCameraInitStatus() {
		return _cameraInitStatus;
	}

	/**
	 * Constructs a CameraInitializationEvent
	 */
	public CameraInitializationEvent(Object source, Camera.Size defaultImageResolution, CameraInitStatus cameraInitStatus) {
		// EventObject's constructor throws IllegalArgumentException on a null source, so a sender
		// is required.
		super(source);
		_defaultImageResolution = defaultImageResolution;
		_cameraInitStatus = cameraInitStatus;
	}

}
