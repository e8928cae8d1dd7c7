/*
 * Drives Google sign-in and sign-out through the Google plugin on a Robolectric host. setUp starts
 * the app and the user domain against the fake cloud, registers the plugin's actions, opens the
 * index page and wraps its engine for Dart-side calls. The sign-in test finds the sign-in activity
 * the page started for a result and answers it as cancelled, then waits for the reply. The
 * sign-out test only waits for the reply. Both expect the same error code, and tearDown closes the
 * pages.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
 * The home page starts Google sign-in through the Google plugin; the sign-in screen's answer comes
 * back through the page's activity results, here a sign-in that did not complete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpGooglePluginChannelTest {
    @Rule
    public final CloudRule cloud = new CloudRule();
    private UpFlutterMainActivity page;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        FlutterPages.startUserDomain(cloud, app);
        UpGooglePluginRegister.registerAction();
        page = FlutterPages.run(FlutterPages.goToPage(app, "flutter://index.html"), UpFlutterMainActivity.class);
        dart = new Dart(page.getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aSignInThatDidNotCompleteFails() {
        Dart.Call call = FlutterPages.call(dart, "flutterBasecore", "googleSignInForPlugin");

        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        // The sign-in is picked out by request code 101 among the activities the page started for
        // a result. A null ends the loop and fails the check below.
        while (signIn != null && signIn.requestCode != 101) {
            signIn = shadowOf(page).getNextStartedActivityForResult();
        }
        assertNotNull(signIn);
        // The chosen intent must target the sign-in hub activity, and the message shows the actual
        // class if it does not.
        assertTrue(signIn.intent.getComponent().getClassName(), signIn.intent.getComponent().getClassName().contains("SignInHubActivity"));
        // RESULT_CANCELED with no data stands for a sign-in left unfinished. The reply comes
        // asynchronously, hence the wait.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        FlutterPages.waitFor(call::isReplied);

        // An unfinished sign-in reaches the page as a failure with this code, the same code the
        // failing sign-out gives.
        assertEquals("000001", call.errorCode());
    }

    /** Play services do not answer on this host, so the sign-out fails; the page is told so, not of a success. */
    @Test
    public void aSignOutThatFailsIsAnsweredOnceAsAFailure() {
        Dart.Call call = FlutterPages.call(dart, "flutterBasecore", "googleSignOutForPlugin");
        FlutterPages.waitFor(call::isReplied);

        assertEquals("000001", call.errorCode());
    }
}
