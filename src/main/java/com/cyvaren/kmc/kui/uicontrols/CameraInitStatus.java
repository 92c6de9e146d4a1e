package com.cyvaren.kmc.kui.uicontrols;

/**
 * How a camera initialization went, as the camera source reports it in a
 * CameraInitializationEvent.
 */
public enum CameraInitStatus {
}
