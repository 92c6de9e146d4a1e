/*
 * Wraps a RealtimeVideoEvent so a PreviewCallbackListener can pull the frame as a bitmap on
 * demand; all decoding and caching stay in the wrapped event.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.graphics.Bitmap;

import java.util.EventObject;

/**
 * PreviewFrameEvent
 */
public class PreviewFrameEvent extends EventObject {

	private static final long serialVersionUID = 1;

	private BusEvents.RealtimeVideoEvent _frame;

	/**
	 * The preview frame as a bitmap, decoded on the first call
	 *
	 * @param rotated true to turn it by the display rotation
	 */
	public final Bitmap getBitmap(boolean rotated) {
		return _frame.getBitmap(rotated);
	}

	/**
	 * Constructs a PreviewFrameEvent
	 */
	PreviewFrameEvent(Object sender, BusEvents.RealtimeVideoEvent frame) {
		super(sender);
		_frame = frame;
	}

}
