package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKManagerTest.into;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.noticeOf;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BindingTest;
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

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;

/**
 * BLE appliances of the native core stand-in over their BLE channel: a bound one controlled through it, and one
 * waiting for its BLE config in production test mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleDeviceControlTest {

    /** the refrigerator's BLE device id */
    private static final String FRIDGE_BLE = "0007A8C1E105";

    /** the desk lamp, which speaks BLE only */
    private static final String LAMP = "0007A8C1C003";

    @Rule
    public final CloudRule cloud = new CloudRule();

    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void start() throws InterruptedException {
        uSDKManagerTest.startOnce();
    }

    /** The phone's Bluetooth on or off (the adapter, and the state the SDK keeps from its state broadcasts). */
    private static void bluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(on);
        BluetoothUtils.setBluetoothState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    @After
    public void stopBleSearch() throws InterruptedException {
        uSDKDeviceManager.getSingleInstance().stopBleSearch(into(results));
        poll(results);
        bluetooth(false);
    }

    /** The lamp, bound to the signed-in user, found by the BLE search and connected over BLE. */
    private uSDKDevice lampOverBle(BlockingQueue<Object> notices) throws InterruptedException {
        bluetooth(true);
        // the cloud has the app connect it over BLE on its own
        cloud.state().bind(BindingTest.signIn(cloud, results), null, LAMP, "Desk lamp", Map.of("isAutoConnect", 1));
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        // the user's cloud session lists the user's appliances once it is connected
        for (int i = 0; i < 30 && manager.getCloudConnectionState() != uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED; i++) {
            poll(new LinkedBlockingQueue<>(), 1);
        }
        manager.refreshDeviceList(into(results));
        assertEquals("ok", poll(results));
        for (int i = 0; i < 30 && (manager.getDevice(LAMP) == null || !manager.getDevice(LAMP).isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)); i++) {
            poll(new LinkedBlockingQueue<>(), 1);
        }
        manager.startBleSearch(into(results));
        assertEquals("ok", poll(results));
        uSDKDevice lamp = null;
        for (int i = 0; i < 60 && (lamp == null || !lamp.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE)); i++) {
            poll(new LinkedBlockingQueue<>(), 1);
            lamp = manager.getDevice(LAMP);
        }
        assertTrue("the lamp has no BLE channel", lamp != null && lamp.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE));
        assertTrue(manager.getDeviceList().contains(lamp));
        lamp.addDeviceListener(uSDKManagerTest.noticesInto(notices));
        lamp.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        for (int i = 0; i < 30 && lamp.getNetType() != uSDKDeviceNetTypeConst.NET_BLE; i++) {
            poll(new LinkedBlockingQueue<>(), 1);
        }
        assertEquals(uSDKDeviceNetTypeConst.NET_BLE, lamp.getNetType());
        return lamp;
    }

    @Test
    public void aBoundBleApplianceIsControlledOverBle() throws InterruptedException {
        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        uSDKDevice lamp = lampOverBle(notices);
        lamp.writeAttribute("brightness", "40", into(results));
        assertEquals("ok", poll(results));
        assertEquals("brightness=40", noticeOf(notices, "brightness=40"));
        lamp.readAttribute("brightness", into(results));
        assertEquals("40", poll(results));
    }

    @Test
    public void anApplianceWaitingForBleConfigEntersProductionTestModeOverBle() throws InterruptedException {
        bluetooth(true);
        // the refrigerator waits for its Wi-Fi config over BLE; the configurable-device scan finds it
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        IDeviceScannerListener scanned = new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                if (FRIDGE_BLE.equals(device.getBleDevId())) {
                    found.offer(device.getDeviceTempID());
                }
            }

            @Override
            public void onDeviceRemove(ConfigurableDevice device) {
            }

            @Override
            public void onDeviceUpdate(ConfigurableDevice device) {
                onDeviceAdd(device);
            }
        };
        DeviceScanner.getSingleInstance().addDeviceScannerListener(scanned);
        // a scan already running is stopped first: a second start is refused
        DeviceScanner.getSingleInstance().stopScanConfigurableDevice(results::offer);
        poll(results);
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(results::offer);
        try {
            assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
            String tmpId = (String) poll(found);
            assertNotNull("the scan does not find the refrigerator", tmpId);
            BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
            uSDKDeviceManager.getSingleInstance().enterProductionTestMode(tmpId, uSDKManagerTest.noticesInto(notices), into(results));
            uSDKDevice fridge = (uSDKDevice) poll(results);
            assertTrue(fridge.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE));
            // connected over BLE, the appliance's state reaches the test-mode listener
            Object notice;
            do {
                notice = poll(notices);
            } while (notice != null && !notice.toString().startsWith("fridgeTemperature="));
            assertNotNull("the refrigerator's state does not come over BLE", notice);
            uSDKDeviceManager.getSingleInstance().exitProductionTestMode(fridge, into(results));
            assertEquals("ok", poll(results));
        } finally {
            DeviceScanner.getSingleInstance().removeDeviceScannerListener(scanned);
            DeviceScanner.getSingleInstance().stopScanConfigurableDevice(results::offer);
        }
    }
}
