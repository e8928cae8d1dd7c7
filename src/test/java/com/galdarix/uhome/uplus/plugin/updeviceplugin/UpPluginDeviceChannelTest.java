/*
 * Reads a family's devices, an appliance's attributes, group status and subscriptions from a
 * Flutter page through the device plugin's flutterBasecore actions. The device manager is set to a
 * single appliance whose only attribute is onOffStatus with the value true, before the actions are
 * registered. Most tests use a helper that waits for each reply and fails unless it succeeded. The
 * remote-refresh test runs an action directly with trampoline schedulers to count how many times
 * its callback is invoked. The page is closed after each test.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.updevice.UpAndroidScheduler;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterDevices;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpdateDeviceListFromRemoteAction;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import standin.cloud.CloudRule;
import standin.flutter.Dart;

/**
 * A page lists the family's devices and reads an appliance's attributes through the device
 * actions of the plugin registry, over the app's device manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpPluginDeviceChannelTest {
    /**
     * Provides the cloud behind the user domain started in setup.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        FlutterPages.startUserDomain(cloud, app);
        // Installed before registering actions so they work against this single appliance.
        UpPluginDeviceManager.getInstance().setDeviceManager(FlutterDevices.oneAppliance(Collections.singletonMap("onOffStatus", "true")));
        UpPluginDeviceManager.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://device/list").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    /**
     * Waits for the reply and fails the test with the call's text unless it succeeded, then
     * returns the retData part.
     */
    private Object retData(String method, Object... keyValues) {
        Dart.Call call = dart.invokeMethod("flutterBasecore", method, FlutterPages.map(keyValues));
        FlutterPages.waitFor(call::isReplied);
        assertEquals(call.toString(), true, call.isSuccess());
        return ((Map<?, ?>) call.result()).get("retData");
    }

    @Test
    public void aPageListsTheFamilysDevicesAndReadsAnAttribute() {
        List<?> devices = (List<?>) retData("getDeviceListForDevice", "familyId", FlutterDevices.FAMILY_ID);
        assertEquals(1, devices.size());
        assertEquals(FlutterDevices.DEVICE_ID, ((Map<?, ?>) devices.get(0)).get("deviceId"));
        // The appliance is listed as READY, meaning connection state is part of each list entry.
        assertEquals("READY", ((Map<?, ?>) devices.get(0)).get("connection"));

        Map<?, ?> state = (Map<?, ?>) retData("getDeviceAttributeForDevice", "deviceId", FlutterDevices.DEVICE_ID);

        // Attributes come back as a list of name and value maps, here the single attribute given
        // in setup.
        assertEquals("[{name=onOffStatus, value=true}]", state.get("attributes").toString());
    }

    @Test
    public void aPageAsksWhetherTheApplianceIsAGroup() {
        assertEquals(false, retData("isGroupForDevice", "deviceId", FlutterDevices.DEVICE_ID));
    }

    @Test
    public void aPageUnsubscribesTheFamilyItSubscribed() {
        // The family must be subscribed first, or there would be nothing to release.
        retData("batchSubscribeDeviceChangeForDevice", "familyId", FlutterDevices.FAMILY_ID, "eventName", "familyChanged");

        List<?> released = (List<?>) retData("batchUnsubscribeDeviceChangeForDevice", "familyId", FlutterDevices.FAMILY_ID, "eventName", "familyChanged");

        assertEquals(1, released.size());
        // The release list has one entry per device, mapping the device id to true.
        assertEquals(true, ((Map<?, ?>) released.get(0)).get(FlutterDevices.DEVICE_ID));
    }

    @Test
    public void aRemoteRefreshAnswersOnce() {
        // The plugin manager is shared, so its scheduler is saved here and restored after the
        // action runs.
        UpDeviceScheduler scheduler = UpPluginDeviceManager.getInstance().getScheduler();
        // Trampoline schedulers run io and ui work on the calling thread, so execute has finished,
        // callbacks included, when it returns.
        UpPluginDeviceManager.getInstance().setScheduler(new UpAndroidScheduler() {
            @Override
            public Scheduler io() {
                return Schedulers.trampoline();
            }

            @Override
            public Scheduler ui() {
                return Schedulers.trampoline();
            }
        });
        List<JSONObject> results = new ArrayList<>();
        UpdateDeviceListFromRemoteAction action = new UpdateDeviceListFromRemoteAction(PluginPlatform.Flutter);
        action.setCallback(results::add);

        // Runs with empty parameters and no extra third argument; every result is collected by the
        // callback set above.
        action.execute("flutterBasecore", new JSONObject(), null);
        UpPluginDeviceManager.getInstance().setScheduler(scheduler);

        // Exactly one callback means the refresh answers once, not once per stage of its work.
        assertEquals(1, results.size());
    }
}
