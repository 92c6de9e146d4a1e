/*
 * Carries one captured Image to an ImageCapturedListener; ApiEventsTest shows it is the very
 * object the bus event held, not a copy.
 */
package com.cyvaren.kmc.kui.uicontrols;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.util.EventObject;

/**
 * ImageCapturedEvent
 */
public class ImageCapturedEvent extends EventObject {

	private static final long serialVersionUID = 1;

	private Image _image;

	/**
	 * The captured image
	 */
	public final Image getImage() {
		return _image;
	}

	/**
	 * Constructs a ImageCapturedEvent
	 */
	public ImageCapturedEvent(Object sender, Image image) {
		super(sender);
		_image = image;
	}

}
