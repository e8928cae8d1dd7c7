/*
 * Routes add-device pages two ways and checks both with the same assertions. Setup registers three
 * page launchers with the virtual-domain singleton and builds a resumed caller activity. open()
 * sends a URL through goToPage and takes the next intent Robolectric recorded, which must be
 * limited to the app's own package. assertOpens then requires the action to be the screen's class
 * name and the package manager to resolve that action to the same class. The page-id tests go
 * through the bind intent client, and the detail-page test drives the main looper until an
 * asynchronous launch is recorded.
 */
package com.galdarix.uhome.uplus.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.bind.asia.BindIntentImpl;
import com.galdarix.uhome.uplus.bind.asia.vdn.BindHomeLauncher;
import com.galdarix.uhome.uplus.bind.presentation.modeladditional.ManualModelAdditionalLauncher;
import com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectLauncher;
import com.galdarix.uhome.uplus.bind.protocol.BindPageId;
import com.galdarix.uhome.uplus.sedeviceinitkit.launcher.DeviceRedirectLauncher;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.util.VdnHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The add-device pages the app opens by URL: the page's launcher turns the URL into the screen's
 * action intent, limited to the app, and the manifest routes that action to the screen. Pages
 * opened from another bind page go by page id through the intent client in the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindPageLaunchTest {
    /**
     * Prefix shared by both the action strings and the activity class names, so one screen suffix
     * checks both.
     */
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
        // Built through setup, so the activity is resumed and its shadow records each
        // startActivity call.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent open(String url) {
        VirtualDomain.getInstance().goToPage(url);
        // getNextStartedActivity removes the intent from the recorded queue, so each call sees
        // only a new launch. Null means nothing was started synchronously.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertNotNull("nothing was started for " + url, started);
        assertEquals(app.getPackageName(), started.getPackage());
        return started;
    }

    private void assertOpens(String screen, Intent intent) {
        assertEquals(BIND + screen, intent.getAction());
        // With flags 0 this matches against the manifest intent filters Robolectric loaded; null
        // means no activity declares that action.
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
        // The query parameters deviceId, deviceName and prodNo must come through as extras under
        // the same keys, along with a fixed source marker.
        Intent intent = open("https://app.example/app/bind/wificonnect.html?deviceId=A1B2C3&deviceName=Washer&prodNo=P100");

        assertOpens("wifi.WifiConnectActivity", intent);
        assertEquals("wifiPageFromH5", intent.getStringExtra("wifiPageFromType"));
        assertEquals("A1B2C3", intent.getStringExtra("deviceId"));
        assertEquals("Washer", intent.getStringExtra("deviceName"));
        assertEquals("P100", intent.getStringExtra("prodNo"));
    }

    @Test
    public void modelSupplementUrlOpensTheSupplementPageForTheDevice() {
        // Here the query keys type_id and device_id are renamed to model_supplement_type_id and
        // model_supplement_device_id.
        Intent intent = open("https://app.example/uplussea/bind/deviceaddmodeladditional.html?type_id=T9&device_id=D7");

        assertOpens("modeladditional.ManualModelAdditionalActivity", intent);
        assertEquals("T9", intent.getStringExtra("model_supplement_type_id"));
        assertEquals("D7", intent.getStringExtra("model_supplement_device_id"));
    }

    @Test
    public void everyBindPageIdOpensItsScreenWithTheCallersParameters() {
        // Insertion order is kept, so a failure names the first of the sixteen page ids, in list
        // order, that broke.
        Map<BindPageId, String> screens = new LinkedHashMap<>();
        screens.put(BindPageId.PAGE_HOME_BINDHOME, "asiahome.AsiaHomeActivity");
        screens.put(BindPageId.PAGE_MODEL_MANUALSELECTMODEL, "model.SelectModelActivity");
        screens.put(BindPageId.PAGE_SEARCH_SEARCHPAGE, "model.SearchModelActivity");
        screens.put(BindPageId.PAGE_STEP_STEPS, "configsteps.StepsActivity");
        screens.put(BindPageId.PAGE_WIFI_WIFICONNECT, "wifi.WifiConnectActivity");
        screens.put(BindPageId.PAGE_BIND_BINDING, "bind.BindActivity");
        screens.put(BindPageId.PAGE_FINISH_BINDFINISH, "finish.BindFinishActivity");
        screens.put(BindPageId.PAGE_FINISH_BINDFAILED, "failure.BindFailedActivity");
        screens.put(BindPageId.PAGE_MODELADDITIONAL_SUPPLEMENT, "modeladditional.ManualModelAdditionalActivity");
        screens.put(BindPageId.PAGE_GATEWAY_LIST, "gateway.GatewayListActivity");
        screens.put(BindPageId.PAGE_RADAR_LIST, "discoverlist.DiscoverListActivity");
        screens.put(BindPageId.PAGE_BIND_DEV_SCAN, "qrcode.DevScanActivity");
        screens.put(BindPageId.PAGE_NEAR_BIND_GUIDE, "nearguide.NearBindGuideActivity");
        screens.put(BindPageId.PAGE_NEW_DIRECT_LINK_KEY, "newdirectlinkkey.NewDirectLinkKeyActivity");
        screens.put(BindPageId.PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE, "newdirectlinkchoosetype.NewDirectLinkChooseTypeActivity");
        screens.put(BindPageId.PAGE_ONLY_CONFIG_NETWORK_SUCCESS, "qcconfigsuccess.QCConfigSuccessActivity");
        BindIntentImpl intentClient = new BindIntentImpl();

        for (Map.Entry<BindPageId, String> screen : screens.entrySet()) {
            // Each launch passes a single referUrl entry, which must arrive unchanged as an extra
            // on the started intent.
            intentClient.goToPage(screen.getKey(), caller, Collections.singletonMap("referUrl", "test-page"), null, 0);
            // Each pass takes its own intent off the queue, so a missing launch fails at that page
            // id instead of reading a stale intent.
            Intent started = shadowOf(caller).getNextStartedActivity();
            assertNotNull("nothing was started for " + screen.getKey(), started);
            assertEquals(app.getPackageName(), started.getPackage());
            assertOpens(screen.getValue(), started);
            assertEquals("test-page", started.getStringExtra("referUrl"));
        }
    }

    @Test
    public void theDetailPageAfterABindGetsTheDevicesNameWhole() throws InterruptedException {
        // The detail-page launcher is registered only for this test.
        VirtualDomain.getInstance().getSettings().appendPageLauncher(new DeviceRedirectLauncher());
        Map<String, String> device = new LinkedHashMap<>();
        device.put("deviceId", "D7");
        // A name with '&' and a space: placed in the URL unencoded, the query would split at '&'
        // and deviceName would read back as "Bed " only.
        device.put("deviceName", "Bed & Bath");
        device.put("prodNo", "P100");
        new BindIntentImpl().goToPage(BindPageId.PAGE_DEVICE_DETAIL, caller, device, null, 0);

        Intent started;
        // The launch is asynchronous: run the main looper and sleep 20 ms until an intent is
        // recorded, failing after ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while ((started = shadowOf(caller).getNextStartedActivity()) == null) {
            assertTrue("the detail page was not opened", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Page URL carried by the intent; the device id must appear under the query key
        // "devicemac".
        Uri page = Uri.parse(VdnHelper.getPageUrl(started));
        assertEquals("D7", page.getQueryParameter("devicemac"));
        assertEquals("Bed & Bath", page.getQueryParameter("deviceName"));
        assertEquals("P100", page.getQueryParameter("prodNo"));
    }
}
