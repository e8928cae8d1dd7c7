package com.galdarix.uhome.uplus.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.bind.asia.vdn.BindHomeLauncher;
import com.galdarix.uhome.uplus.bind.presentation.modeladditional.ManualModelAdditionalLauncher;
import com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectLauncher;
import com.galdarix.uhome.vdn.VirtualDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The add-device pages the app opens by URL: the page's launcher turns the URL into the screen's
 * action intent, limited to the app, and the manifest routes that action to the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindPageLaunchTest {
    private static final String BIND = "com.galdarix.uhome.uplus.bind.presentation.";
    private Application app;
    private Activity caller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.initApplication(app);
        VirtualDomain.Settings settings = VirtualDomain.getInstance().getSettings();
        settings.appendPageLauncher(new BindHomeLauncher());
        settings.appendPageLauncher(new WifiConnectLauncher());
        settings.appendPageLauncher(new ManualModelAdditionalLauncher());
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent open(String url) {
        VirtualDomain.getInstance().goToPage(url);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertNotNull("nothing was started for " + url, started);
        assertEquals(app.getPackageName(), started.getPackage());
        return started;
    }

    private void assertOpens(String screen, Intent intent) {
        assertEquals(BIND + screen, intent.getAction());
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest has no screen for " + intent.getAction(), target);
        assertEquals(BIND + screen, target.activityInfo.name);
    }

    @Test
    public void homepageUrlOpensTheAddDeviceHome() {
        assertOpens("asiahome.AsiaHomeActivity", open("https://uplus.galdarix.com/uplussea/bind/homepage.html"));
    }

    @Test
    public void wifiUrlOpensTheWifiEntryForTheDeviceOfTheLink() {
        Intent intent = open("https://app.example/app/bind/wificonnect.html?deviceId=A1B2C3&deviceName=Washer&prodNo=P100");

        assertOpens("wifi.WifiConnectActivity", intent);
        assertEquals("wifiPageFromH5", intent.getStringExtra("wifiPageFromType"));
        assertEquals("A1B2C3", intent.getStringExtra("deviceId"));
        assertEquals("Washer", intent.getStringExtra("deviceName"));
        assertEquals("P100", intent.getStringExtra("prodNo"));
    }

    @Test
    public void modelSupplementUrlOpensTheSupplementPageForTheDevice() {
        Intent intent = open("https://app.example/uplussea/bind/deviceaddmodeladditional.html?type_id=T9&device_id=D7");

        assertOpens("modeladditional.ManualModelAdditionalActivity", intent);
        assertEquals("T9", intent.getStringExtra("model_supplement_type_id"));
        assertEquals("D7", intent.getStringExtra("model_supplement_device_id"));
    }
}
