/*
 * Turns bus events from the image capture view into AppStats records. The constructor registers on
 * the bus, and session create and dismiss events open and close an AppStats session. Setting
 * changes (pitch and roll thresholds, continuous mode, page detect mode, stability delay) are
 * logged through the property-change client with their old and new values. Capture-state events
 * (levelness, stability, focus, captures, page detection) set an event value on the image capture
 * client before it logs. The fields hold the last value seen for each setting or state, and a
 * detach-from-window event dismisses the instance and unregisters from the bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import com.cyvaren.kmc.kui.uicontrols.appstats.ImgCaptureAppStatsClient;
import com.cyvaren.kmc.kui.uicontrols.data.PageDetectMode;
import com.cyvaren.kmc.kut.utilities.appstats.AppStatsClient;
import com.cyvaren.kmc.kut.utilities.appstats.PropChangeAppStatsClient;
import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsEventIDType;
import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsInstanceType;
import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsPropertyType;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * This class has responsibility to register and log AppStats event using AppStats Client Module
 *
 */
class IcvAppStats
{
    /**
     * Generated once per object and handed to both clients, so their records share one instance
     * id.
     */
    private final String _appStatsInstanceId = AppStatsClient.genInstanceId();

    private Bus _bus;

    private boolean _sessionCreated = false;

    /**
     * Field initializers run in declaration order, so _appStatsInstanceId is already set when this
     * client and the property client below are built.
     */
    private ImgCaptureAppStatsClient _imgCaptureAppStatsClient =
            new ImgCaptureAppStatsClient( _appStatsInstanceId, AppStatsInstanceType.INST_TYPE_IMAGE_CAPTURE, true );

    private PropChangeAppStatsClient _propChangeAppStatsClient =
            new PropChangeAppStatsClient( _appStatsInstanceId, AppStatsInstanceType.INST_TYPE_IMAGE_CAPTURE, false );

    /**
     * -1 is what the first pitch threshold change reports as the previous value, since no event
     * has supplied one yet.
     */
    private int _pitchThreshold = -1;

    private int _rollThreshold = -1;

    private boolean _continuous = false;

    /**
     * OFF is reported as the previous mode on the first page detect mode change.
     */
    private PageDetectMode _pageDetectMode = PageDetectMode.OFF;

    /**
     * As with the thresholds, -1 is the previous value logged on the first stability delay change.
     */
    private int _stabilityDelay = -1;

    private boolean _stable = false;

    private boolean _level = false;

    /**
     * Starts false, so a first focus event with focused false logs nothing and only stores the
     * value.
     */
    private boolean _wasFocused;

    /**
     * Constructor
     *
     * @param bus bus
     */
    public IcvAppStats( Bus bus )
    {
        if( bus == null )
        {
            throw new IllegalArgumentException( "bus cannot be null" );
        }

        _bus = bus;
        // Without registration Otto never calls the @Subscribe handlers below.
        _bus.register( this );
    }

    /**
     * Respond to SessionCreateEvent event
     *
     * @param evt SessionCreateEvent
     */
    @Subscribe
    public void onSessionCreateEvent( final BusEvents.SessionCreateEvent evt )
    {
        // A second create without a dismiss in between throws, so create and dismiss must
        // alternate, starting with create.
        if( _sessionCreated )
        {
            throw new KmcRuntimeException( ErrorInfo.KMC_GN_SESSION_CREATE_ERROR );
        }

        _imgCaptureAppStatsClient.appStatsSessionCreate();

        // The property client's session is tied to the image capture client's instance id.
        _propChangeAppStatsClient.appStatsSessionCreate( _imgCaptureAppStatsClient.getInstanceId() );

        _sessionCreated = true;
    }


    /**
     * Respond to SessionDismissEvent event
     *
     * @param evt SessionDismissEvent
     */
    @Subscribe
    public void onSessionDismiss( final BusEvents.SessionDismissEvent evt )
    {
        // A dismiss with no open session throws, which also rejects two dismisses in a row.
        if( !_sessionCreated )
        {
            throw new KmcRuntimeException( ErrorInfo.KMC_GN_SESSION_DISMISS_ERROR );
        }

        // Only the image capture client's session is dismissed here; clearing the flag afterwards
        // allows a new create.
        _imgCaptureAppStatsClient.appStatsSessionDismiss();

        _sessionCreated = false;
    }


