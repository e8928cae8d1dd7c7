/*
 * Reads the connected router through getWifiInfoForWifiPlugin on the flutterBasecore channel, with
 * the Wi-Fi state set on Robolectric's WifiManager shadow. setUp grants both location permissions
 * and installs a connection to home-net plus a scan entry for the same network. Each test then
 * only switches Wi-Fi on or off. Every flag in the answer is checked as a string, not a boolean.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.Map;

import standin.flutter.Dart;

/**
 * A pairing page reads the router the phone is connected to through the Wi-Fi plugin, and is told
 * when Wi-Fi is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpWifiPluginChannelTest {
    private WifiManager wifi;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpWifiPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://bind/wifi").getFlutterEngine());
        // Android ties reading the SSID and scan results to location permission, so both are
        // granted before any call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("home-net");
        shadowOf(connected).setBSSID("aa:bb:cc:dd:ee:ff");
        // 5180 MHz lies in the 5 GHz band; the test expects is5G "true" and frequency "5G" from
        // it.
        shadowOf(connected).setFrequency(5180);
        shadowOf(wifi).setConnectionInfo(connected);
        // Uses the same SSID and BSSID as the connection, with WPA2-PSK in the capabilities;
        // isNeedPassWord "true" is expected for this network.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home-net", "aa:bb:cc:dd:ee:ff", "[WPA2-PSK-CCMP][ESS]", -50, 5180)));
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPageReadsTheConnectedRouter() {
        wifi.setWifiEnabled(true);

        Dart.Call call = call(dart, "flutterBasecore", "getWifiInfoForWifiPlugin", "noPermission", true);

        Map<?, ?> router = (Map<?, ?>) ((Map<?, ?>) call.result()).get("retData");
        assertEquals("home-net", router.get("ssid"));
        assertEquals("true", router.get("is5G"));
        assertEquals("true", router.get("isNeedPassWord"));
        assertEquals("5G", router.get("frequency"));
    }

    @Test
    public void withWifiOffThePageIsToldWifiIsDisabled() {
        wifi.setWifiEnabled(false);

        // Only Wi-Fi being off differs from the other test, and here the call is expected to fail
        // with 160001.
        assertEquals("160001", call(dart, "flutterBasecore", "getWifiInfoForWifiPlugin", "noPermission", true).errorCode());
    }
}
