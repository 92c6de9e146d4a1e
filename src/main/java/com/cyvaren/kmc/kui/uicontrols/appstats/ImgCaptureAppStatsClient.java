/*
 * Records image-capture app-stats events through AppStatsClient.record. Each record is named by
 * its event ID and carries the stored event value.
 */
package com.cyvaren.kmc.kui.uicontrols.appstats;

import com.cyvaren.kmc.kut.utilities.appstats.AppStatsClient;
import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsEventIDType;
import com.cyvaren.kmc.kut.utilities.appstats.type.AppStatsInstanceType;

/**
 * Records image-capture events, each with the event value set last (1 or 0 for a state, 1 for an
 * occurrence).
 */
public class ImgCaptureAppStatsClient extends AppStatsClient
{
    /**
     * Kept between calls and 0 until setEventValue is first called, so callers set it before each
     * log to avoid recording a stale value.
     */
    private int _eventValue;

    public ImgCaptureAppStatsClient( String instanceId, AppStatsInstanceType instanceType, boolean logInstanceCreate )
    {
        super( instanceId, instanceType, logInstanceCreate );
    }

    public void setEventValue( int value )
    {
        _eventValue = value;
    }

    public void logAppStats( AppStatsEventIDType eventId )
    {
        record( eventId.name(), " value=" + _eventValue );
    }

    /**
     * @param imageId the captured image the record belongs to
     */
    public void logAppStats( AppStatsEventIDType eventId, String imageId )
    {
        // The image ID is appended as given; string concatenation writes a null ID as the text
        // null.
        record( eventId.name(), " value=" + _eventValue + " image=" + imageId );
    }
}
