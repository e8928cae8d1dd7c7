/*
 * Checks the network plugin's online query and its push on a connection drop. setUp starts the
 * app, registers the plugin and opens a page whose engine the Dart wrapper drives; no cloud is
 * needed. The test checks that the page is online and registers a listener under a key. It then
 * clears the active network, broadcasts the connectivity change and runs the main looper. Last, it
 * checks both the message pushed on the network channel and a fresh query.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.plugin.UpNetworkPluginRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import standin.flutter.Dart;

/**
 * A Flutter page asks the network plugin whether the phone is online, and its listener hears when
 * the connection drops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpNetworkPluginChannelTest {
    private Application app;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpNetworkPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://network/check").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPageIsToldTheConnectionDropped() {
        // The Robolectric host starts with an active network, so the first check reports isOnline
        // true.
        Dart.Call online = call(dart, "network", "isOnlineForNetwork");
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) online.result()).get("retData")).get("isOnline"));
        // The listener is registered under key home before the drop, so the plugin has someone to
        // push to.
        assertEquals("000000", ((Map<?, ?>) call(dart, "network", "addNetStateEventListenerForNetwork", "key", "home").result()).get("retCode"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network with a CONNECTIVITY_ACTION broadcast stands for the drop. Idling
        // the main looper delivers the broadcast before the pushes are read.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // Earlier messages may be on this channel, so only the last one must be the NetworkChanged
        // event with isOnline=false.
        List<Object> pushed = dart.messages("upflutter_network_channel");
        assertTrue(pushed.toString(), pushed.size() >= 1);
        String last = pushed.get(pushed.size() - 1).toString();
        assertTrue(last, last.contains("NetworkChanged") && last.contains("isOnline=false"));
        // A fresh query must agree with the push and report isOnline false.
        Dart.Call offline = call(dart, "network", "isOnlineForNetwork");
        assertEquals(false, ((Map<?, ?>) ((Map<?, ?>) offline.result()).get("retData")).get("isOnline"));
    }
}
