/*
 * Listens for GPS fixes on the main looper and keeps the latest latitude and longitude for readers
 * on any thread. ApiEventsTest shows an ImageCapturedEventWrapper given this manager stamping
 * images with the fix only once _enabled is true.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Keeps the device's last GPS fix. Enabled while fixes come: it needs the location permission and
 * an enabled GPS provider, and stops being enabled when the provider is turned off.
 */
class GPSManager implements LocationListener {

    /**
     * Written after the coordinates in onLocationChanged, so a reader that sees true through this
     * volatile also sees that fix's coordinates.
     */
    volatile boolean _enabled = false;
    private volatile double _latitude;
    private volatile double _longitude;

    /**
     * Permission and provider are checked only here; if either is missing, no updates are ever
     * requested and _enabled stays false, even if they are granted later.
     */
    public GPSManager( Context ctx ) {
        LocationManager lm = (LocationManager) ctx.getSystemService( Context.LOCATION_SERVICE );
        if( ctx.checkCallingOrSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                && lm != null && lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            // Zero minimum time and distance ask for every fix; delivery on the main looper is why
            // ApiEventsTest idles it before reading.
            lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper() );
        }
    }

    /**
     * Reads 0 until the first fix arrives.
     */
    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    @Override
    public void onLocationChanged( Location location ) {
        _latitude = location.getLatitude();
        _longitude = location.getLongitude();
        _enabled = true;
    }

    @Override
    public void onProviderDisabled( String provider ) {
        // Only the flag drops; the last coordinates stay, and the flag turns true again only with
        // the next fix.
        _enabled = false;
    }
}
