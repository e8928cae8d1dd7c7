package com.galdarix.uhome.uplus.plugin.upvdnplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesContainer;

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
 * A Flutter page opens another page through the VDN plugin's action, with its parameters added to
 * the URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpVdnPluginChannelTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpVdnPluginRegister.registerAction();
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPageOpensTheNextPageWithItsParams() {
        MultiEnginesContainer page = FlutterPages.openPage(app, "flutter://scene/list");

        Dart.Call go = call(new Dart(page.getFlutterEngine()), "flutterBasecore", "goToPageForVDN",
                "url", "flutter://scene/detail", "params", map("sceneId", "s7"));

        assertEquals("000000", ((Map<?, ?>) go.result()).get("retCode"));
        // Robolectric records activities started from the application; the next one should be the
        // page the action opened.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        List<String> args = FlutterPages.run(started, MultiEnginesContainer.class).getFlutterEngine()
                .getDartExecutor().getDartEntrypointArgs();
        assertEquals("flutter://scene/detail", args.get(0));
        assertEquals("s7", args.get(args.indexOf("sceneId") + 1));
    }

    @Test
    public void aPageWithoutAUrlIsRefused() {
        MultiEnginesContainer page = FlutterPages.openPage(app, "flutter://scene/list");

        // params are sent but no url, and the call is expected to fail with 000001.
        Dart.Call go = call(new Dart(page.getFlutterEngine()), "flutterBasecore", "goToPageForVDN", "params", map("sceneId", "s7"));

        assertEquals("000001", go.errorCode());
    }
}
