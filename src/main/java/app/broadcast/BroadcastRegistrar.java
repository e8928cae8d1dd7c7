/*
 * Keeps a single receiver registered on the application context for as long as the shared holders
 * count stays above zero. The first register call builds the filter and registers the receiver,
 * and later calls only raise the count. The unregister call that brings the count to zero removes
 * it. The static fields are changed only inside the two synchronized methods, so concurrent
 * callers see a consistent pair. onReceive turns each matching system intent into one message on
 * its topic.
 */
package app.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

/**
 * One receiver of the system's Wi-Fi, Bluetooth and location changes, shared by the scanners. It
 * republishes them on the topics "TopicWiFiState" (Wi-Fi state int), "TopicBLEState" (Bluetooth
 * state int) and "TopicLocationEnabled" (boolean). Each register is paired with one unregister; the
 * receiver stays registered while any scanner still holds it.
 */
public class BroadcastRegistrar extends BroadcastReceiver {

    /**
     * Null exactly when nothing is registered; this class sets and clears it only under the class
     * lock.
     */
    public static BroadcastRegistrar receiver;
    /**
     * Number of register calls not yet matched by unregister. For example, two scanners register
     * (2), one unregisters (1, still registered), then the other unregisters (0, removed).
     */
    public static int holders = 0;

    public static synchronized void register(Context context) {
        if (context == null) {
            return;
        }
        // Counted before the receiver check so every caller, including the first, needs its own
        // unregister.
        holders++;
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        receiver = new BroadcastRegistrar();
        // The application context is used here and in unregister, so both act on the same context
        // whatever context each caller passes.
        context.getApplicationContext().registerReceiver(receiver, filter);
        uSDKLogger.d("BroadcastRegistrar registered");
    }

    public static synchronized void unregister(Context context) {
        // A null context is ignored just as in register, and an extra unregister at zero is
        // dropped so the count never goes negative.
        if (context == null || holders <= 0) {
            return;
        }
        holders--;
        if (holders > 0 || receiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(receiver);
        receiver = null;
        uSDKLogger.d("BroadcastRegistrar unregistered");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra is reported as WIFI_STATE_UNKNOWN.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            UHomeMq.obtainTopic("TopicWiFiState").obj(state).send();
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            UHomeMq.obtainTopic("TopicBLEState").obj(state).send();
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Location counts as enabled if either the GPS or the network provider is on, and as
            // disabled when no LocationManager is returned.
            boolean enabled = manager != null
                    && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            UHomeMq.obtainTopic("TopicLocationEnabled").obj(enabled).send();
        }
    }
}
