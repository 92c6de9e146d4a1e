/*
 * Keeps the camera in auto focus and reacts to stability: it requests a focus when the device
 * becomes stable and reports focus lost when it stops being stable. start registers on the bus,
 * sets focus mode AUTO and posts the parameters, a cancel and a focus request. While a surface
 * exists, a main-thread watchdog runs every 300 ms, starting a focus when 5 s pass without one. It
 * also cancels and restarts a focus that runs past 5 s. stop removes the watchdog and leaves the
 * bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

class Focus_Auto implements Focus_Manager.IFocus {

    private final Bus _bus;
    /**
     * Previous and latest stability, so only transitions trigger work.
     */
    private boolean _wasStable, _isStable;
    private Handler _focusTimer;
    private boolean _isFocusing;
    private static final long FOCUS_TIMEOUT = 5000;

    private ICameraSource.Parameters    _params;
    /**
     * Set at construction, so the watchdog's first periodic focus comes 5 s after that.
     */
    private long _lastFocusCall     = System.currentTimeMillis();

    public Focus_Auto( final Bus bus ) {
        _isFocusing = false;
        _bus        = bus;
    }

    @Subscribe
    public void onParametersProduced(final BusEvents.CameraParametersProducedEvent evt) {
        if( evt.parameters != null ) {
            _params = evt.parameters;
        }
    }

    @Subscribe
    public void onStabilityChanged(final BusEvents.StabilityChangedEvent evt) {
        _isStable = evt.stable;

        // A rising edge starts focusing, a falling edge posts focus lost, and repeated equal
        // values do nothing.
        if( !_wasStable && _isStable ) {
            startAutoFocus();
        } else if( _wasStable && !_isStable ) {
            _bus.post( new BusEvents.FocusChangedEvent( false ) );
        }

        _wasStable = _isStable;
    }

    private void startAutoFocus() {

        // One focus request at a time; _isFocusing is cleared by the callback or by the watchdog
        // timeout.
        if( _isFocusing ) {
            return;
        }

        _isFocusing = true;
        _bus.post( new BusEvents.FocusChangedEvent( false ) );

        // The callback clears the flag on any result, but only success reports focus gained.
        _bus.post( new BusEvents.StartAutoFocusRequestEvent( new ICameraSource.AutoFocusCallback() {
												@Override
												public void onAutoFocus( boolean success ) {
													_isFocusing = false;
													if( success ) {
														_bus.post( new BusEvents.FocusChangedEvent( true ) );
													}
												}
											} ) );
    }

    @Subscribe
    public void onImageCaptured( final BusEvents.ImageCapturedBusEvent evt ) {
        // Focus is cancelled after each capture only on the single device model matched by
        // Build.MODEL.
        boolean isTargetDevice = Build.MODEL.equalsIgnoreCase( "XT1032" );

        if( isTargetDevice ) {
            _bus.post( new BusEvents.CancelAutoFocusRequestEvent()  );
        }
    }

    @Subscribe
    public void onSurfaceChanged( final BusEvents.SurfaceChangedEvent evt ) {
        if( evt.hasSurface ) {
            // A fresh main-thread handler starts the watchdog chain; setting it to null ends the
            // chain at its next run, which reads the field and does not repost.
            _focusTimer = new Handler( Looper.getMainLooper() );
            _focusTimer.post( _focusWatchdog );
        } else {
            _focusTimer = null;
        }
    }

    private final Runnable _focusWatchdog = new Runnable() {

        // Kept across runs because the same Runnable is reposted; wasFocusing marks a focus
        // already being timed, and timeout is its deadline.
        long    timeout      = 0;
        boolean wasFocusing  = false;

        @Override
        public void run() {
            final Handler focusTimer = _focusTimer;

            final long now = System.currentTimeMillis();
            if( now - _lastFocusCall > FOCUS_TIMEOUT ) {
                startAutoFocus();
                _lastFocusCall = now;
            }
            // Example: focusing first seen at t=0 sets the deadline to 5000; a run at 5100 still
            // focusing clears both flags, cancels, and starts again, which the cleared flag
            // allows.
            if((_isFocusing) && (!wasFocusing)){
                _lastFocusCall = now;
                timeout = now + FOCUS_TIMEOUT;
                wasFocusing = true;
            } else if(!_isFocusing) {
                wasFocusing = false;
            } else if (_isFocusing && wasFocusing && now > timeout){
                wasFocusing = _isFocusing = false;

                _bus.post( new BusEvents.CancelAutoFocusRequestEvent() );
                startAutoFocus();
            }

            if( focusTimer != null ) {
                focusTimer.postDelayed( this, 300 );
            }
        }
    };

    @Override
    public void start( ICameraSource.Parameters params ) {
        // params must not be null, since it is dereferenced below.
        _params = params;
        _bus.register( this );

        /*
         * Ensure we are set to auto focus
         */
        _params.setFocusMode(ICameraSource.FocusMode.AUTO);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            _params.setFocusAreas( null );
        }

        _bus.post( new BusEvents.SetCameraParametersEvent(_params) );
        _bus.post( new BusEvents.CancelAutoFocusRequestEvent() );
        // Posted without a callback, so this request does not set _isFocusing.
        _bus.post( new BusEvents.StartAutoFocusRequestEvent() );
    }

    @Override
    public void stop() {
        if( _focusTimer != null ) {
            _focusTimer.removeCallbacks(_focusWatchdog);
        }
        _bus.unregister( this );
    }

}
