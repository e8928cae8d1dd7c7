/*
 * Works a fridge bound in the cloud from a page through the device plugin's flutterBasecore
 * actions. The plugin's device manager drives that appliance through the SDK. Setup creates the
 * fridge with a model and firmware version, points the plugin at it, registers the actions and
 * takes the engine. A helper waits for each reply, requires success and returns retData. Another
 * helper flattens everything pushed to the page into one string that the tests poll. The tests
 * cover group create, add and delete, change subscriptions, disconnect and connect, and a board
 * firmware upgrade found by a check.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterDevices;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.usdk.api.DeviceControlKindsTest;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.flutter.Dart;

/**
 * A page works an appliance bound in the cloud through the device actions of the plugin registry,
 * over the app's device manager on the started SDK (packusdk) and its stand-ins: groups, device
 * change, connection, the board firmware upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpPluginDeviceSdkChannelTest {
    /**
     * The channel every push to the page arrives on.
     */
    private static final String PUSHES = "upflutter_basecore_dummy_channel";
    @Rule
    public final CloudRule cloud = new CloudRule();
    private Dart dart;
    private uSDKDevice fridge;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        FlutterPages.startUserDomain(cloud, app);
        // The model and firmware version set here decide which firmware resource the upgrade test
        // can match.
        fridge = DeviceControlKindsTest.fridgeInTheCloud(cloud, new LinkedBlockingQueue<>(),
                Map.of("model", "RF-SEA-05", "fwVersion", "e_3.0.1"));
        UpPluginDeviceManager.getInstance().setDeviceManager(FlutterDevices.overTheSdk(fridge.getDeviceId()));
        UpPluginDeviceManager.registerAction();
        dart = FlutterPages.engine(app);
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    private Object retData(String method, Object... keyValues) {
        Dart.Call call = dart.invokeMethod("flutterBasecore", method, FlutterPages.map(keyValues));
        waitFor(call::isReplied);
        assertTrue(call.toString(), call.isSuccess());
        return ((Map<?, ?>) call.result()).get("retData");
    }

    /**
     * Joins every message pushed so far into one string, so the tests can wait for text to appear
     * in any of them.
     */
    private String pushed() {
        return dart.messages(PUSHES).toString();
    }

    @Test
    public void aPageMakesAGroupTakesTheApplianceInAndDeletesIt() {
        // Creating a group returns the new group's own device id, used for the next two calls.
        String group = (String) ((Map<?, ?>) retData("createDeviceGroupForDevice", "deviceId", fridge.getDeviceId())).get("deviceId");

        Map<?, ?> added = (Map<?, ?>) retData("addDevicesToGroupForDevice", "deviceId", group, "deviceIds", List.of(fridge.getDeviceId()));
        // The first success entry must be the fridge.
        assertEquals(added.toString(), fridge.getDeviceId(), ((Map<?, ?>) ((List<?>) added.get("successList")).get(0)).get("deviceId"));
        retData("deleteDeviceGroupForDevice", "deviceId", group);

        // Once deleted, the group no longer exists as a device in the cloud.
        assertNull(cloud.state().device(group));
    }

    @Test
    public void aSubscribedPageHearsTheAppliance() {
        // Subscribing answers with the appliance's current state, identified by its device id.
        Map<?, ?> now = (Map<?, ?>) retData("subscribeDeviceChangeForDevice", "deviceId", fridge.getDeviceId());
        assertEquals(fridge.getDeviceId(), now.get("deviceId"));

        retData("executeOperationForDevice", "deviceId", fridge.getDeviceId(), "command", Map.of("fridgeTemperature", "6"));

        // The change arrives as a push some time after the operation answers, so the test polls
        // for the event name and the new value together.
        waitFor(() -> pushed().contains("eventName=publishNewDeviceChange") && pushed().contains("name=fridgeTemperature, value=6"));
        retData("unsubscribeDeviceChangeForDevice", "deviceId", fridge.getDeviceId());
    }

    @Test
    public void aPageDisconnectsAndConnectsTheAppliance() {
        retData("disconnectDeviceForDevice", "deviceId", fridge.getDeviceId());
        // Disconnect takes effect before its reply, so the status is checked at once; connecting
        // is waited on below.
        assertEquals(uSDKDeviceStatusConst.STATUS_UNCONNECT, fridge.getStatus());

        retData("connectDeviceForDevice", "deviceId", fridge.getDeviceId());
        waitFor(() -> fridge.getStatus() == uSDKDeviceStatusConst.STATUS_READY);
    }

    @Test
    public void aPageStartsTheBoardFirmwareUpgradeTheCheckFound() {
        // A firmware file one version above the fridge's e_3.0.1 for the same model, so the check
        // must report an upgrade.
        cloud.state().addResource("firmware", "RF-SEA-05", "e_3.0.2", "rf-3.0.2.bin", new byte[]{1, 2, 3});
        assertEquals(true, ((Map<?, ?>) retData("checkBoardFotaInfoForDevice", "deviceId", fridge.getDeviceId())).get("isNeedFOTA"));

        retData("startBoardFotaWithFotaInfoForDevice", "deviceId", fridge.getDeviceId());

        // The upgrade runs in the background, so the check is repeated until it reports the new
        // version as current.
        waitFor(() -> "e_3.0.2".equals(((Map<?, ?>) retData("checkBoardFotaInfoForDevice", "deviceId", fridge.getDeviceId())).get("currentVersion")));
    }
}
