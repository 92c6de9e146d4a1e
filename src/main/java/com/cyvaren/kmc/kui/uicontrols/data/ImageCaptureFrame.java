/*
 * Mutable holder of the capture frame's settings, which callers fill and then post in an
 * ImageCaptureFrameChangedEvent.
 */
package com.cyvaren.kmc.kui.uicontrols.data;

/**
 * The frame shown over the capture view: its size and border width in pixels, the border colour
 * and the colour of the shade outside it.
 */
public class ImageCaptureFrame {

    /**
     * All fields start at 0, and the setters take any value without checks.
     */
    private int _frameWidth;
    private int _frameHeight;
    private int _frameBorderWidth;
    /**
     * Colours are packed ARGB ints, as android.graphics.Color uses them.
     */
    private int _frameBorderColor;
    private int _frameOuterColor;

    public int getFrameWidth() {
        return _frameWidth;
    }

    /**
     * Size and border width are in pixels; none is checked against the others, so a border wider
     * than half the frame is accepted.
     */
    public void setFrameWidth( int frameWidth ) {
        _frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return _frameHeight;
    }

    public void setFrameHeight( int frameHeight ) {
        _frameHeight = frameHeight;
    }

    public int getFrameBorderWidth() {
        return _frameBorderWidth;
    }

    public void setFrameBorderWidth( int frameBorderWidth ) {
        _frameBorderWidth = frameBorderWidth;
    }

    public int getFrameBorderColor() {
        return _frameBorderColor;
    }

    public void setFrameBorderColor( int frameBorderColor ) {
        _frameBorderColor = frameBorderColor;
    }

    public int getFrameOuterColor() {
        return _frameOuterColor;
    }

    public void setFrameOuterColor( int frameOuterColor ) {
        _frameOuterColor = frameOuterColor;
    }
}
