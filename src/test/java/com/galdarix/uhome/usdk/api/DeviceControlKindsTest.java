package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKManagerTest.CONFIGURED_APPLIANCE;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.connected;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.into;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.noticeOf;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.alarm.SignalLevel2;
import app.control.DeviceNetQualityManager;

import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.bind.BindingTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Control of the device kinds through uSDKDevice, on the appliance stand-ins of the native core; the
 * network quality the cloud keeps, and the module firmware it offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceControlKindsTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Before
    public void start() throws InterruptedException {
        // Starts the SDK only once across tests, so devices found by earlier tests may still be
        // listed.
        uSDKManagerTest.startOnce();
    }

    @Test
    public void localAlarmReachesTheListenerAndAnOperationStopsIt() throws InterruptedException {
        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        uSDKDevice device = connected(CONFIGURED_APPLIANCE, notices);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        // Setting the alarm attribute makes the appliance raise its filter alarm, which reaches
        // the listener as a notice.
        device.writeAttribute("filterAlarmStatus", "true", into(results));
        assertEquals("ok", poll(results));
        assertEquals("alarm filterAlarm", noticeOf(notices, "alarm filterAlarm"));

        // The stop-alarm operation carries the attribute's new value as an argument. The notice
        // and the read that follow both check that the value really changed.
        device.execOperation("grStopCurrentAlarm", List.of(new uSDKArgument("filterAlarmStatus", "false")), into(results));
        assertEquals("ok", poll(results));
        assertEquals("filterAlarmStatus=false", noticeOf(notices, "filterAlarmStatus=false"));
        device.readAttribute("filterAlarmStatus", into(results));
        assertEquals("false", poll(results));
    }

    /** The refrigerator, bound in the cloud with those attributes, as the signed-in user's cloud device. */
    public static uSDKDevice fridgeInTheCloud(CloudRule cloud, BlockingQueue<Object> results, Map<String, Object> attributes) throws InterruptedException {
        // Signing in comes first, since the device is bound to that user.
        CloudState.User ann = BindingTest.signIn(cloud, results);
        // The refrigerator id is fixed, so every test that uses this helper sees the same device.
        cloud.state().bind(ann, null, "0007A8C1E005", "Refrigerator", attributes);
        return listedFromTheCloud("0007A8C1E005", results);
    }

    /** The device, bound in the cloud, once the refreshed list gives it a cloud channel. */
    public static uSDKDevice listedFromTheCloud(String deviceId, BlockingQueue<Object> results) throws InterruptedException {
        // The first refresh must answer ok, and only then is the device polled for.
        uSDKDeviceManager.getSingleInstance().refreshDeviceList(into(results));
        assertEquals("ok", poll(results));
        uSDKDevice device = null;
        // Up to 60 rounds, each waiting once and then reading the device again. It ends as soon as
        // the device has a cloud channel.
        for (int i = 0; i < 60 && (device == null || !device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)); i++) {
            // This fires on rounds 4, 9, …, 59, which makes 12 extra refreshes. The null callback
            // means nobody waits for their answers.
            if (i % 5 == 4) {
                // the cloud session may have taken the new user's token after the first request
                uSDKDeviceManager.getSingleInstance().refreshDeviceList(null);
            }
            poll(new LinkedBlockingQueue<>(), 1);
            device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        }
        assertTrue(deviceId + " has no cloud channel", device != null && device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE));
        return device;
    }

    @Test
    public void anApplianceBoundInTheCloudIsControlledThroughIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        uSDKDevice fridge = fridgeInTheCloud(cloud, results, Map.of());
        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        fridge.addDeviceListener(uSDKManagerTest.noticesInto(notices));
        // Connecting must answer OK before the write, so the write goes through a connected cloud
        // channel.
        fridge.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        fridge.writeAttribute("fridgeTemperature", "3", into(results));
        assertEquals("ok", poll(results));
        assertEquals("fridgeTemperature=3", noticeOf(notices, "fridgeTemperature=3"));
    }

    @Test
    public void theCloudOffersAnApplianceItsNewerFirmware() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The bound device reports firmware e_3.0.1 and the cloud then offers e_3.0.2, so the
        // check should find an update.
        uSDKDevice fridge = fridgeInTheCloud(cloud, results, Map.of("model", "RF-SEA-05", "fwVersion", "e_3.0.1"));
        cloud.state().addResource("firmware", "RF-SEA-05", "e_3.0.2", "rf-3.0.2.bin", new byte[]{1, 2, 3});
        fridge.checkBoardFOTAInfo(into(results));
        FOTAInfo info = (FOTAInfo) poll(results);
        assertTrue(info.isNeedFOTA());
        assertEquals("e_3.0.2", info.getNewVersion());
    }

    @Test
    public void theCloudGivesTheNetworkQualityItKeepsForAnAppliance() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The cloud keeps these fields for the fridge, and the V2 query gives back its ssid and
        // rssi unchanged.
        uSDKDevice fridge = fridgeInTheCloud(cloud, results, Map.of("isOnLine", true, "ssid", "home", "rssi", -52));
        fridge.getNetworkQualityV2(into(results));
        uSDKNetworkQualityInfoV2 quality = (uSDKNetworkQualityInfoV2) poll(results);
        assertEquals("home", quality.getSsid());
        assertEquals(-52, quality.getRssi());
    }

    @Test
    public void anApplianceTakesTheNewerModuleFirmwareTheCloudOffersOnce() throws InterruptedException {
        // The app is registered first so the cloud answers the SDK's request for module firmware.
        cloud.state().registerApp(SDKRuntime.getInstance().getAppId(), SDKRuntime.getInstance().getAppKey());
        cloud.state().addResource("module", "UWT_E", "e_1.0.4", "uwt-e.bin", new byte[]{4, 5, 6});
        // The cloud holds e_1.0.4 for the module before the appliance is connected.
        uSDKDevice device = connected(CONFIGURED_APPLIANCE, new LinkedBlockingQueue<>());
        // as the SDK does for an appliance its network search finds: it asks the cloud for the module's firmware
        uSDKDeviceManager.getSingleInstance().refreshLocalDevice(CONFIGURED_APPLIANCE);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The queue is still empty here, so each poll only waits. Up to 30 rounds are allowed for
        // the SDK to learn of the newer module firmware.
        for (int i = 0; i < 30 && !device.isModuleNeedOTA(); i++) {
            poll(results, 1);
        }

        device.moduleOTA(new IuSDKOTACallback() {
            @Override
            public void progressNotify(uSDKOTAStatusInfo status) {
            }

            @Override
            public void onCallback(uSDKErrorConst result) {
                results.offer(result);
            }
        });
        // The upgrade is given up to 90 to finish, far longer than other calls, and then the
        // module's reported version must be the new one.
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results, 90));
        assertEquals("e_1.0.4", device.getSmartLinkSoftwareVersion());
        // the module restarts on it; found again, the SDK's own check finds nothing newer
        for (int i = 0; i < 30 && device.isModuleNeedOTA(); i++) {
            poll(results, 1);
        }
        assertFalse(device.isModuleNeedOTA());
    }

    @Test
    public void aConnectedApplianceReportsItsNetworkQuality() throws InterruptedException {
        uSDKDevice device = connected(CONFIGURED_APPLIANCE, new LinkedBlockingQueue<>());
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        device.getNetworkQuality(into(results));
        uSDKNetworkQualityInfo quality = (uSDKNetworkQualityInfo) poll(results);
        assertEquals(78, quality.getStrength());
        assertEquals(45, quality.getRemoteRoundTripTime());
    }

    @Test
    public void theStrongestSignalIsCorrectedToStrong() {
        DeviceNetQualityManager manager = DeviceNetQualityManager.getInstance();
        // The strength of 140 goes through mapStrength and then toNetLevel, and must come out as
        // STRONG.
        assertEquals(SignalLevel2.STRONG, manager.toNetLevel(manager.mapStrength(140)));
    }
}
