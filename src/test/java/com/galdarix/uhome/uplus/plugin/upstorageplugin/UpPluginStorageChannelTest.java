/*
 * Calls the "storage" channel on the engine that FlutterPages.engine returns, not on an opened
 * page's engine. Pushed events are read from the messages recorded for upflutter_storage_channel.
 * Names are slash-separated paths such as page/lang, and a folder name such as count lists the
 * values stored under it. No page is opened, so there is no tearDown.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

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
 * A Flutter page stores values through the storage plugin's channel, reads them back, lists a
 * folder, and hears of changes of temporary values on the plugin's message channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpPluginStorageChannelTest {
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpPluginStorageRegister.registerAction();
        dart = FlutterPages.engine(app);
    }

    @Test
    public void aPageStoresValuesAndReadsThemBack() {
        Dart.Call put = call(dart, "storage", "putStringValueForStorage", "storageName", "page/lang", "storageValue", "th");
        assertEquals(true, ((Map<?, ?>) put.result()).get("retData"));

        // The get also sends "en" as a default; page/lang was stored as "th", so the stored value
        // comes back instead.
        Dart.Call get = call(dart, "storage", "getStringValueForStorage", "storageName", "page/lang", "storageValue", "en");
        assertEquals("000000", ((Map<?, ?>) get.result()).get("retCode"));
        assertEquals("th", ((Map<?, ?>) get.result()).get("retData"));
        // page/none was never put, so the default "en" is returned as retData.
        Dart.Call missing = call(dart, "storage", "getStringValueForStorage", "storageName", "page/none", "storageValue", "en");
        assertEquals("en", ((Map<?, ?>) missing.result()).get("retData"));
    }

    @Test
    public void subNodesComeInTheOrderAsked() {
        call(dart, "storage", "putIntegerValueForStorage", "storageName", "count/a", "storageValue", 2);
        call(dart, "storage", "putIntegerValueForStorage", "storageName", "count/b", "storageValue", 5);

        // With orderedType "1" the test expects count/b (5) before count/a (2). Names and values
        // both descend in that order, so either could be the sort key.
        Dart.Call desc = call(dart, "storage", "getIntegerSubNodesForStorage", "storageName", "count", "orderedType", "1");

        List<?> nodes = (List<?>) ((Map<?, ?>) desc.result()).get("retData");
        assertEquals(2, nodes.size());
        assertEquals("count/b", ((Map<?, ?>) nodes.get(0)).get("name"));
        assertEquals(5, ((Map<?, ?>) nodes.get(0)).get("value"));
        assertEquals("count/a", ((Map<?, ?>) nodes.get(1)).get("name"));
    }

    @Test
    public void aBadArgumentIsAFlutterParameterError() {
        // No storageValue is sent, and the put is expected to fail with 900003.
        Dart.Call put = call(dart, "storage", "putStringValueForStorage", "storageName", "page/lang");

        assertEquals("900003", put.errorCode());
        // orderedType "2" is refused with the same code, while the "1" in the ordering test is
        // accepted.
        Dart.Call order = call(dart, "storage", "getIntegerSubNodesForStorage", "storageName", "count", "orderedType", "2");
        assertEquals("900003", order.errorCode());
    }

    @Test
    public void aDataListenerTellsThePageOfAChangedTemporaryValue() {
        call(dart, "storage", "addDataListenerForStorage", "key", "page/lang", "eventName", "langChanged");

        call(dart, "storage", "setTemporaryStorageForStorage", "key", "page/lang", "value", "th");
        // Runs the main looper's queued tasks, so anything posted there for the listener has run
        // before the messages are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Object> pushed = dart.messages("upflutter_storage_channel");
        // Allows more than one push and checks only the newest; on failure, the message is the
        // pushed list's text.
        assertTrue(pushed.toString(), pushed.size() >= 1);
        Map<?, ?> event = (Map<?, ?>) pushed.get(pushed.size() - 1);
        assertEquals("langChanged", event.get("eventName"));
        assertEquals("page/lang", ((Map<?, ?>) event.get("eventData")).get("name"));
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // An action with no handler is expected back as not implemented, not as an error code.
        assertTrue(call(dart, "storage", "noSuchMethodForStorage").isNotImplemented());
    }
}