    /**
     * Respond to PitchThresholdChangedEvent event
     *
     * @param evt PitchThresholdChangedEvent
     */
    @Subscribe
    public void onPitchThresholdChanged( final BusEvents.PitchThresholdChangedEvent evt )
    {
        int was = _pitchThreshold;
        int now = evt.threshold;

        // The finally block stores the new threshold even if logging throws, so the next event
        // still reports this value as the previous one. Example: stored 5, event 10, logs "5" then
        // "10" and stores 10.
        try
        {
            _propChangeAppStatsClient.logAppStats(
                    AppStatsEventIDType.APP_STATS_PROPERTY_CHANGE_EVENT,
                    AppStatsPropertyType.PROP_TYPE_LEVEL_PITCH_THRESHOLD,
                    Integer.toString(was), Integer.toString(now) );

        }
        finally
        {
            _pitchThreshold = evt.threshold;
        }
    }


    /**
     * Respond to RollThresholdChangedEvent event
     *
     * @param evt RollThresholdChangedEvent
     */
    @Subscribe
    public void onRollThresholdChanged( final BusEvents.RollThresholdChangedEvent evt )
    {
        int was = _rollThreshold;
        int now = evt.threshold;

        // Same pattern as pitch: the old and new roll thresholds are logged as decimal strings,
        // then the new one is stored whether or not logging succeeds.
        try
        {
            _propChangeAppStatsClient.logAppStats(
                    AppStatsEventIDType.APP_STATS_PROPERTY_CHANGE_EVENT,
                    AppStatsPropertyType.PROP_TYPE_LEVEL_ROLL_THRESHOLD,
                    Integer.toString(was), Integer.toString(now) );
        }
        finally
        {
            _rollThreshold = now;
        }
    }


    /**
     * Respond to LevelChangedEvent event
     *
     * @param evt LevelChangedEvent
     */
    @Subscribe
    public void onLevelnessChanged( final BusEvents.LevelChangedEvent evt )
    {
        boolean was = _level;
        boolean now = evt.level;

        try
        {
            // Only a real change is logged; a repeated level value is just stored again. The event
            // value is 1 for level and 0 for not level.
            if( was != now )
            {
                _imgCaptureAppStatsClient.setEventValue( now ? 1 : 0 );

                _imgCaptureAppStatsClient.logAppStats(
                        AppStatsEventIDType.APP_STATS_IMG_CAPTURE_LEVELNESS );
            }
        }
        finally
        {
            _level = now;
        }
    }

    /**
     * Respond to ContinuousModeChangedEvent
     *
     * @param evt ContinuousModeChangedEvent
     */
    @Subscribe
    public void onContinuousModeChange( final BusEvents.ContinuousModeChangedEvent evt )
    {
        // The booleans are logged as the strings ON and OFF rather than true and false.
        String continuousWas = _continuous ? "ON" : "OFF";
        String continuousNow = evt.mode ? "ON" : "OFF";

        try
        {
            _propChangeAppStatsClient.logAppStats(
                    AppStatsEventIDType.APP_STATS_PROPERTY_CHANGE_EVENT,
                    AppStatsPropertyType.PROP_CONTINUOUS_CAPTURE_MODE,
                    continuousWas, continuousNow );
        }
        finally
        {
            _continuous = evt.mode;
        }
    }


    /**
     * Respond to PageDetectModeChangedEvent
     *
     * @param evt PageDetectModeChangedEvent
     */
    @Subscribe
    public void onPageDetectMode( final BusEvents.PageDetectModeChangedEvent evt )
    {
        PageDetectMode was = _pageDetectMode;
        PageDetectMode now = evt.mode;

        try
        {
            // Modes are logged by their enum constant names, e.g. OFF on the first change.
            _propChangeAppStatsClient.logAppStats(
                    AppStatsEventIDType.APP_STATS_PROPERTY_CHANGE_EVENT,
                    AppStatsPropertyType.PROP_PAGE_DETECT_MODE,
                    was.name(), now.name() );
        }
        finally
        {
            _pageDetectMode = now;
        }
    }


