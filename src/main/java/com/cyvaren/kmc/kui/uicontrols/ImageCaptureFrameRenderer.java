package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyvaren.kmc.kui.uicontrols.data.ImageCaptureFrame;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * This class represents the frame that shows in image capture view when Frame is enabled
 *
 */

class ImageCaptureFrameRenderer
        extends View
{
    /**
     * Bounds from the last onLayout; the frame is centered within their width and height.
     */
    private int _viewLeft;
    private int _viewRight;
    private int _viewTop;
    private int _viewBottom;

    private final Bus _bus;
    private boolean _registered;

    private Paint _framePaint;
    private Paint _outerFramePaint;

    private Rect _frameRect;
    private ArrayList<Rect> _outerFrameRects;
    private ImageCaptureFrame _frame;
    /**
     * Copy of the last applied frame values; onDraw compares the current frame with it to catch
     * edits made to the frame object after the event.
     */
    private ImageCaptureFrame _cachedFrame;



    /**
     * Class constructor
     *
     * @param context context
     */
    public ImageCaptureFrameRenderer( Context context )
    {
        this( context, null );
    }

    /**
     * Class constructor
     *
     * @param context context
     * @param bus bus to register with; the shared bus of the context is used when null
     */
    public ImageCaptureFrameRenderer( Context context, Bus bus )
    {
        super( context );

        if( null == bus )
        {
            // Falls back to the shared bus of the context, so the one-argument constructor still
            // receives frame events.
            bus = SelfWiringBus.getInstance( context );
        }

        bus.register( this );
        _bus = bus;
        _registered = true;

        _framePaint = new Paint();
        _outerFramePaint = new Paint();

        _outerFrameRects = new ArrayList<Rect>();

        _framePaint.setStyle( Paint.Style.STROKE );
        _outerFramePaint.setStyle( Paint.Style.FILL );

        _cachedFrame = new ImageCaptureFrame();
    }

    /**
     * Respond to ImageCaptureFrameChangedEvent event
     *
     * @param evt ImageCaptureFrameChangedEvent
     */
    @Subscribe
    public synchronized void onImageCaptureFrameChangedEvent( BusEvents.ImageCaptureFrameChangedEvent evt )
    {
        _frame = evt.frame;

        // A null frame stops drawing because onDraw returns early; the old rects are kept but not
        // drawn.
        if( null != _frame )
        {
            cacheFrame();
            setFrameColors();
            recalculateFrameRects();
        }

        // Redraw on the main thread
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            public void run()
            {
                // invalidate() must run on the UI thread, and bus events can be posted from any
                // thread.
                invalidate();
            }
        } );
    }

    private void cacheFrame()
    {
        _cachedFrame.setFrameBorderColor( _frame.getFrameBorderColor() );
        _cachedFrame.setFrameBorderWidth( _frame.getFrameBorderWidth() );
        _cachedFrame.setFrameHeight( _frame.getFrameHeight() );
        _cachedFrame.setFrameWidth( _frame.getFrameWidth() );
        _cachedFrame.setFrameOuterColor( _frame.getFrameOuterColor() );
    }

    private void setFrameColors()
    {
        // sets the frame specific colors
        _framePaint.setColor( _frame.getFrameBorderColor() );

        _outerFramePaint.setColor( _frame.getFrameOuterColor() );
    }

    private void recalculateFrameRects()
    {
        if( null == _frame )
        {
            return;
        }

        int frameWidth = _frame.getFrameWidth();
        int frameHeight = _frame.getFrameHeight();
        // Half the border width, because the stroke is centered on the frame edge. A border of 10
        // puts 5 px outside each edge, and the shade starts there.
        int frameBorderWidth = _frame.getFrameBorderWidth() / 2;

        // calculate the internal bounding box of the view
        // we use this value to calculate the frame positioning
        int w = _viewRight - _viewLeft;
        int h = _viewBottom - _viewTop;

        // calculate offset coords for the frame box to look center
        int frameLeft = (w - frameWidth) / 2;
        int frameTop = (h - frameHeight) / 2;
        // Integer division rounds odd gaps down. For example, w 1080 and frameWidth 800 give
        // frameLeft 140 and frameRight 940, and a frame wider than the view gives a negative left.
        int frameRight = frameLeft + frameWidth;
        int frameBottom = frameTop + frameHeight;

        // Create frame Rectangle
        _frameRect = new Rect( frameLeft, frameTop, frameRight, frameBottom );

        // Clear out outer frame rectangles (shade)
        if( _outerFrameRects.size() > 0 )
        {
            _outerFrameRects.clear();
        }

        int topSeamY = frameTop - frameBorderWidth;
        int bottomSeamY = frameBottom + frameBorderWidth;
        int leftSeamX = frameLeft - frameBorderWidth;
        int rightSeamX = frameRight + frameBorderWidth;

        // Full-width bands above and below, then side strips limited to the seam rows, so the four
        // shade rects do not overlap.
        _outerFrameRects.add( new Rect( 0, 0, w, topSeamY ) );
        _outerFrameRects.add( new Rect( 0, bottomSeamY, w, h ) );
        _outerFrameRects.add( new Rect( 0, topSeamY, leftSeamX, bottomSeamY ) );
        _outerFrameRects.add( new Rect( rightSeamX, topSeamY, w, bottomSeamY ) );

        // The full width is used here, centered on _frameRect, which matches the half-width seam
        // offsets.
        _framePaint.setStrokeWidth( _frame.getFrameBorderWidth() );
    }

    /**
     * Returns true if the frame changed since it was cached. Size or border changes rebuild the
     * rects, and color-only changes just reset the paints.
     */
    private boolean checkForUpdates()
    {
        boolean isChanged = false;

        isChanged |= _frame.getFrameBorderWidth() != _cachedFrame.getFrameBorderWidth();

        isChanged |= _frame.getFrameHeight() != _cachedFrame.getFrameHeight();

        isChanged |= _frame.getFrameWidth() != _cachedFrame.getFrameWidth();

        if( isChanged )
        {
            recalculateFrameRects();
        }

        boolean doResetColors = _frame.getFrameBorderColor() != _cachedFrame.getFrameBorderColor();

        doResetColors |= _frame.getFrameOuterColor() != _cachedFrame.getFrameOuterColor();

        if( doResetColors )
        {
            setFrameColors();

            isChanged = true;
        }

        return isChanged;
    }

    @Override
    protected synchronized void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        super.onLayout( changed, left, top, right, bottom );

        _viewLeft = left;
        _viewTop = top;
        _viewRight = right;
        _viewBottom = bottom;


        // Layout can come before any frame event; recalculateFrameRects then returns without
        // building rects.
        recalculateFrameRects();

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Registered in the constructor, and again when attached after a detach.
        if( !_registered )
        {
            _bus.register( this );
            _registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        _bus.unregister( this );
        _registered = false;
    }

    @Override
    protected synchronized void onDraw( Canvas canvas )
    {
        if( null == _frame )
        {
            return;
        }

        //This is in UI thread so we can update cached frame objects when we draw
        if( checkForUpdates() )
        {
            // The cache is refreshed after changes are applied, so the next draw compares against
            // the values now in use.
            cacheFrame();
        }

        // If the frame is visible, draw the overlays
        if( _outerFrameRects.size() > 0 )
        {
            for( Rect r : _outerFrameRects )
            {
                canvas.drawRect( r, _outerFramePaint );
            }
        }

        if( _frameRect != null )
        {
            canvas.drawRect( _frameRect, _framePaint );
        }
    }
}
