/*
 * Wraps the system LocationManager as a single lazily created instance that reads coordinates from
 * the GPS provider's last known fix. GPS updates are requested when a fix is missing, or when
 * sharedManager is called with GPS enabled. The listener for those requests ignores every
 * callback, so the requests only keep the provider producing fixes for later getLastKnownLocation
 * calls.
 */
package com.fh.fishhawk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class FHLocationManager {

    private LocationManager service;
    /**
     * The single shared instance, created on the first sharedManager call.
     */
    private static FHLocationManager locationmanager;

    /**
     * Gets the location service through the application object, so FHApplication must have a
     * current application before the first call.
     */
    protected FHLocationManager(){
        service = (LocationManager)FHApplication.getCurrentApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each call while GPS is enabled renews the request of the one update listener.
     */
    public static FHLocationManager sharedManager(){

        if (locationmanager == null)
        {
            locationmanager = new FHLocationManager();
        }

        if(locationmanager.getIsEnabled())
        {
            locationmanager.updateLocation();
        }

        return locationmanager;
    }

    public boolean getIsEnabled()
    {
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public Double getLatitude()
    {
        // When GPS has no last known fix, 0.0 is returned, and a caller cannot tell it from a real
        // latitude of 0.0. getLongitude behaves the same way.
        Double latitude = 0.0;
        Location loc = service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(loc == null)
        {
            updateLocation();
        }
        else
        {
            latitude = loc.getLatitude();
        }
        return latitude;
    }

    public Double getLongitude()
    {
        Double longitude = 0.0;
        Location loc = service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(loc == null)
        {
            updateLocation();
        }
        else
        {
            longitude = loc.getLongitude();
        }
        return longitude;
    }

    public void updateLocation()
    {
        // Zero minimum time and zero minimum distance ask for every fix the provider produces.
        // Without location permission the platform throws a SecurityException here.
        service.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, listener);
    }

    /**
     * Registered again, it replaces its own earlier request.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
}
