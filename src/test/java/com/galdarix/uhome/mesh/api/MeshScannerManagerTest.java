/*
 * Checks that mesh scan results handed to MeshScannerManager through postFound reach a registered
 * MeshScannerCallback while the scan of the same ScanType runs, and are dropped otherwise. The
 * callback formats each report as one string in the found queue, so assertions compare a single
 * line or find the queue empty. setUp registers the callback on the singleton; tearDown stops the
 * provisioning scan and unregisters it, so the next test starts with no running scan and no extra
 * listener. Adverts are raw BLE advertising payloads built by provisioningAdvert and parsed with
 * ScanRecord.
 */
package com.galdarix.uhome.mesh.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.galdarix.uhome.mesh.api.callback.MeshScannerCallback;
import com.galdarix.uhome.mesh.api.model.ScanResultWrapper;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Mesh adverts the BLE scanner hands over reach the registered mesh callbacks while the matching
 * mesh scan runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshScannerManagerTest {

    /**
     * Sixteen bytes, the length of a mesh device UUID. The first test expects the callback to get
     * them back unchanged.
     */
    private static final byte[] DEVICE_UUID = {
            0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f};

    /**
     * poll returns null at once when the queue is empty, which is how the tests check that nothing
     * arrived.
     */
    private final BlockingQueue<String> found = new ArrayBlockingQueue<>(4);

    private final MeshScannerCallback callback = new MeshScannerCallback() {
        @Override
        public void onUnProvDeviceFound(String bleAddress, String bleName, byte[] bleUUID) {
            // Puts address, name and Arrays.toString of the UUID on one line, so a single equals
            // checks all three.
            found.offer("prov " + bleAddress + " " + bleName + " " + Arrays.toString(bleUUID));
        }

        @Override
        public void onProxyDeviceFound(String bleAddress, String bleName, int bleRssi) {
            // Only the address is recorded; none of these tests expects a proxy report.
            found.offer("proxy " + bleAddress);
        }
    };

    /** An advert with the mesh provisioning service data (0x1827): device UUID and OOB info. */
    private static ScanResult provisioningAdvert(String address) {
        // Three AD structures, 31 bytes in all, the legacy advert maximum. Flags take 3 bytes:
        // length 2, type 0x01, value 0x06. Service data takes 22 bytes: length 21, type 0x16, UUID
        // 0x1827 little-endian as 0x27 0x18, the 16-byte device UUID, then 2 OOB bytes of 0. The
        // complete name takes 6 bytes: length 5, type 0x09, "MESH". Each length byte counts type
        // plus data, so 21 = 1 + 2 + 16 + 2.
        byte[] advert = new byte[3 + 22 + 6];
        int i = 0;
        advert[i++] = 2;
        advert[i++] = 0x01;
        advert[i++] = 0x06;
        advert[i++] = 21;
        advert[i++] = 0x16;
        advert[i++] = 0x27;
        advert[i++] = 0x18;
        System.arraycopy(DEVICE_UUID, 0, advert, i, 16);
        i += 16;
        advert[i++] = 0;
        advert[i++] = 0;
        advert[i++] = 5;
        advert[i++] = 0x09;
        for (char c : "MESH".toCharArray()) {
            advert[i++] = (byte) c;
        }
        // Builds the device from the default adapter by address; RSSI -50 and timestamp 0 are not
        // checked by these tests.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(advert), -50, 0L);
    }

    @Before
    public void setUp() {
        SDKRuntime.getInstance().setContext(RuntimeEnvironment.getApplication());
        MeshScannerManager.getInstance().registerCallback(callback);
    }

    @After
    public void tearDown() {
        MeshScannerManager.getInstance().stopScanProv(error -> { });
        MeshScannerManager.getInstance().unRegisterCallback(callback);
    }

    @Test
    public void unprovisionedDeviceFoundDuringProvisioningScanReachesTheCallback() {
        // The scan must be running before the post, since the second test shows the same advert is
        // dropped without it.
        MeshScannerManager.getInstance().scanProv(error -> { });

        MeshScannerManager.getInstance().postFound(new ScanResultWrapper(provisioningAdvert("AA:BB:CC:DD:EE:01"), ScanType.PROV));

        // The name matches the advert's 0x09 entry and the UUID matches the bytes after 0x1827 in
        // the service data.
        assertEquals("prov AA:BB:CC:DD:EE:01 MESH " + Arrays.toString(DEVICE_UUID), found.poll());
    }

    @Test
    public void advertsOutsideTheirScanAreDropped() {
        // no provisioning scan runs
        MeshScannerManager.getInstance().postFound(new ScanResultWrapper(provisioningAdvert("AA:BB:CC:DD:EE:02"), ScanType.PROV));
        assertNull(found.poll());

        MeshScannerManager.getInstance().scanProv(error -> { });
        // Starting and then stopping the scan still drops the advert, so delivery follows the
        // scan's current state rather than whether it ever ran.
        MeshScannerManager.getInstance().stopScanProv(error -> { });
        MeshScannerManager.getInstance().postFound(new ScanResultWrapper(provisioningAdvert("AA:BB:CC:DD:EE:03"), ScanType.PROV));
        assertNull(found.poll());

        // proxy adverts wait for the mesh stack
        MeshScannerManager.getInstance().scanProxy(error -> { });
        // The payload is the provisioning advert labelled PROXY. With no mesh stack started in
        // this class, nothing reaches onProxyDeviceFound before the scan stops.
        MeshScannerManager.getInstance().postFound(new ScanResultWrapper(provisioningAdvert("AA:BB:CC:DD:EE:04"), ScanType.PROXY));
        MeshScannerManager.getInstance().stopScanProxy(error -> { });
        assertNull(found.poll());
    }
}
