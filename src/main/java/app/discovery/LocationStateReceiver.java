/*
 * Broadcast receiver tied to a SoftApSearch; it clears that search's devices whenever a broadcast
 * arrives while location is off. Location counts as on when either the GPS provider or the network
 * provider is enabled.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

public class LocationStateReceiver extends BroadcastReceiver {
    public final SoftApSearch owner;

    public LocationStateReceiver(SoftApSearch search) {
        this.owner = search;
    }

    public boolean isLocationEnabled() {
        return checkLocationEnabled(SDKRuntime.getInstance().getContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // The action is only logged; every received intent triggers the check.
        boolean enabled = checkLocationEnabled(context);
        if (!enabled) {
            owner.removeAllDevices();
        }

        uSDKLogger.d("softAp search WifiScanReceiver onReceive action = %s, enabled = %s", action, enabled);
    }

    public final boolean checkLocationEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A missing LocationManager counts as location disabled.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
