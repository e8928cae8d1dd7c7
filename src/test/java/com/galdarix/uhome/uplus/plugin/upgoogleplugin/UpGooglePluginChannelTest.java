package com.galdarix.uhome.uplus.plugin.upgoogleplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.UpFlutterMainActivity;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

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
        // as the app's start does: a call without an activity binding goes to the current activity
        app.registerActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
        page = FlutterPages.run(FlutterPages.goToPage(app, "flutter://index.html"), UpFlutterMainActivity.class);
        dart = new Dart(page.getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
    }

    @Test
    public void aSignInThatDidNotCompleteFails() {
        Dart.Call call = FlutterPages.call(dart, "flutterBasecore", "googleSignInForPlugin");

        // the action may reach the page after the call returns: wait for the sign-in screen it starts
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        FlutterPages.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
            while (next != null && next.requestCode != 101) {
                next = shadowOf(page).getNextStartedActivityForResult();
            }
            started.set(next);
            return next != null;
        });
        ShadowActivity.IntentForResult signIn = started.get();
        assertNotNull(signIn);
        assertTrue(signIn.intent.getComponent().getClassName(), signIn.intent.getComponent().getClassName().contains("SignInHubActivity"));
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        FlutterPages.waitFor(call::isReplied);

        assertEquals("000001", call.errorCode());
    }
}
