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

import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;

/**
 * BLE appliances of the native core stand-in over their BLE channel: a bound one controlled through it and given
 * its new firmware over it, a bound Wi-Fi appliance given its router's new SSID over it, and one waiting for its BLE
 * config (one that may be bound without Wi-Fi) controlled in production test mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleDeviceControlTest {

    /** the BLE device id of the dryer, which may be bound without Wi-Fi */
    private static final String DRYER_BLE = "0007A8C1A10F";

    /** the air conditioner, on the Wi-Fi and with BLE */
    private static final String CONDITIONER = "0007A8C1A001";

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

    /** The appliance, bound to the signed-in user with these cloud fields, listed and found by the BLE search. */
    private uSDKDevice foundOverBle(String deviceId, String name, Map<String, Object> cloudFields) throws InterruptedException {
        bluetooth(true);
        cloud.state().bind(BindingTest.signIn(cloud, results), null, deviceId, name, cloudFields);
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        // the user's cloud session lists the user's appliances once it is connected
        for (int i = 0; i < 30 && manager.getCloudConnectionState() != uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECTED; i++) {
            poll(new LinkedBlockingQueue<>(), 1);
        }
        manager.refreshDeviceList(into(results));
        assertEquals("ok", poll(results));
        for (int i = 0; i < 30 && (manager.getDevice(deviceId) == null || !manager.getDevice(deviceId).isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)); i++) {
            poll(new LinkedBlockingQueue<>(), 1);
        }
        manager.startBleSearch(into(results));
        assertEquals("ok", poll(results));
        uSDKDevice device = null;
        for (int i = 0; i < 60 && (device == null || !device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE)); i++) {
            poll(new LinkedBlockingQueue<>(), 1);
            device = manager.getDevice(deviceId);
        }
        assertTrue(name + " has no BLE channel", device != null && device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE));
        assertTrue(manager.getDeviceList().contains(device));
        return device;
    }

    /** The lamp, bound to the signed-in user, found by the BLE search and connected over BLE. */
    private uSDKDevice lampOverBle(BlockingQueue<Object> notices) throws InterruptedException {
        // the cloud has the app connect it over BLE on its own
        uSDKDevice lamp = foundOverBle(LAMP, "Desk lamp", Map.of("isAutoConnect", 1, "model", "LT-SEA-03"));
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
    public void aBleOnlyApplianceTakesItsFirmwareOverBle() throws InterruptedException {
        uSDKDevice lamp = lampOverBle(new LinkedBlockingQueue<>());
        cloud.state().addResource("firmware", "LT-SEA-03", "b_1.0.0", "lt-1.0.0.bin", "lamp firmware 1.0.0".getBytes());
        BlockingQueue<Object> statuses = new LinkedBlockingQueue<>();
        lamp.addDeviceListener(new DeviceListener() {
            @Override
            public void onBoardFOTAStatusChange(uSDKDevice device, FOTAStatusInfo info) {
                statuses.offer(info.getUpgradeStatus() + "/" + info.getUpgradeErrorInfo().getCode());
            }

            @Override
            public void onDeviceAttributeChange(uSDKDevice d, List<uSDKDeviceAttribute> attributes) {
            }

            @Override
            public void onDeviceOnlineStatusChange(uSDKDevice d, uSDKDeviceStatusConst status, int errorCode) {
            }

            @Override
            public void onDeviceBaseInfoChange(uSDKDevice d) {
            }

            @Override
            public void onDeviceAlarm(uSDKDevice d, List<uSDKDeviceAlarm> alarms) {
            }

            @Override
            public void onSubDeviceListChange(uSDKDevice d, ArrayList<uSDKDevice> subDevices) {
            }
        });
        DeviceFOTAInfo firmware = new DeviceFOTAInfo();
        firmware.setFirmwareID("b_1.0.0");
        firmware.setTraceID("lamp-fota-1");
        lamp.startFOTA(firmware, into(results));
        assertEquals("ok", poll(results));
        // fetching the package, the lamp takes it, then the run ends well and the lamp reports its new version
        assertEquals("102/0", noticeOf(statuses, "102/0"));
        assertEquals("105/0", noticeOf(statuses, "105/0"));
        assertEquals("0/0", noticeOf(statuses, "0/0"));
        assertEquals("b_1.0.0", cloud.state().device(LAMP).attributes.get("softwareVers"));
    }

    @Test
    public void aBleOnlyAppliancesFirmwareStatusFailsWhenBluetoothIsOff() throws InterruptedException {
        uSDKDevice lamp = foundOverBle(LAMP, "Desk lamp", Map.of("model", "LT-SEA-03"));
        lamp.disconnect(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        bluetooth(false);
        lamp.getFOTAStatus(into(results));
        Object status = poll(results);
        assertTrue("no failure: " + status, status instanceof uSDKError);
        assertEquals(124, ((uSDKError) status).getCode());
    }

    @Test
    public void aBoundApplianceTakesItsRoutersNewSsidOverBle() throws InterruptedException {
        uSDKDevice conditioner = foundOverBle(CONDITIONER, "Bedroom air conditioner", Map.of());
        BlockingQueue<Object> steps = new LinkedBlockingQueue<>();
        conditioner.updateRouterSSID("HomeNet-2", "new-passw0rd", "", 30, new IuSDKUpdateRouterSSIDCallBack() {
            @Override
            public void updateSSIDProgress(UpdateProgress progress) {
                steps.offer(progress);
            }

            @Override
            public void onSuccess(Integer code) {
                steps.offer("ok");
            }

            @Override
            public void onFailure(uSDKError error) {
                steps.offer(error);
            }
        });
        assertEquals(UpdateProgress.UPDATE_PROGRESS_CONNECTING, poll(steps));
        assertEquals(UpdateProgress.UPDATE_PROGRESS_CONFIGING, poll(steps));
        assertEquals(UpdateProgress.UPDATE_PROGRESS_UPDATING, poll(steps));
        assertEquals("ok", poll(steps));
    }

    @Test
    public void anApplianceWaitingForBleConfigIsControlledInProductionTestModeOverBle() throws InterruptedException {
        bluetooth(true);
        // the app is known to the cloud, which gives the key and auth info of unbound appliances to it
        cloud.state().registerApp(SDKRuntime.getInstance().getAppId(), SDKRuntime.getInstance().getAppKey());
        // the dryer waits for its config over BLE; the configurable-device scan finds it, controllable once the
        // cloud gave its key and auth info
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        IDeviceScannerListener scanned = new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                if (DRYER_BLE.equals(device.getBleDevId()) && device.getControlState() == DeviceControlState.CONTROLLABLE) {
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
            assertNotNull("the scan does not find the dryer", tmpId);
            BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
            uSDKDeviceManager.getSingleInstance().enterProductionTestMode(tmpId, uSDKManagerTest.noticesInto(notices), into(results));
            Object entered = poll(results);
            assertTrue("not in production test mode: " + entered, entered instanceof uSDKDevice);
            uSDKDevice dryer = (uSDKDevice) entered;
            assertTrue(dryer.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE));
            // connected over BLE, the appliance's state reaches the test-mode listener, and a write reaches it
            assertEquals("program=cotton", noticeOf(notices, "program=cotton"));
            dryer.writeAttribute("program", "quick", into(results));
            assertEquals("ok", poll(results));
            assertEquals("program=quick", noticeOf(notices, "program=quick"));
            uSDKDeviceManager.getSingleInstance().exitProductionTestMode(dryer, into(results));
            assertEquals("ok", poll(results));
        } finally {
            DeviceScanner.getSingleInstance().removeDeviceScannerListener(scanned);
            DeviceScanner.getSingleInstance().stopScanConfigurableDevice(results::offer);
        }
    }
}
