/*
 * Drives the BLE scan controller against Robolectric's shadow Bluetooth stack. setUp enables LE
 * support, the adapter, GPS and fine-location permission. A test starts the scan, waits for the
 * controller to register a platform ScanCallback with the shadow LE scanner, then feeds that
 * callback hand-built adverts and collects the FOUNDED bundles the controller reports. tearDown
 * stops the scan and waits until the shadow scanner holds no callbacks, so the singleton
 * controller begins each test with no scan running. A second test revokes the location permission
 * and checks that no platform scan gets registered.
 */
package ble.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.task.TaskState;

/**
 * The LE scanner on the phone's Bluetooth: it starts the platform scan and reports the adverts of
 * appliances (the vendor's service data, its manufacturer id, or an appliance name) and no others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleScannerLpTest {

    /**
     * Filled from the controller's callback and drained by the test with timed polls; its capacity
     * of 8 is more than the adverts any test sends.
     */
    private final BlockingQueue<Bundle> found = new ArrayBlockingQueue<>(8);
    private BleScanController scanner;

    private final ICallback<Bundle> callback = new ICallback<Bundle>() {
        @Override
        public void onSuccess(Bundle bundle) {
            // Only FOUNDED bundles are queued; bundles with other codes in extra.code are ignored,
            // so the polls see discoveries only.
            if (bundle.getInt("extra.code") == TaskState.FOUNDED.getCode()) {
                found.offer(bundle);
            }
        }

        @Override
        public void onFailure(uSDKError error) {
        }
    };

    private static BluetoothAdapter adapter() {
        return BluetoothUtils.getBluetoothAdapter();
    }

    /** An advert of flags plus the given AD structures (length, type, data). */
    private static ScanResult advert(String address, int rssi, byte[]... structures) {
        // Each AD structure is its length byte followed by type and data; the leading flags
        // structure is length 2, type 0x01, value 0x06.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(2);
        bytes.write(0x01);
        bytes.write(0x06);
        for (byte[] structure : structures) {
            // The length byte counts type plus data, which is why each caller's array starts with
            // its type byte; for example, the six-byte service-data array gets length 6.
            bytes.write(structure.length);
            bytes.write(structure, 0, structure.length);
        }
        // parseFromBytes decodes the bytes as the platform would; the timestamp 0 is not checked
        // by any test.
        return new ScanResult(adapter().getRemoteDevice(address), ScanRecord.parseFromBytes(bytes.toByteArray()), rssi, 0L);
    }

    private static byte[] name(String name) {
        // One extra byte for type 0x09, the complete local name; for example, "C38" becomes 4
        // bytes: 0x09, 'C', '3', '8'.
        byte[] structure = new byte[name.length() + 1];
        structure[0] = 0x09;
        System.arraycopy(name.getBytes(), 0, structure, 1, name.length());
        return structure;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the context the SDK runtime hands out, before the controller is fetched below.
        SDKRuntime.getInstance().setContext(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        // The SDK's own Bluetooth state is set to on as well as the shadow adapter being enabled.
        BluetoothUtils.setBluetoothState(BluetoothAdapter.STATE_ON);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scanner = BleScanController.getInstance();
    }

    @After
    public void tearDown() throws InterruptedException {
        // A null callback stops whatever scan is running; the platform callback may be removed
        // later, hence the wait below.
        scanner.stopScan(null);
        long end = System.currentTimeMillis() + 5_000;
        // Waits up to 5 seconds for the shadow LE scanner to drop its callbacks, so the next
        // test's platformScan does not pick up a stale one.
        while (!shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * Polls every 10 ms, for up to 5 seconds, because the callback may be registered after
     * startScan returns; it returns the first callback found.
     */
    private ScanCallback platformScan() throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            Set<ScanCallback> callbacks = shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks();
            if (!callbacks.isEmpty()) {
                return callbacks.iterator().next();
            }
            Thread.sleep(10);
        }
        fail("the platform scan was not started");
        // Never reached, because fail throws; the return keeps the compiler satisfied.
        return null;
    }

    @Test
    public void appliancesAdvertsAreReportedAndOthersAreNot() throws Exception {
        scanner.startScan(callback);
        ScanCallback platform = platformScan();

        // the vendor's service data (uuid ff01) starting with 0x55 0x2b
        platform.onScanResult(ScanSettingsCallbackType.ALL, advert("AA:BB:CC:00:00:01", -40,
                new byte[]{0x16, 0x01, (byte) 0xff, 0x55, 0x2b, 0x01}, name("Phone")));
        // Service data type 0x16 with UUID bytes 0x01 0xff (little-endian ff01) and data starting
        // 0x55 0x2b makes this advert an appliance's, despite the name Phone.
        Bundle first = found.poll(5, TimeUnit.SECONDS);
        assertNotNull(first);
        assertEquals("AA:BB:CC:00:00:01", first.getString("extra.address"));
        assertEquals(-40, first.getInt("extra.rssi"));

        // a phone: other service data and a name no appliance has
        platform.onScanResult(ScanSettingsCallbackType.ALL, advert("AA:BB:CC:00:00:02", -50,
                new byte[]{0x16, 0x01, (byte) 0xff, 0x11, 0x22}, name("Phone")));
        // the vendor's manufacturer id 0x0929
        platform.onScanResult(ScanSettingsCallbackType.ALL, advert("AA:BB:CC:00:00:03", -60,
                new byte[]{(byte) 0xff, 0x29, 0x09, 0x01}, name("Phone")));
        // an appliance's name
        platform.onScanResult(ScanSettingsCallbackType.ALL, advert("AA:BB:CC:00:00:04", -70, name("C38")));

        // reported in any order
        Set<String> reported = new HashSet<>();
        // Of the three adverts sent, two are expected: the manufacturer-data one (type 0xff, id
        // bytes 0x29 0x09, little-endian 0x0929) and the one named C38. A Set ignores their order.
        reported.add(found.poll(5, TimeUnit.SECONDS).getString("extra.address"));
        reported.add(found.poll(5, TimeUnit.SECONDS).getString("extra.address"));
        assertEquals(new HashSet<>(Arrays.asList("AA:BB:CC:00:00:03", "AA:BB:CC:00:00:04")), reported);
        // The phone's advert must not arrive; 200 ms is the window allowed for it.
        assertNull(found.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void scanDoesNotStartWithoutLocationPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        scanner.startScan(callback);
        // A fixed pause, because a refused scan reports nothing to wait on; the check then expects
        // no registered platform callback.
        Thread.sleep(300);

        assertEquals(0, shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    private interface ScanSettingsCallbackType {
        /**
         * A short name for the callback type passed with each fed result.
         */
        int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
