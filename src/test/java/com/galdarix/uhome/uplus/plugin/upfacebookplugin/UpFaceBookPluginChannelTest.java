/*
 * Drives the Facebook login path on a Robolectric host. setUp boots the app and the user domain
 * against the rule's fake cloud, registers the Facebook plugin's actions, opens the index page and
 * wraps its Flutter engine for Dart-side calls. The test sends the login call, finds the login
 * screen among the activities the page started for a result, answers it as cancelled and waits for
 * the call's reply. tearDown closes the pages.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.UpFlutterMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.CloudRule;
import standin.flutter.Dart;

/**
 * The home page starts Facebook login through the Facebook plugin; the login screen's answer comes
 * back through the page's activity results, here a login the user cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpFaceBookPluginChannelTest {
    @Rule
    public final CloudRule cloud = new CloudRule();
    private UpFlutterMainActivity page;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        FlutterPages.startUserDomain(cloud, app);
        UpFaceBookPluginRegister.registerAction();
        page = FlutterPages.run(FlutterPages.goToPage(app, "flutter://index.html"), UpFlutterMainActivity.class);
        dart = new Dart(page.getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aCancelledLoginFails() {
        Dart.Call call = FlutterPages.call(dart, "flutterBasecore", "facebookForFacebookPlugin");

        // The page may start other activities for a result first, so the loop drains the shadow's
        // queue until it reaches the Facebook login activity. If none was started the loop ends on
        // null and the assertion below fails.
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        while (login != null && !login.intent.getComponent().getClassName().equals("com.facebook.FacebookActivity")) {
            login = shadowOf(page).getNextStartedActivityForResult();
        }
        assertNotNull(login);
        // Handing back RESULT_CANCELED with no data stands for the user backing out. The reply
        // comes later than this, so the test polls until it arrives.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        FlutterPages.waitFor(call::isReplied);

        // The cancelled login must reach the page as a failure that carries this error code.
        assertEquals("110010", call.errorCode());
    }
}
