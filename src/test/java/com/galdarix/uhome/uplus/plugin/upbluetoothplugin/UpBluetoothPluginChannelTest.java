/*
 * Scans for BLE devices from a Flutter page through the Bluetooth plugin and reads back the
 * devices found. The plugin's actions are registered before the page opens, and each test sets the
 * adapter's enabled state on its shadow. Scan results are fed straight into the callbacks the
 * plugin registered with the LE scanner. A malformed service UUID and a disabled adapter must each
 * be refused with their own error code. Each test ends by calling cleanAction and closing the
 * pages.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.flutter.Dart;

/**
 * A Flutter page scans for BLE devices through the Bluetooth plugin and reads the ones found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpBluetoothPluginChannelTest {
    private BluetoothAdapter adapter;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpBluetoothPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://bind/ble").getFlutterEngine());
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @After
    public void tearDown() {
        // Clears the plugin's scan state before the pages close, so found devices do not carry
        // into the next test.
        call(dart, "flutterBasecore", "cleanAction");
        FlutterPages.closePages();
    }

    @Test
    public void aScanFindsADevice() {
        shadowOf(adapter).setEnabled(true);
        assertEquals("000000", ((Map<?, ?>) call(dart, "flutterBasecore", "scanBleAction").result()).get("retCode"));

        // Each callback the plugin registered gets the same result, with an RSSI of -60 and no
        // scan record.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), null, -60, 0));
        }
        // Work queued on the main looper runs before the device list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The device list is read through a separate call, so the scan results must already be
        // stored by the plugin.
        List<?> devices = (List<?>) ((Map<?, ?>) call(dart, "flutterBasecore", "getPeripheralAction").result()).get("retData");
        assertEquals(1, devices.size());
        // For a BLE device the reported peripheral id is the device's MAC address.
        assertEquals("AA:BB:CC:DD:EE:01", ((Map<?, ?>) devices.get(0)).get("peripheralUUID"));
        assertEquals(-60, ((Map<?, ?>) devices.get(0)).get("RSSI"));
    }

    @Test
    public void aScanForAMalformedServiceIsAnsweredWithAFailure() {
        shadowOf(adapter).setEnabled(true);

        // A service entry that is not a UUID is answered with this error code instead of starting
        // a scan.
        assertEquals("220007", call(dart, "flutterBasecore", "scanBleAction", "serviceUUIDs", Collections.singletonList("not-a-uuid")).errorCode());
    }

    @Test
    public void withBluetoothOffTheScanIsRefused() {
        shadowOf(adapter).setEnabled(false);

        // With the adapter disabled the scan is answered with this error code.
        assertEquals("220001", call(dart, "flutterBasecore", "scanBleAction").errorCode());
    }
}
