/*
 * Calls the "upsystem" channel from an opened page's engine and checks both the answers and their
 * effect on the device. The clipboard test writes through the channel, checks the system
 * ClipboardManager, then reads back through the channel. The vibration test swaps the manager's
 * IProvider for a proxy that throws on any call, then restores the saved provider in finally so
 * later tests get it back. The last test registers the plugin again through
 * UpSystemPlugin.registerWith and expects a call to still answer.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesContainer;
import com.galdarix.uhome.uplus.flutter.plugin.upsystem.UpSystemPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Map;

import standin.flutter.Dart;

/**
 * A Flutter page uses the phone's clipboard through the system plugin's channel, on the activity
 * that hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpSystemPluginChannelTest {
    private Application app;
    private Dart dart;
    /**
     * Kept so the registrar test can hand this page's Dart executor to registerWith.
     */
    private MultiEnginesContainer page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpSystemPluginRegister.registerAction();
        page = FlutterPages.openPage(app, "flutter://mine/settings");
        dart = new Dart(page.getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPageWritesAndReadsTheClipboard() {
        assertEquals("000000", ((Map<?, ?>) call(dart, "upsystem", "setClipboardForAction", "value", "code-42").result()).get("retCode"));
        // Reads the system clipboard directly, so the check covers the device and not only the
        // plugin's answer.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getText().toString());

        Dart.Call get = call(dart, "upsystem", "getClipboardForAction");

        assertEquals("code-42", ((Map<?, ?>) ((Map<?, ?>) get.result()).get("retData")).get("value"));
    }

    @Test
    public void anUnknownAppToCheckIsAFlutterParameterError() {
        Dart.Call call = call(dart, "upsystem", "checkAppInstallForSystem", "appName", "someApp");

        assertEquals("900003", call.errorCode());
    }

    @Test
    public void aPageHearsBackWhenTheVibrationFails() {
        // Initialises the manager before saving its provider, which the finally block puts back.
        UpSystemPluginManager.getInstance().init();
        IProvider provider = UpSystemPluginManager.getInstance().getiProvider();
        // Every method of this IProvider proxy throws, so whatever provider method the vibration
        // action reaches fails; the page is expected to get error 000001.
        UpSystemPluginManager.getInstance().setiProvider((IProvider) Proxy.newProxyInstance(IProvider.class.getClassLoader(),
                new Class<?>[]{IProvider.class}, (proxy, method, args) -> {
                    throw new IllegalStateException("no vibrator");
                }));
        try {
            assertEquals("000001", call(dart, "upsystem", "ImpactFeedBackForSystem").errorCode());
        } finally {
            UpSystemPluginManager.getInstance().setiProvider(provider);
        }
    }

    @Test
    public void aPluginRegisteredThroughTheRegistrarAnswersCalls() {
        UpSystemPlugin.registerWith(() -> page.getFlutterEngine().getDartExecutor());

        assertEquals("000000", ((Map<?, ?>) call(dart, "upsystem", "checkFoldDeviceAction").result()).get("retCode"));
    }
}
