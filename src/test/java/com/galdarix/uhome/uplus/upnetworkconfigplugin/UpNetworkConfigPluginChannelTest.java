/*
 * Drives the network config plugin through Flutter channel calls and checks the events it pushes
 * on upflutter_basecore_dummy_channel. One test adds a connection listener, then sets a connected
 * Wi-Fi on Robolectric's shadow services and sends a CONNECTIVITY_ACTION broadcast. The other two
 * start a BLE scan: one starts it twice, one feeds a scan result to every registered
 * LeScanCallback. scanningPage does the shared set-up: it starts the app, registers the plugin's
 * actions, grants location permissions and enables the Bluetooth adapter before returning the
 * engine. Pushed events are read from dart.messages only after the main Looper is idled, so the
 * work queued by the broadcast or callback has run.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.UpNetworkConfigPluginRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.Map;

import standin.flutter.Dart;

/**
 * A pairing page listens, through the network config plugin, for the phone's connection changes
 * and hears which Wi-Fi it is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpNetworkConfigPluginChannelTest {

    @Test
    public void aListeningPageHearsTheWifiThePhoneJoined() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpNetworkConfigPluginRegister.registerAction();
        Dart dart = FlutterPages.engine(app);
        // The eventName given here tags the pushed events, which is why the last message is
        // expected to contain netChange.
        Dart.Call added = call(dart, "flutterBasecore", "AddNetworkConnectChangeListenerForNetworkConfigPlugin", "eventName", "netChange");
        assertEquals("000000", ((Map<?, ?>) added.result()).get("retCode"));

        // Granted before the Wi-Fi details are set and the broadcast is sent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("home-net");
        // 5180 MHz lies in the 5 GHz band and is expected to come out as frequency=G50.
        shadowOf(joined).setFrequency(5180);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        // A connected Wi-Fi network as the active one; the pushed event must carry isConnect=true.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric hands the broadcast to receivers through the main looper, so the idle that
        // follows is needed before reading messages.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        List<Object> pushed = dart.messages("upflutter_basecore_dummy_channel");
        // Only the last message is checked, since more than one may have been pushed on the
        // channel.
        assertTrue(pushed.toString(), pushed.size() >= 1);
        String last = pushed.get(pushed.size() - 1).toString();
        // The message is matched through its toString, which renders map entries as key=value.
        assertTrue(last, last.contains("netChange") && last.contains("isConnect=true")
                && last.contains("name=home-net") && last.contains("frequency=G50"));
    }

    @Test
    public void aSecondPageStartingTheSameScanIsAnswered() throws Exception {
        Dart dart = scanningPage();
        Dart.Call first = call(dart, "flutterBasecore", "StartBleScanForNetworkConfigPlugin", "eventName", "bleScan");
        // The start is replied asynchronously, so the result is read only after waitFor.
        FlutterPages.waitFor(first::isReplied);
        assertEquals("000000", ((Map<?, ?>) first.result()).get("retCode"));

        Dart.Call second = call(dart, "flutterBasecore", "StartBleScanForNetworkConfigPlugin", "eventName", "bleScan");
        // Only isSuccess is checked for the repeated start, not its retCode.
        assertTrue(second.toString(), second.isSuccess());
    }

    @Test
    public void aScanRecordReachesThePageByteForByte() throws Exception {
        Dart dart = scanningPage();
        Dart.Call started = call(dart, "flutterBasecore", "StartBleScanForNetworkConfigPlugin", "eventName", "bleRecord");
        FlutterPages.waitFor(started::isReplied);
        byte[] record = {0x02, 0x01, 0x06, 0x04, (byte) 0xFF, (byte) 0xC3, (byte) 0x80, (byte) 0xFE};
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        // Each callback the shadow adapter holds gets the same device, an rssi of -60 and the
        // record, so the one the plugin registered is among them.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -60, record);
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<Object> pushed = dart.messages("upflutter_basecore_dummy_channel");
        // The last pushed message is a map whose eventData holds bleInfo, which carries scanRecord
        // as a string.
        Map<?, ?> event = (Map<?, ?>) ((Map<?, ?>) pushed.get(pushed.size() - 1)).get("eventData");
        String text = (String) ((Map<?, ?>) event.get("bleInfo")).get("scanRecord");
        // The string must carry one char per record byte, 8 in all.
        assertEquals(event.toString(), record.length, text.length());
        for (int i = 0; i < record.length; i++) {
            // & 0xff turns each signed byte into 0 to 255, so (byte) 0xFF, which is -1, is
            // compared as 255 with the char's code.
            assertEquals(event.toString(), record[i] & 0xff, text.charAt(i));
        }
    }

    private static Dart scanningPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpNetworkConfigPluginRegister.registerAction();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Enables the default adapter whose shadow the scan-record test later asks for
        // LeScanCallbacks.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return FlutterPages.engine(app);
    }
}
