/*
 * Sends a bind request over the Flutter channel to the bind config plugin and checks the error
 * code of its reply. The app is started and the plugin's actions registered before the engine is
 * fetched and the method invoked. The reply comes asynchronously: waitFor blocks until the call is
 * replied, and only then is its error code read.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.map;
import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.flutter.Dart;

/**
 * A pairing page asks the bind config plugin to put a discovered device on the home Wi-Fi; a
 * device the SDK's scanner no longer offers for configuration is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpBindConfigPluginChannelTest {

    @Test
    public void aDeviceNoLongerInConfigurationModeIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpBindConfigPluginRegister.registerAction();
        Dart dart = FlutterPages.engine(app);

        // The device is described only in this request; nothing in the test puts it into a
        // discovery list, which leads to the not-in-configuration-mode refusal.
        Dart.Call bind = dart.invokeMethod("flutterBasecore", "BindDiscoverDeviceWithWiFiForBindConfigPlugin", map(
                "eventName", "bindProgress",
                "wiFiInfo", map("name", "home", "password", "wifi-pass", "security", "WPA"),
                "discoverDevInfo", map("deviceId", "0007A8C1F0F0", "hotSpotName", "U-WM-F0F0", "configType", "SOFT_AP"),
                "timeoutInterval", 60));
        waitFor(bind::isReplied);

        // Compared with the code taken from BindError rather than with a literal.
        assertEquals(BindError.BIND_ERROR_DEVICE_NOT_IN_CONFIGURATION_MODE.getRetCode(), bind.errorCode());
    }
}
