/*
 * Each test signs a user in through BindingTest and uses scanFor to switch Bluetooth on in the
 * shadows. The scan is restarted and the test waits for the appliance with a given BLE id. That
 * device is bound by one of four Binding paths: Wi-Fi over BLE, Wi-Fi over BLE with config
 * protocol 5, pure BLE, or without Wi-Fi. bindInto turns the bind callback into one queue entry,
 * so each test polls once for the outcome. The listener scanFor registers is kept in a field, so
 * the @After method can remove it and stop the scan before the next test.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BLEBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.BindingTest;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.PureBLEBindInfo;
import com.galdarix.uhome.usdk.bind.WithoutWifiBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/** BLE binds through Binding: appliances found by the configurable-device scan, bound to the signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleBindingTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Receives the sign-in, the scan stop and start codes, and then the single bind outcome, in
     * that order.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Set only by scanFor, so stopScan runs only in tests that scanned.
     */
    private IDeviceScannerListener scanned;

    /**
     * Progress is ignored; success offers the device and failure the error, so one poll gives the
     * outcome, and the instanceof check tells which one it was.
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

    /** With Bluetooth on, the configurable-device scan's report of the appliance advertising bleDevId. */
    private ConfigurableDevice scanFor(String bleDevId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(true);
        BluetoothUtils.setBluetoothState(BluetoothAdapter.STATE_ON);
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        scanned = new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                if (bleDevId.equals(device.getBleDevId())) {
                    found.offer(device);
                }
            }

            @Override
            public void onDeviceRemove(ConfigurableDevice device) {
            }

            @Override
            public void onDeviceUpdate(ConfigurableDevice device) {
                // Updates go through the same id check, so a device already listed before the
                // listener was added still reaches found.
                onDeviceAdd(device);
            }
        };
        DeviceScanner.getSingleInstance().addDeviceScannerListener(scanned);
        // a scan still running is stopped first: a second start is refused
        DeviceScanner.getSingleInstance().stopScanConfigurableDevice(results::offer);
        // The stop result is read and discarded, so the start code read next is not mixed up with
        // it; stopping when no scan is running must not fail the test.
        poll(results, 30);
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results, 30));
        // The first matching report wins; later ones stay in found unread.
        ConfigurableDevice device = (ConfigurableDevice) poll(found, 30);
        assertNotNull("the scan does not find " + bleDevId, device);
        return device;
    }

    @After
    public void stopScan() {
        // A listener left in place would keep feeding an old test's queue, and a scan left running
        // would make the next start fail.
        if (scanned != null) {
            DeviceScanner.getSingleInstance().removeDeviceScannerListener(scanned);
            DeviceScanner.getSingleInstance().stopScanConfigurableDevice(results::offer);
        }
    }

    @Test
    public void bleBindGivesTheApplianceTheWifiAndBindsIt() throws InterruptedException {
        CloudState.User ann = BindingTest.signIn(cloud, results);
        ConfigurableDevice found = scanFor("0007A8C1A10E");
        // Router info takes the SSID, an empty second value and the password; the bind is given a
        // timeout of 90.
        BLEBindInfo info = new BLEBindInfo.Builder().routerInfo("home", "", "wifi-pass").timeout(90).build();
        Binding.getSingleInstance().bindDeviceByBLE(found, info, bindInto(results));
        Object bound = poll(results, 120);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        // The bound device id differs from the advertised BLE id (…A10E becomes …A00E).
        assertEquals("0007A8C1A00E", ((uSDKDevice) bound).getDeviceId());
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1A00E").familyId);
    }

    @Test
    public void bleBindOfProtocolFiveGivesTheApplianceTheWifiAndBindsIt() throws InterruptedException {
        CloudState.User ann = BindingTest.signIn(cloud, results);
        // the freezer's adverts name config protocol 5: the BLE bind takes the configurable device's path
        ConfigurableDevice found = scanFor("0007A8C1E120");
        assertEquals(5, found.getProtocolVers());
        BLEBindInfo info = new BLEBindInfo.Builder().routerInfo("home", "", "wifi-pass").timeout(90).build();
        Binding.getSingleInstance().bindDeviceByBLE(found, info, bindInto(results));
        Object bound = poll(results, 120);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals("0007A8C1E020", ((uSDKDevice) bound).getDeviceId());
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1E020").familyId);
    }

    @Test
    public void pureBleBindBindsTheBleOnlyAppliance() throws InterruptedException {
        CloudState.User ann = BindingTest.signIn(cloud, results);
        ConfigurableDevice found = scanFor("0007A8C1C104");
        // A pure-BLE bind is built from the scanned device alone and carries no router info.
        PureBLEBindInfo info = new PureBLEBindInfo.Builder().setConfigurableDevice(found).timeout(90).build();
        Binding.getSingleInstance().bindPureBLEDevice(info, bindInto(results));
        Object bound = poll(results, 120);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals("0007A8C1C004", ((uSDKDevice) bound).getDeviceId());
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1C004").familyId);
    }

    @Test
    public void bindWithoutWifiBindsTheApplianceOverBle() throws InterruptedException {
        CloudState.User ann = BindingTest.signIn(cloud, results);
        ConfigurableDevice found = scanFor("0007A8C1A10F");
        // A bind without Wi-Fi also takes just the scanned device and a timeout.
        WithoutWifiBindInfo info = new WithoutWifiBindInfo.Builder().setConfigurableDevice(found).timeout(90).build();
        Binding.getSingleInstance().bindDeviceWithoutWifi(info, bindInto(results));
        Object bound = poll(results, 120);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals("0007A8C1A00F", ((uSDKDevice) bound).getDeviceId());
        // The appliance must end up in the signed-in user's first family in the cloud state.
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1A00F").familyId);
    }
}
