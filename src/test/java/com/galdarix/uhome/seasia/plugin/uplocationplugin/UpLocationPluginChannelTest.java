/*
 * A Flutter page asks the location plugin for the phone's position. The pieces the plugin reads
 * are set up first: the plugin's registration, the page's engine wrapped for channel calls, both
 * location permissions, an enabled GPS provider with a current last-known fix, and a geocoder that
 * knows one address for that point. The plugin's geo search provider is pointed at that geocoder.
 * The test then calls getLocationForGPS on the "location" channel and idles the main looper until
 * a reply comes or 15 s pass. The reply must carry retCode "000000" and the city, country code,
 * provider and latitude in retData.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import standin.flutter.Dart;

/**
 * A Flutter page asks the location plugin where the phone is: the newest fix of the phone's
 * location providers, with the address the geocoder gives for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpLocationPluginChannelTest {

    @After
    public void tearDown() {
        // Closes the pages the test opened, so a later test does not start with this engine still
        // open.
        FlutterPages.closePages();
    }

    @Test
    public void aPageGetsTheLocationWithItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpLocationPluginRegister.registerAction();
        Dart dart = new Dart(FlutterPages.openPage(app, "flutter://device/location").getFlutterEngine());
        // Both coarse and fine location are granted, since the fix is read through
        // LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.7563);
        fix.setLongitude(100.5018);
        // Stamped with the current time, so the fix is as new as any the provider could report.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setLatitude(13.7563);
        address.setLongitude(100.5018);
        address.setCountryName("Thailand");
        address.setCountryCode("TH");
        address.setLocality("Bangkok");
        // Robolectric's geocoder answers per instance: the plugin's lookup is played by one that knows the address.
        Geocoder geocoder = new Geocoder(app);
        // This geocoder instance answers every reverse lookup with the single Bangkok address.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        UpLocationPluginManager.INSTANCE.init();
        // Fully qualified to keep the plugin's LocationManager apart from
        // android.location.LocationManager; the provider hands the geocoder's list straight to the
        // listener on the calling thread.
        com.galdarix.uhome.seasia.plugin.uplocationplugin.LocationManager.INSTANCE.setGeoSearchProvider(
                (context, location, listener) -> listener.onGeocodeResult(
                        geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1)));

        // isAutoApply is passed as false.
        Dart.Call located = call(dart, "location", "getLocationForGPS", "isAutoApply", false);
        long end = System.currentTimeMillis() + 15000;
        // The loop only waits; the isSuccess assertion below reports a missing or failed reply,
        // with the call's description in the message.
        while (!located.isReplied() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(located.toString(), located.isSuccess());
        Map<?, ?> answer = (Map<?, ?>) located.result();
        assertEquals("000000", answer.get("retCode"));
        Map<?, ?> location = (Map<?, ?>) answer.get("retData");
        assertEquals("Bangkok", location.get("city"));
        assertEquals("TH", location.get("countryCodeISO"));
        assertEquals("google", location.get("provider"));
        // Compared within 1e-6 because the latitude crosses the channel as a floating-point
        // Number.
        assertTrue(Math.abs(((Number) location.get("latitude")).doubleValue() - 13.7563) < 1e-6);
    }
}
