/*
 * Posts a bus event whenever the display rotation changes, using an orientation sensor listener
 * only as a trigger to re-read Display.getRotation. The listener is created and enabled in the
 * constructor, registered on the bus for its producer and surface events, and enabled or disabled
 * as a surface appears or is lost. stop disables it and removes it from the bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

final class DisplayOrientationWatchdog {

    private final Context _ctx;
    private final Bus _bus;
    private DisplayOrientationEventListener  _orientationListener;

    /**
     * @param ctx context, must not be null
     * @param bus event bus, or null to use the default one
     */
    public DisplayOrientationWatchdog( Context ctx, Bus bus ) {
        if( ctx == null ) {
            throw new IllegalArgumentException( "ctx cannot be null" );
        }
        _ctx = ctx;
        // Created after _ctx is set, because the listener's constructor reads _ctx for the window
        // service.
        _orientationListener = new DisplayOrientationEventListener( _ctx );
        if (bus == null) {
            bus = SelfWiringBus.getInstance(ctx);
        }
        _bus = bus;

		_bus.register( _orientationListener );
    }

    /**
     * Disables the sensor listener and leaves the bus, for when the owner goes away.
     */
    public void stop() {
        _orientationListener.disable();
        _bus.unregister( _orientationListener );
    }

    private class DisplayOrientationEventListener extends OrientationEventListener {
        private final Display   _display;
        private int             _rotation;
        private int             _lastRot;

        public DisplayOrientationEventListener( Context context ) {
            super( context );
            // -1 matches no rotation value, so the first rotation seen counts as a change.
            _rotation = -1;
            _lastRot  = -1;

            WindowManager wm = (WindowManager) _ctx.getSystemService( Context.WINDOW_SERVICE );
            _display = wm.getDefaultDisplay();
            enable();
            // Seeds _rotation and _lastRot with the current display rotation before any sensor
            // callback.
            onOrientationChanged( ORIENTATION_UNKNOWN );
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The orientation degrees are ignored; only a change of display rotation, e.g.
            // ROTATION_0 to ROTATION_90, leads to a post.
            _rotation = _display.getRotation();

            try {
                if( _rotation != _lastRot ) {
                    try {
                        _bus.post( produceDisplayOrientationChangedEvent() );
                    } catch (RuntimeException e) {
                        /* ignored */
                    }
                }
            } finally {
                _lastRot = _rotation;
            }
        }

        @Produce
        public BusEvents.DisplayOrientationChangedEvent produceDisplayOrientationChangedEvent() {
            return new BusEvents.DisplayOrientationChangedEvent( _rotation );
        }

        @Subscribe
        public void onSurfaceChangedEvent( final BusEvents.SurfaceChangedEvent evt ) {

            if( evt.hasSurface ) {
                enable();
            } else {
                disable();
            }
        }
    }
}
