package com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterBasePluginDummy;
import com.galdarix.uhome.uplus.flutter.plugin.storage.StoragePlugin;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.flutter.Dart;

/**
 * A flutter:// URL opened through the VDN router starts a multi-engine container whose engine runs
 * the page with its query as Dart arguments and the app's plugins registered; the page closes itself
 * and claims the back key through the container's channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiEnginesContainerTest {
    /**
     * Set in setUp, because RuntimeEnvironment gives a new Application for each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage has to be initialized before a page opens, because the engine registers the
        // storage plugin along with the app's other plugins.
        FlutterPages.startApp(app);
    }

    private MultiEnginesContainer open(String url) {
        return FlutterPages.openPage(app, url);
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aFlutterUrlOpensAContainerRunningThePageWithThePlugins() {
        // The query part of the URL is expected to reach Dart as arguments and not as part of the
        // page URL.
        MultiEnginesContainer page = open("flutter://device/detail?deviceId=d1");

        assertEquals(MultiEnginesContainer.class, page.getClass());
        FlutterEngine engine = page.getFlutterEngine();
        // The arguments begin with the URL without its query, followed by key/value pairs, so
        // "deviceId" is followed by "d1".
        List<String> args = engine.getDartExecutor().getDartEntrypointArgs();
        assertEquals("flutter://device/detail", args.get(0));
        assertEquals("d1", args.get(args.indexOf("deviceId") + 1));
        // theme_mode is not in the URL, so the container adds it, and the expected value is
        // "light".
        assertEquals("light", args.get(args.indexOf("theme_mode") + 1));
        assertTrue(engine.getPlugins().has(StoragePlugin.class));
        assertTrue(engine.getPlugins().has(FlutterBasePluginDummy.class));

        // The assertions follow without idling the looper, so the close handler answers within
        // invokeMethod and finishes the activity there.
        Dart.Call close = new Dart(engine).invokeMethod("multiple-flutters", "close", null);
        assertTrue(close.isSuccess());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aTranslucentPageGetsTheTranslucentContainer() {
        // The test expects the upper-case "TRUE" to select the translucent container.
        MultiEnginesContainer page = open("flutter://family/sheet?isTranslucent=TRUE");

        // run() builds the exact class the started intent names, which lets the class of the page
        // tell the two containers apart.
        assertEquals(MultiEnginesTranslucentContainer.class, page.getClass());
    }

    @Test
    public void goToPageWithoutAUrlIsAParameterError() {
        MultiEnginesContainer page = open("flutter://device/detail");

        // map("params", null) gives a map whose params entry is null, so the page URL is missing.
        Dart.Call call = new Dart(page.getFlutterEngine()).invokeMethod("multiple-flutters", "goToPage", FlutterPages.map("params", null));

        // The expected code is the container's parameter error code.
        assertEquals("000001", call.errorCode());
    }

    @Test
    public void claimingTheBackKeyIsAnswered() {
        MultiEnginesContainer page = open("flutter://device/detail");

        // Only the reply is checked here; the next test shows what the claim does to a back press.
        Dart.Call call = new Dart(page.getFlutterEngine()).invokeMethod("com.galdarix.uhome.uplus.back.methodChannelName", "disallowSystemBack", null);

        assertTrue(call.isSuccess());
    }

    @Test
    public void aPageThatDisallowsBackHearsTheKeyInsteadOfClosing() {
        MultiEnginesContainer page = open("flutter://device/detail");
        Dart dart = new Dart(page.getFlutterEngine());
        // The listener is set up before back is claimed, so the event sent on the press is
        // recorded.
        dart.listen("com.galdarix.uhome.uplus.back.eventChannelName", null);
        dart.invokeMethod("com.galdarix.uhome.uplus.back.methodChannelName", "disallowSystemBack", null);

        // While back is disallowed, the press sends an event to the page instead of finishing, and
        // the idle delivers that event.
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(page.isFinishing());
        assertEquals("intercept success", dart.events("com.galdarix.uhome.uplus.back.eventChannelName").get(0));

        // Once back is allowed again, the press finishes the activity directly, so no idle is
        // needed before the check.
        dart.invokeMethod("com.galdarix.uhome.uplus.back.methodChannelName", "allowSystemBack", null);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
