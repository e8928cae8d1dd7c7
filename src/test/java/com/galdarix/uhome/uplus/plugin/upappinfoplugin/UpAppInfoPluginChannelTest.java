/*
 * Checks that a settings page can read the app's cache size over the appinfoplugin channel and
 * then empty the cache. The plugin's actions are registered before the page opens. The test writes
 * a known file under the cache directory, reads the size, cleans, and reads the size again. Pages
 * are closed after each test.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.flutter.Dart;

/**
 * The settings page shows the app's cache size and cleans the cache through the app-info plugin's
 * channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpAppInfoPluginChannelTest {
    private Application app;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpAppInfoPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://mine/settings").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPageReadsTheCacheSizeAndCleansTheCache() throws Exception {
        // The file sits in a subfolder, so a final size of zero shows the clean also removed
        // nested content, not only top-level files.
        File images = new File(app.getCacheDir(), "images");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "card.png"))) {
            out.write(new byte[1000]);
        }
        long before = ((Number) retData(call(dart, "appinfoplugin", "getCacheSizeForAppInfo"))).longValue();
        // At least rather than exactly 1000, because other files may already be in the cache
        // directory.
        assertEquals(true, before >= 1000);

        // Called directly so the whole reply map, including retCode, can be checked after waiting
        // for the reply.
        Dart.Call clean = dart.invokeMethod("appinfoplugin", "cleanCacheForAppInfo", FlutterPages.map());
        FlutterPages.waitFor(clean::isReplied);

        assertEquals("000000", ((Map<?, ?>) clean.result()).get("retCode"));
        assertEquals(0L, ((Number) retData(call(dart, "appinfoplugin", "getCacheSizeForAppInfo"))).longValue());
    }

    /**
     * Pulls the retData entry out of a reply map; the call must already have a map result.
     */
    private static Object retData(Dart.Call call) {
        return ((Map<?, ?>) call.result()).get("retData");
    }
}