    /**
     * Respond to StabilityDelayChangedEvent
     *
     * @param evt StabilityDelayChangedEvent
     */
    @Subscribe
    public void onStabilityDelayChanged( BusEvents.StabilityDelayChangedEvent evt )
    {
        int was = _stabilityDelay;
        int now = evt.delay;

        try
        {
            _propChangeAppStatsClient.logAppStats(
                    AppStatsEventIDType.APP_STATS_PROPERTY_CHANGE_EVENT,
                    AppStatsPropertyType.PROP_TYPE_STABILITY_THRESHOLD,
                    Integer.toString(was), Integer.toString(now) );
        }
        finally
        {
            _stabilityDelay = now;
        }
    }



    /**
     * Respond to StabilityChangedEvent event
     *
     * @param evt StabilityChangedEvent
     */
    @Subscribe
    public void onStabilityChanged( final BusEvents.StabilityChangedEvent evt )
    {
        boolean now = evt.stable;

        try
        {
            // Compared against the stored field directly; equal values log nothing and the finally
            // block stores the same value again.
            if( now != _stable )
            {
                _imgCaptureAppStatsClient.setEventValue( now ? 1 : 0 );

                _imgCaptureAppStatsClient.logAppStats(
                        AppStatsEventIDType.APP_STATS_IMG_CAPTURE_STABILITY );
            }
        }
        finally
        {
            _stable = now;
        }
    }

    /**
     * Respond to ForceCaptureRequestedEvent event
     *
     * @param evt ForceCaptureRequestedEvent
     */
    @Subscribe
    public void onForceCaptureRequested( final BusEvents.ForceCaptureRequestedEvent evt )
    {
        // The capture-experience flag picks which event id is logged; the event value is 1 in both
        // cases.
        final AppStatsEventIDType type = evt.isCaptureExperience ?
                AppStatsEventIDType.APP_STATS_IMG_EXP_CAPTURE_EVENT :
                AppStatsEventIDType.APP_STATS_IMG_FORCE_CAPTURE_EVENT;

        _imgCaptureAppStatsClient.setEventValue( 1 );

        _imgCaptureAppStatsClient.logAppStats( type );
    }


    /**
     * Respond to ImageCapturedBusEvent event
     *
     * @param evt ImageCapturedBusEvent
     */
    @Subscribe
    public void onImageCaptured( final BusEvents.ImageCapturedBusEvent evt )
    {
        _imgCaptureAppStatsClient.setEventValue( 1 );

        // Unlike the other capture-state events, this one also passes the captured image's id with
        // the record.
        _imgCaptureAppStatsClient.logAppStats(
                AppStatsEventIDType.APP_STATS_IMG_CAPTURE_EVENT, evt.image.getImageID() );
    }


    /**
     * Respond to PageDetectionBusEvent event
     *
     * @param evt PageDetectionBusEvent
     */
    @Subscribe
    public void onPageDetected( final BusEvents.PageDetectionBusEvent evt )
    {
        // Each page detection event is logged with value 1, with no comparison against an earlier
        // state.
        _imgCaptureAppStatsClient.setEventValue( 1 );

        _imgCaptureAppStatsClient.logAppStats(
                AppStatsEventIDType.APP_STATS_IMG_CAPTURE_PAGEDETECT );
    }

    /**
     * Respond to FocusChangedEvent event
     *
     * @param evt FocusChangedEvent
     */
    @Subscribe
    public void onFocusChangedEvent( final BusEvents.FocusChangedEvent evt )
    {
        boolean was = _wasFocused;
        boolean now = evt.focused;

        try
        {
            // Logs only when focus flips, with 1 for focused and 0 for not focused.
            if( was != now )
            {
                _imgCaptureAppStatsClient.setEventValue( now ? 1 : 0 );

                _imgCaptureAppStatsClient.logAppStats(
                        AppStatsEventIDType.APP_STATS_IMG_CAPTURE_FOCUS );
            }
        }
        finally
        {
            _wasFocused = now;
        }
    }


    /**
     * Respond to DetachedFromWindowEvent event
     *
     * @param evt DetachedFromWindowEvent
     */
    @Subscribe
    public void onDetachedFromWindow( final BusEvents.DetachedFromWindowEvent evt )
    {
        // Logs the instance dismissal, then unregisters so no handler runs again, and drops the
        // bus reference.
        _imgCaptureAppStatsClient.logAppStatsInstanceDismiss();

        _bus.unregister( this );

        _bus = null;
    }
}
