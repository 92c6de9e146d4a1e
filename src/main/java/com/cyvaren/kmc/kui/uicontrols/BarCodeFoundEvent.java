package com.cyvaren.kmc.kui.uicontrols;

import com.cyvaren.kmc.ken.engines.data.BarCodeResult;
import com.cyvaren.kmc.ken.engines.data.Image;

import java.util.EventObject;

/**
 * Pairs a barcode detection result with the image it was found on. Both are stored as passed, with
 * no copy.
 */
public class BarCodeFoundEvent extends EventObject {

	private static final long serialVersionUID = 1262060730719713148L;
	
	private BarCodeResult _barcode;
	private Image _image;
	
	/**
	 * Constructs a BarCodeFoundEvent.
	 *
	 * @param sender
	 * @param bcResult
	 * @param img
	 */
	public BarCodeFoundEvent(Object sender, BarCodeResult bcResult, Image img) {
		// A null sender throws IllegalArgumentException from EventObject.
		super(sender);
		_barcode = bcResult;
		_image = img;
	}
	/**
	 * Returns BarCodeResult
	 *
	 * @return Result of bardcode detection
	 */
	public BarCodeResult getBarCode() { return _barcode; }
	
	/**
	 * Returns Image associated with barcode found event
	 */
	public Image getImage() { return _image; }
}
