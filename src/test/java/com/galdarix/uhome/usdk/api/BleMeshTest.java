/*
 * Drives a BLE mesh light through scan, provisioning, binding and control on Robolectric shadows.
 * A hand-built advert is fed to every scan callback the SDK registered until the
 * configurable-device scan reports the light. The bind call returns a uSDKDevice, which is then
 * connected and written to. Each test starts with Bluetooth on and ends with it off, and the
 * signed-in user's family must be set before binding.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKManagerTest.into;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BLEMeshBindInfo;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.BindingTest;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * BLE mesh: the mesh ceiling light of the native core stand-in, an unprovisioned node found by the
 * configurable-device scan, is provisioned into the signed-in user's mesh network, bound to the user and
 * controlled over the mesh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleMeshTest {

    /** the light's BLE address and device id */
    private static final String LIGHT_ADDRESS = "00:07:A8:C1:D2:01";
    /**
     * The same address as LIGHT_ADDRESS without colons, matched against the scan's device id and
     * the bound device's id.
     */
    private static final String LIGHT = "0007A8C1D201";
    private static final String LIGHT_TYPE = "201c120000118674070b0000000000000000000000000000000000000000d0d0";
    /** the device UUID it advertises: company id 0x0929, short product code MLS013, its MAC, version 1 */
    private static final byte[] LIGHT_UUID = {0x29, 0x09, 'M', 'L', 'S', '0', '1', '3', 0x00, 0x07, (byte) 0xa8, (byte) 0xc1,
            (byte) 0xd2, 0x01, 0x10, 0x00};

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Shared by the sign-in, the bind and the connect and write calls; each result is polled
     * before the next call offers one.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    /**
     * Bluetooth is switched on before the SDK starts so its BLE scan can begin; the start runs
     * only once across tests.
     */
    @Before
    public void start() throws InterruptedException {
        // the phone's Bluetooth is on when the SDK starts its BLE scan
        bluetooth(true);
        uSDKManagerTest.startOnce();
    }

    /**
     * Bluetooth goes off after each test, so each test starts from the state set by start.
     */
    @After
    public void bluetoothOff() {
        bluetooth(false);
    }

    /** Bluetooth on or off, with location on and the scan permissions granted. */
    private static void bluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Location and the scan and connect permissions are set along with the adapter, so the
        // SDK's BLE scan has everything it may check.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(on);
        // Both the shadow adapter and the state BluetoothUtils keeps are set, so the two agree.
        BluetoothUtils.setBluetoothState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    /**
     * The light's advert: unprovisioned, it advertises the mesh provisioning service with its device UUID
     * (and its OOB information) and its name.
     */
    private static ScanResult lightAdvert() {
        // 64 bytes is enough room: 11 header bytes, the 16-byte UUID, 2 OOB bytes, then 2 + 18 for
        // the name, 49 in all.
        ByteBuffer adv = ByteBuffer.allocate(64);
        // Each record is a length byte, then a type byte and data. The 21 counts its type byte,
        // the 2 bytes after it, the 16-byte UUID and the 2 OOB bytes: 1 + 2 + 16 + 2 = 21.
        adv.put(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x27, 0x18, 21, 0x16, 0x27, 0x18}).put(LIGHT_UUID).put(new byte[]{0, 0});
        byte[] name = "Mesh ceiling light".getBytes(StandardCharsets.US_ASCII);
        // The length byte counts the type byte as well as the name, so "Mesh ceiling light" (18
        // characters) gives 19.
        adv.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        // Only the bytes written are kept, here 49, so the buffer's unused zero bytes are not
        // handed to the parser.
        byte[] record = Arrays.copyOf(adv.array(), adv.position());
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LIGHT_ADDRESS), ScanRecord.parseFromBytes(record),
                -50, System.nanoTime());
    }

    /** The configurable-device scan's report of the light, which advertises every second. */
    private static ConfigurableDevice scanForLight() throws InterruptedException {
        // The listener below puts the light's ConfigurableDevice here, and the loop waits on it.
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        IDeviceScannerListener scanned = new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                // Only the light is taken; other devices the scan reports are ignored.
                if (LIGHT.equals(device.getDevId())) {
                    found.offer(device);
                }
            }

            @Override
            public void onDeviceRemove(ConfigurableDevice device) {
            }

            @Override
            public void onDeviceUpdate(ConfigurableDevice device) {
                // An update counts as a find, so the light is still reported if the scan first
                // added it from an earlier advert.
                onDeviceAdd(device);
            }
        };
        DeviceScanner scanner = DeviceScanner.getSingleInstance();
        scanner.addDeviceScannerListener(scanned);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        scanner.startScanConfigurableDevice(results::offer);
        // The start must succeed before any advert is fed in, since the adverts go only to scan
        // callbacks already registered with the shadow scanner.
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results, 30));
        ShadowBluetoothLeScanner radio = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanResult advert = lightAdvert();
        Object device = null;
        // Up to 30 rounds. Each round hands the advert to every registered scan callback, as the
        // light would do every second, then waits on found. The loop ends at the first report.
        for (int i = 0; i < 30 && device == null; i++) {
            for (ScanCallback scan : radio.getScanCallbacks()) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
            }
            device = poll(found, 1);
        }
        // The listener is removed and the scan stopped before the assertion, so both are undone
        // even when the light is never found. The stop's result stays in this local queue.
        scanner.removeDeviceScannerListener(scanned);
        scanner.stopScanConfigurableDevice(results::offer);
        assertNotNull("the scan does not find the light", device);
        return (ConfigurableDevice) device;
    }

    /**
     * Progress is ignored. Success offers the bound device and failure the uSDKError, so the test
     * polls one object and checks its type.
     */
    private static IBindResultCallback<uSDKDevice> bindInto(BlockingQueue<Object> results) {
        return new IBindResultCallback<uSDKDevice>() {
            @Override
            public void notifyProgress(BindProgress progress, String deviceId, String typeId) {
            }

            @Override
            public void onSuccess(uSDKDevice device) {
                results.offer(device);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        };
    }

    @Test
    public void aMeshNodeIsProvisionedBoundAndControlledOverTheMesh() throws InterruptedException {
        // Binding needs a signed-in user, and the family set next is the one the light is bound
        // into.
        CloudState.User ann = BindingTest.signIn(cloud, results);
        uSDKDeviceManager.getSingleInstance().setFamilyId(ann.families.get(0).familyId);
        // the light is in range: it takes the phone's GATT link
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LIGHT_ADDRESS))
                .setGattConnectionInterceptor(gatt -> new Thread(gatt::connect).start());

        // the cloud knows the product behind the short code in the light's device UUID
        cloud.state().addProduct(new CloudState.Product("MLS013", "ML-SEA-13", LIGHT_TYPE, "light", "ceilingLight"));
        // The product must be in the cloud before the scan, because the U+ id asserted next comes
        // from the short code in the advert.
        ConfigurableDevice found = scanForLight();
        assertEquals(LIGHT_ADDRESS, found.getBleDevId());
        assertEquals(LIGHT_TYPE, found.getUplusId());

        // The bind timeout of 90 matches the 90 the result is polled with below.
        BLEMeshBindInfo bindInfo = new BLEMeshBindInfo.Builder().setConfigurableDevice(found).timeout(90).build();
        Binding.getSingleInstance().bindBLEMeshDevice(bindInfo, bindInto(results));
        Object bound = poll(results, 90);
        assertTrue("mesh bind failed: " + bound, bound instanceof uSDKDevice);
        uSDKDevice light = (uSDKDevice) bound;
        assertEquals(LIGHT, light.getDeviceId());
        // A device bound this way is expected to have a mesh channel.
        assertTrue(light.isNetTypeContain(uSDKDeviceNetTypeConst.NET_MESH));
        // Checks the binding on the cloud side as well, not only the device the SDK returned.
        assertNotNull("not bound in the cloud", cloud.state().device(ann, LIGHT));

        // connected over the mesh, a write reaches the light and its change comes back
        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        light.addDeviceListener(uSDKManagerTest.noticesInto(notices));
        light.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        // Connecting answers first; the mesh channel is awaited for up to 30 rounds before any
        // write.
        for (int i = 0; i < 30 && light.getNetType() != uSDKDeviceNetTypeConst.NET_MESH; i++) {
            poll(new LinkedBlockingQueue<>(), 1);
        }
        assertEquals(uSDKDeviceNetTypeConst.NET_MESH, light.getNetType());
        // A write counts as delivered only when its change comes back as a notice, not just when
        // the call returns ok.
        light.writeAttribute("brightness", "80", into(results));
        assertEquals("ok", poll(results));
        assertEquals("brightness=80", uSDKManagerTest.noticeOf(notices, "brightness=80"));
    }
}
