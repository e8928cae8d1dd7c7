/*
 * Puts a device into DiscoverManager's shared discovery list and reads it back through the
 * discover plugin over the Flutter channel, by its device id. The reply is a map holding retCode
 * and a retData map of the device's fields. washer is a field so tearDown can remove that same
 * object from the singleton's list after the test.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.updiscoverdevice.DiscoverManager;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.flutter.Dart;

/**
 * A pairing page asks the discover plugin for a device the discovery found, by its id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpDiscoverDevicePluginChannelTest {
    private final DiscoverDevInfo washer = new DiscoverDevInfo();

    @After
    public void tearDown() {
        // DiscoverManager is a singleton, so the washer would otherwise stay listed for later
        // tests.
        DiscoverManager.getInstance().getDiscoverList().remove(washer);
    }

    @Test
    public void aPageReadsADiscoveredDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpDiscoverPluginRegister.registerAction();
        Dart dart = FlutterPages.engine(app);
        // as the discovery lists a washer seen by its soft AP
        washer.setDeviceId("0007A8C1B002");
        washer.setHotSpotName("U-WM-B002");
        washer.setConfigType(DiscoverDeviceConfigType.SOFT_AP);
        washer.setAppTypeName("Washer");
        // Added after the plugin is registered and just before the call, so the plugin finds the
        // list as it stands when the call arrives.
        DiscoverManager.getInstance().getDiscoverList().add(washer);

        // call sends a single deviceId argument; result() is the reply map.
        Map<?, ?> answer = (Map<?, ?>) call(dart, "flutterBasecore", "GetDevInfoForDiscoverPlugin", "deviceId", "0007A8C1B002").result();

        assertEquals("000000", answer.get("retCode"));
        Map<?, ?> device = (Map<?, ?>) answer.get("retData");
        assertEquals("U-WM-B002", device.get("hotSpotName"));
        // The config type comes back as the enum's name string.
        assertEquals("SOFT_AP", device.get("configType"));
        assertEquals("Washer", device.get("appTypeName"));
    }
}
