package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Maps SDK's map (play-services-maps, served only by Google's own repository):
 * it draws nothing; it keeps the camera and the switches, reports itself loaded once a load
 * listener is set and tells the idle listener after each camera move.
 */
public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener idleListener;
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = update.position.zoom >= 0 ? update.position.zoom : cameraPosition.zoom;
        cameraPosition = new CameraPosition(update.position.target, zoom);
        OnCameraIdleListener listener = idleListener;
        if (listener != null) {
            main.post(listener::onCameraIdle);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once; the SDK animates the move.
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            // Fires on the next main-thread turn; the SDK waits until the map has rendered.
            main.post(callback::onMapLoaded);
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here; the SDK throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }
}
