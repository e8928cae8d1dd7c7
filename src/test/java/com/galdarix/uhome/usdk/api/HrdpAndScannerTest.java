/*
 * Exercises three paths of the SDK under Robolectric. It controls a cloud-bound appliance once its
 * HRDP channel appears and becomes the device's net type, and it converts standard data holding
 * quotes through HRDPBaseNative. It also finds a configurable appliance over BLE with the v1 and
 * v2 scanners, checks the Wi-Fi scan state and reads the access-point list the appliance reports.
 * The two scan helpers set Bluetooth LE support and an enabled adapter through shadows, and for v2
 * also location permission and GPS, then queue the matching device from their listener. Each
 * listener is kept in a field so the @After method can remove it and stop the scanner that was
 * started.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKManagerTest.into;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.noticeOf;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.local.json.ApInfo;
import com.galdarix.uhome.control.local.service.HRDPBaseNative;
import com.galdarix.uhome.usdk.base.api.ScanState;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BindingTest;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.DeviceScannerV2;
import com.galdarix.uhome.usdk.scanner.GetWifiListParam;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListenerV2;
import com.galdarix.uhome.usdk.scanner.Permission;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * HRDP control of an appliance bound in the cloud, discovery with the scanner v2, and the Wi-Fi list
 * a configurable appliance reports, through the SDK's public API to the native core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HrdpAndScannerTest {

    /**
     * The id bound in the cloud for the HRDP control test, and also set as the uplus id in the
     * JSON conversion test.
     */
    private static final String HRDP_APPLIANCE = "0007A8C1A030";

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Set by scanFor. A non-null value tells stopScan that the v2 scanner has a listener to remove
     * and a scan to stop.
     */
    private IDeviceScannerListenerV2 scanned;
    /**
     * Set by scanV1For, and read in the same way for the v1 scanner.
     */
    private IDeviceScannerListener scannedV1;

    @After
    public void stopScan() throws InterruptedException {
        // JUnit builds a new instance for each test, so these fields are null unless this test
        // scanned, and only the scanner it used is stopped.
        if (scanned != null) {
            DeviceScannerV2.sharedScanner().removeListener(scanned);
            DeviceScannerV2.sharedScanner().stopScanConfigurableDevice();
        }
        if (scannedV1 != null) {
            DeviceScanner.getSingleInstance().removeDeviceScannerListener(scannedV1);
            BlockingQueue<Object> stopped = new LinkedBlockingQueue<>();
            // The v1 stop answers through a callback. The method waits up to 30 seconds for it and
            // does not check the answer.
            DeviceScanner.getSingleInstance().stopScanConfigurableDevice(stopped::offer);
            poll(stopped, 30);
        }
    }

    @Test
    public void anApplianceReachedOverHrdpIsControlledThroughIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = BindingTest.signIn(cloud, results);
        cloud.state().bind(ann, null, HRDP_APPLIANCE, "Dehumidifier", Map.of());
        // listedFromTheCloud returns the SDK's device for the bound id, and its channels are
        // inspected next.
        uSDKDevice device = DeviceControlKindsTest.listedFromTheCloud(HRDP_APPLIANCE, results);
        // the HRDP module starts after the cloud session; the SDK names the user's devices to it
        for (int i = 0; i < 30 && device.getDeviceByNetType(uSDKDeviceNetTypeConst.NET_LOCAL_HRDP) == null; i++) {
            // Polling an empty queue for one second only idles the main looper, so this loop waits
            // about 30 seconds at most.
            poll(new LinkedBlockingQueue<>(), 1);
        }
        assertNotNull("no HRDP channel", device.getDeviceByNetType(uSDKDeviceNetTypeConst.NET_LOCAL_HRDP));

        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        device.addDeviceListener(uSDKManagerTest.noticesInto(notices));
        device.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        // once connected and ready over HRDP, HRDP is the device's channel (before any LAN one)
        for (int i = 0; i < 100 && device.getNetType() != uSDKDeviceNetTypeConst.NET_LOCAL_HRDP; i++) {
            // poll with 0 seconds runs no rounds and returns null at once, so the looper is not
            // idled here. Only the 100 ms sleep paces the 100 tries, about 10 seconds in all.
            poll(new LinkedBlockingQueue<>(), 0);
            Thread.sleep(100);
        }
        assertEquals(uSDKDeviceNetTypeConst.NET_LOCAL_HRDP, device.getNetType());
        // The write happens only after the net type is HRDP, so it is the HRDP channel that must
        // carry it and produce the notice.
        device.writeAttribute("targetHumidity", "45", into(results));
        assertEquals("ok", poll(results));
        assertEquals("targetHumidity=45", noticeOf(notices, "targetHumidity=45"));
    }

    @Test
    public void standardDataWithQuotesComesBackAsValidJson() throws InterruptedException {
        uSDKManagerTest.startOnce();
        // Registers a device under the key epp-1 and gives it the appliance id as its uplus id.
        // The conversion below is called with that same key.
        UHomeDeviceManager.getInstance().newIfAbsent("epp-1", "epp-1").getDeviceInfo().setUplusId(HRDP_APPLIANCE);
        // The value holds double quotes, which have to be escaped in the JSON returned. Parsing it
        // and reading data.out_std_data must give back the exact string.
        String std = "targetHumidity=\"45\"";
        // EppDataToSTD takes the registered key and the UTF-8 bytes of the standard data, and
        // returns a JSON string.
        String result = new HRDPBaseNative().EppDataToSTD("epp-1", std.getBytes(StandardCharsets.UTF_8));
        assertEquals(std, JSON.parseObject(result).getJSONObject("data").getString("out_std_data"));
    }

    /** With Bluetooth on, the scanner v2's report of the appliance advertising bleDevId. */
    private ConfigurableDevice scanFor(String bleDevId) throws InterruptedException {
        uSDKManagerTest.startOnce();
        // the scanner asks the cloud (app-signed) what it found
        cloud.state().registerApp(SDKRuntime.getInstance().getAppId(), SDKRuntime.getInstance().getAppKey());
        // Three separate switches are set: the package manager reports BLE, the adapter shadow is
        // enabled, and BluetoothUtils' own state is set to STATE_ON.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(true);
        BluetoothUtils.setBluetoothState(BluetoothAdapter.STATE_ON);
        // the scanner v2 searches over BLE only with location on and permitted
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        // Both add and update run the same id check, so the appliance counts as found whether it
        // first shows up as new or as an update; all other devices are ignored.
        scanned = new IDeviceScannerListenerV2() {
            @Override
            public void onDeviceAdd(DeviceScannerV2 scanner, ConfigurableDevice device) {
                if (bleDevId.equals(device.getBleDevId())) {
                    found.offer(device);
                }
            }

            @Override
            public void onDeviceUpdate(DeviceScannerV2 scanner, ConfigurableDevice device) {
                onDeviceAdd(scanner, device);
            }

            @Override
            public void onDeviceRemove(DeviceScannerV2 scanner, ConfigurableDevice device) {
            }

            @Override
            public void didPermissionInvalid(DeviceScannerV2 scanner, Permission permission) {
            }
        };
        DeviceScannerV2.sharedScanner().addListener(scanned);
        // The start returns its result at once, and the test requires that result's code to be 0.
        assertEquals(0, DeviceScannerV2.sharedScanner().startScanConfigurableDevice().getCode());
        // A timeout yields null, which casts without error and then fails assertNotNull with the
        // id in the message.
        ConfigurableDevice device = (ConfigurableDevice) poll(found, 30);
        assertNotNull("the scanner v2 does not find " + bleDevId, device);
        return device;
    }

    /** The configurable-device scan's (v1) report of the appliance advertising bleDevId. */
    private ConfigurableDevice scanV1For(String bleDevId) throws InterruptedException {
        // Unlike scanFor, this helper grants no location permission and registers no app with the
        // cloud.
        uSDKManagerTest.startOnce();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(true);
        BluetoothUtils.setBluetoothState(BluetoothAdapter.STATE_ON);
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        scannedV1 = new IDeviceScannerListener() {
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
                onDeviceAdd(device);
            }
        };
        DeviceScanner.getSingleInstance().addDeviceScannerListener(scannedV1);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The v1 start reports through a callback rather than a return value, and the wait for it
        // is capped at 30 seconds.
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results, 30));
        ConfigurableDevice device = (ConfigurableDevice) poll(found, 30);
        assertNotNull("the scan does not find " + bleDevId, device);
        return device;
    }

    @Test
    public void theScannerV2FindsAnApplianceWaitingForConfig() throws InterruptedException {
        ConfigurableDevice device = scanFor("0007A8C1A131");
        // The appliance is matched by its BLE id, and the device id it reports is a different
        // value, which the test pins.
        assertEquals("0007A8C1A031", device.getDevId());
        // The scanner is still running after the match. stopScan ends it after the test.
        assertTrue(DeviceScannerV2.sharedScanner().isScanning());
    }

    @Test
    public void pausingTheWifiScanPausesItAndResumingRestartsIt() throws InterruptedException {
        // Only the v1 scan's side effects matter here; the device it finds is not used.
        scanV1For("0007A8C1A131");
        uSDKSystemCapabilityManager capabilities = uSDKSystemCapabilityManager.sharedInstance();
        assertEquals(ScanState.Started, capabilities.getWifiScanState());
        // Each pause and resume is checked straight after the call, with no wait between them.
        capabilities.wifiScanPause();
        assertEquals(ScanState.Pause, capabilities.getWifiScanState());
        capabilities.wifiScanResume();
        assertEquals(ScanState.Started, capabilities.getWifiScanState());
    }

    @Test
    public void aConfigurableApplianceReportsTheAccessPointsItSees() throws InterruptedException {
        ConfigurableDevice device = scanV1For("0007A8C1A131");
        // The appliance must report that it can scan Wi-Fi before its list is requested.
        assertTrue(device.scanWifiListAbility());
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // setTimeoutInterval(10) goes into the request, and the test allows 20 seconds for either
        // the list or a uSDKError.
        device.getWifiList(new GetWifiListParam.Builder().setTimeoutInterval(10).build(), into(results));
        Object answer = poll(results, 20);
        assertTrue("no AP list: " + answer, answer instanceof List);
        @SuppressWarnings("unchecked")
        List<ApInfo> aps = (List<ApInfo>) answer;
        // Two access points are expected in a fixed order: the first secured, with its RSSI as the
        // string -56, and the second open.
        assertEquals(2, aps.size());
        assertEquals("home", aps.get(0).getSsid());
        assertEquals("-56", aps.get(0).getRssi());
        assertEquals("WPA2-PSK", aps.get(0).getCapabilities());
        assertEquals("OPEN", aps.get(1).getCapabilities());
    }
}
