/*
 * Finds out once whether the device can produce a fine location fix and reports the answer as a
 * boolean to a caller's Listener. A process-wide singleton holds the application context, so init
 * must run before requestLocationUpdatesSafe. A request first checks the fine-location permission,
 * that a provider is on, that the location mode setting is not off and that a network is connected
 * or connecting. If any check fails it reports false at once. Otherwise one
 * LocationListenerWrapper is registered with the GPS and network providers. The first fix it gets
 * is graded by accuracy and reported, and then all of the wrapper's updates end.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 *
 * 精确定位工具类
 *
 * {@see ACCESS_FINE_LOCATION  app需要先通过权限申请此权限 并且开启了定位服务 }
 * {@see location service  getLocationMode}
 * {@see ACCESS_NETWORK_STATE  }
 *
 */

public class LocationFineCompat {
    private static final String TAG = "LocationFineCompat";

    private static LocationFineCompat instance = null;
    /**
     * Application context set by the first init call and null until then; every system lookup
     * below reads it.
     */
    private Context context;

    private LocationFineCompat() {
    }

    public static synchronized LocationFineCompat getInstance() {
        if (null == instance) {
            instance = new LocationFineCompat();
        }
        return instance;
    }

    /**
     * Only the first call counts, and later calls keep the stored context even when given another
     * one. An Application is kept as it is, and any other context is replaced by its application
     * context so that no Activity is held.
     */
    public synchronized void init(Context ctx) {
        if (this.context != null) {
            return;
        }
        if (ctx instanceof Application) {
            this.context = ctx;
        } else {
            this.context = ctx.getApplicationContext();
        }
    }

    /**
     * Any exception on the request path is logged and reported to the listener as false, so a
     * missing init or a failing system service does not reach the caller.
     */
    public void requestLocationUpdatesSafe(@NonNull Listener listener){
        try {
            requestLocationUpdates(listener);
        } catch (Exception e) {
            Log.w(TAG, "requestLocationUpdatesSafe: ", e);
            listener.onLocationChanged(false);
        }
    }

    /**
     * Checks run in a fixed order: permission first, then provider, location mode and network. The
     * first failure logs and reports false. When every check passes, the listener hears nothing
     * until a fix arrives.
     */
    private void requestLocationUpdates(@NonNull Listener listener){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isLocationEnable() && isLocationServiceAllowed() && isNetworkAvailable()) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final List<String> providers = locationManager.getAllProviders();
                LocationListenerWrapper listenerWrapper = new LocationListenerWrapper(locationManager, listener);
                // Both providers get the same wrapper with a 5000 ms minimum interval, a 10 m
                // minimum distance and delivery on the main looper. A provider that is absent or
                // switched off is skipped.
                if (null != providers && providers.contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000,10, listenerWrapper, Looper.getMainLooper());
                }
                if (null != providers && providers.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000,10, listenerWrapper, Looper.getMainLooper());
                }
            } else {
                Log.d(TAG, "requestLocationUpdates: location service or network not enable");
                listener.onLocationChanged(false);
            }
        } else {
            Log.d(TAG, "requestLocationUpdates: location permission not allowed");
            listener.onLocationChanged(false);
        }
    }

    /**
     * True when either the network or the GPS provider is enabled; if both are off, the request
     * fails.
     */
    private boolean isLocationEnable() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }

    /**
     * A missing LOCATION_MODE setting counts as not allowed.
     */
    private boolean isLocationServiceAllowed() {
        try {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks only at the active network; a missing ConnectivityManager or no active network counts
     * as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = ContextCompat.getSystemService(context, ConnectivityManager.class);
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Turns the first fix from either provider into one boolean for the Listener, then unregisters
     * itself through the manager it keeps for that purpose.
     */
    static class LocationListenerWrapper implements LocationListener {

        LocationManager locationManager;
        Listener listener;

        LocationListenerWrapper(LocationManager locationManager, Listener listener) {
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // An accuracy under 150 m counts as fine: 40 reports true, while 150 or 320 report
            // false.
            float accuracy = location.getAccuracy();
            if (accuracy < 150){
                Log.d(TAG, "High accuracy location detected: " + accuracy);
                listener.onLocationChanged(true);
            } else {
                Log.d(TAG, "Low accuracy location detected: " + accuracy);
                listener.onLocationChanged(false);
            }
            // removeUpdates(this) drops the wrapper from every provider it was registered with, so
            // the GPS and network registrations end together.
            locationManager.removeUpdates(this);
        }

        /**
         * Provider status and on/off events are ignored; only a fix produces a result.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }


    /**
     * Receives true for a fix under 150 m accuracy, and false for a coarse fix, a failed
     * precondition or an exception.
     */
    public interface Listener {
        void onLocationChanged(boolean enable);
    }

}
