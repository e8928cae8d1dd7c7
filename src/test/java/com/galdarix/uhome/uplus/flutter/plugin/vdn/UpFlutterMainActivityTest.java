/*
 * Each test starts storage and the shared user domain over the CloudRule cloud, asks the VDN
 * router for the main URL through FlutterPages.goToPage, and runs the started intent with
 * FlutterPages.run. That helper falls back to UpFlutterMainActivity when the configured class is
 * not in the build. The first test logs in before opening the page, so the engine's arguments
 * carry the login state and the family. tearDown first destroys the pages, then logs out through
 * FlutterPages.logOut, because the domain lasts for the whole run.
 */
package com.galdarix.uhome.uplus.flutter.plugin.vdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.family.FamilyPlugin;
import com.galdarix.uhome.uplus.flutter.plugin.user.UserPlugin;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;

import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;
import standin.flutter.Dart;

/**
 * The main page's URL, asked of the VDN router, opens the main container (the "MainPage" config's
 * class) on top of the app and tells Flutter which tab to show; the container's engine starts with
 * the user's state and the app's plugins, and a Dart page can claim the back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpFlutterMainActivityTest {
    /**
     * Accounts and families added to the rule's cloud state are what the domain logs in to.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    private Application app;
    private UpUserDomain domain;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        // The domain is kept for tearDown's logout.
        domain = FlutterPages.startUserDomain(cloud, app);
    }

    @After
    public void tearDown() {
        // Pages go first, so the router's page stack is empty for the next test, and then the
        // shared domain is returned to logged out.
        FlutterPages.closePages();
        FlutterPages.logOut(domain);
    }

    @Test
    public void theMainUrlOpensTheMainPageOnItsTabWithTheUsersStateAndThePlugins() throws Exception {
        // A new cloud account comes with a family, and the first of its families is the id the
        // engine's arguments should carry.
        CloudState.User account = cloud.state().addUser("ada@example.com", "secret");
        // logIn returns only after the user, families and devices are refreshed, so the page sees
        // the family when it opens.
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        List<String> tabMessages = new ArrayList<>();
        // The receiver is registered before the page is asked for, so the tab message sent during
        // goToPage is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tabMessages.add(intent.getStringExtra("messageData"));
            }
        }, new IntentFilter("flutter_package_main_jump_tabbar"));

        Intent started = FlutterPages.goToPage(app, "flutter://index.html?from=push");
        // The tab message is a local broadcast that is delivered on the main looper, so it arrives
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        // The router starts whatever class the FlutterBoost config names as its main page.
        assertEquals(FlutterBoostInit.getData().getCustomMainPageName(), started.getComponent().getClassName());
        // Only these two flags are masked out and compared, so any other flags on the intent do
        // not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        JSONObject tab = new JSONObject(tabMessages.get(0));
        // The tab index is sent as the string "0", and "from" is copied over from the URL's query.
        assertEquals("0", tab.getString("flutter_package_main_jump_tabbar_index"));
        assertEquals("push", tab.getString("from"));

        // run() uses the class the intent names, or UpFlutterMainActivity when that class is not
        // in the build.
        UpFlutterMainActivity page = FlutterPages.run(started, UpFlutterMainActivity.class);
        FlutterEngine engine = page.getFlutterEngine();
        List<String> args = engine.getDartExecutor().getDartEntrypointArgs();
        assertEquals("flutter://index.html", args.get(0));
        // The value is "true" because the account was logged in before the page opened.
        assertEquals("true", args.get(args.indexOf("is_logined") + 1));
        assertEquals(account.families.get(0).familyId, args.get(args.indexOf("familyId") + 1));
        assertTrue(engine.getPlugins().has(UserPlugin.class));
        assertTrue(engine.getPlugins().has(FamilyPlugin.class));
    }

    @Test
    public void aPageThatInterceptsBackIsAskedInsteadOfClosing() {
        // This test does not log in, and the page opens for a logged-out user.
        UpFlutterMainActivity page = FlutterPages.run(FlutterPages.goToPage(app, "flutter://index.html"), UpFlutterMainActivity.class);
        Dart dart = new Dart(page.getFlutterEngine());
        // The page claims the back key under the page name "scene", and the app's reply is read
        // after the press.
        Dart.Call intercept = dart.send("BasicMessageChannel.onBackPressed",
                FlutterPages.map("action", "interceptSystemBack", "pageName", "scene"));
        dart.replyTo("BasicMessageChannel.onBackPressed", "intercepted");

        // The assertions follow without an idle, so the press, the message to the page and the
        // reply all happen within this call.
        page.onBackPressed();

        assertEquals("intercept success", intercept.result());
        assertFalse(page.isFinishing());
        // The app's back message names the page by the pageName it gave when it claimed the key.
        assertEquals("scene", ((java.util.Map<?, ?>) dart.messages("BasicMessageChannel.onBackPressed").get(0)).get("pageName"));
    }
}
