/*
 * Gets a single device location fix through Android's LocationManager and hands it to a
 * caller-supplied callback as a float longitude/latitude pair. Callers can check whether the
 * network or GPS provider is enabled, then ask for one update at coarse or fine accuracy. Each
 * request registers a listener that converts the first Location it receives into Coordinates. Only
 * onLocationChanged does any work; status and provider changes are ignored.
 */
package com.melnonix.mcqbook.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationProvider {

    final Context context;
    final LocationManager locationManager;

    public LocationProvider(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public boolean isNetworkEnabled() {

        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGpsEnabled() {

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks for one coarse-accuracy fix, and LocationManager picks a provider that meets the
     * Criteria. With a null Looper the listener is called on the calling thread's Looper, so call
     * this from a thread that has one, such as the main thread. SecurityException is thrown when
     * location permission has not been granted.
     */
    public void findLocationByNetworkProvider(final LocationCallback callback)

            throws SecurityException {

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        locationManager.requestSingleUpdate(criteria, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                // Longitude goes first to match the Coordinates constructor, and both doubles are
                // narrowed to float.
                callback.onLocationAvailable(new Coordinates(location.getLongitude(), location.getLatitude()));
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
        }, null);
    }

    public void findLocationByGpsProvider(final LocationCallback callback)

            throws SecurityException {

        Criteria criteria = new Criteria();
        // This is the same single-shot request as above, differing only in asking for fine
        // accuracy.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        locationManager.requestSingleUpdate(criteria, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                callback.onLocationAvailable(new Coordinates(location.getLongitude(), location.getLatitude()));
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
        }, null);
    }

    public interface LocationCallback {
        void onLocationAvailable(Coordinates coordinates);
    }

    public static class Coordinates {

        /**
         * Both constructors overwrite the -1 defaults, so those values never survive construction.
         * toString prints longitude first, e.g. "90.4, 23.8".
         */
        public float longitude = -1;
        public float latitude = -1;

        public Coordinates(double theLongitude, double theLatitude) {
            longitude = (float) theLongitude;
            latitude = (float) theLatitude;
        }

        public Coordinates(float theLongitude, float theLatitude) {
            longitude = theLongitude;
            latitude = theLatitude;
        }

        @Override
        public String toString() {

            return longitude + ", " + latitude;
        }
    }
}
