/*
 * Each test gets a fresh Application, app storage, the user domain over the CloudRule cloud and
 * one appliance set up through FlutterDevices, then builds a new engine that has the app's
 * plugins. Each test calls the "device" channel through FlutterPages.call, which idles the main
 * looper after sending, so the plugin's answer is in the Call before any assertion reads it.
 */
package com.galdarix.uhome.uplus.flutter.plugin.device;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterDevices;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

import standin.cloud.CloudRule;
import standin.flutter.Dart;

/**
 * A Flutter page reads the family's devices and an appliance's attributes through the device
 * plugin's channel, over the app's device manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevicePluginTest {
    /**
     * The rule's cloud state is what startUserDomain registers the app with and what the user
     * domain talks to.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a new Application, and startApp re-initializes storage
        // against it by clearing the storage's initialized flag first.
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        // The returned domain is not kept: the call hands it to the user and family plugins and
        // returns only once the domain has listeners.
        FlutterPages.startUserDomain(cloud, app);
        // The single attribute given here is what the last assertion expects back, as a
        // one-element list of name/value maps.
        FlutterDevices.oneAppliance(Collections.singletonMap("onOffStatus", "true"));
        dart = FlutterPages.engine(app);
    }

    @Test
    public void aPageReadsTheFamilysDevicesAndAnAppliancesAttributes() {
        // The retData of this call is a map keyed by device id, and each value carries that same
        // id under "deviceId".
        Map<?, ?> infos = (Map<?, ?>) ((Map<?, ?>) call(dart, "device", "getDeviceInfoMap", "familyId", FlutterDevices.FAMILY_ID).result()).get("retData");
        assertEquals(FlutterDevices.DEVICE_ID, ((Map<?, ?>) infos.get(FlutterDevices.DEVICE_ID)).get("deviceId"));

        Dart.Call attributes = call(dart, "device", "getDeviceAttributeById", "deviceId", FlutterDevices.DEVICE_ID);

        Map<?, ?> state = (Map<?, ?>) ((Map<?, ?>) attributes.result()).get("retData");
        assertEquals("READY", state.get("connection"));
        // The attributes are compared by their toString text, so both the entries and the order of
        // keys inside each map must match.
        assertEquals("[{name=onOffStatus, value=true}]", state.get("attributes").toString());
    }

    @Test
    public void anUnknownApplianceIsNotFound() {
        // An id that is not among the family's devices comes back as an error answer, and only its
        // code is checked.
        assertEquals("120000", call(dart, "device", "getDeviceAttributeById", "deviceId", "nope").errorCode());
    }
}
