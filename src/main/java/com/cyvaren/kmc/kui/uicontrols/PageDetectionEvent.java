/*
 * Hands a PageDetectionListener the preview bitmap and the page bound found on it. Both are passed
 * through as given, so ApiEventsTest gets back the very objects it posted.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.graphics.Bitmap;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;

import java.util.EventObject;

/**
 * PageDetectionEvent
 */
public class PageDetectionEvent extends EventObject {

	private static final long serialVersionUID = 1;

	private Bitmap _image;
	private BoundingTetragon _pageBound;

	/**
	 * The image the page was found on
	 */
	public final Bitmap getImage() {
		return _image;
	}

	/**
	 * The bound of the page found
	 */
	public final BoundingTetragon getPageBound() {
		return _pageBound;
	}

	/**
	 * Constructs a PageDetectionEvent
	 */
	public PageDetectionEvent(Object sender, Bitmap image, BoundingTetragon pageBound) {
		super(sender);
		_image = image;
		_pageBound = pageBound;
	}

}
