/*
 * Fetches a cloud file through the HTTP plugin's channel and checks the cached fallback. setUp
 * starts the app, registers the plugin, opens a page, and stores a JSON resource in the fake
 * cloud, keeping its URL. request sends that URL with a method name, waits for the reply, lets the
 * main looper run and requires success. The cache test fetches once to fill the cache, clears the
 * cloud, and fetches again.
 */
package com.galdarix.uhome.uplus.plugin.uphttp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.cloud.CloudRule;
import standin.flutter.Dart;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Flutter page fetches a file of the cloud through the HTTP plugin, and gets the cached copy
 * once the server no longer has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpHttpPluginChannelTest {
    @Rule
    public final CloudRule cloud = new CloudRule();
    private Dart dart;
    private String url;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpHttpPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://mine/help").getFlutterEngine());
        // Stores faq.json under config/help version 1.0 and keeps the URL every request sends. The
        // JSON holds a questions array.
        url = cloud.state().addResource("config", "help", "1.0", "faq.json",
                "{\"questions\":[\"q1\",\"q2\"]}".getBytes(StandardCharsets.UTF_8)).url();
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    private Map<?, ?> request(String method) {
        Dart.Call call = dart.invokeMethod("flutterBasecore", method, FlutterPages.map("url", url));
        FlutterPages.waitFor(call::isReplied);
        // Idling the main looper runs work the plugin posted there before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The call's toString is the assertion message, so a failure shows the whole reply.
        assertEquals(call.toString(), true, call.isSuccess());
        return (Map<?, ?>) call.result();
    }

    @Test
    public void aPageGetsAFileOfTheCloud() {
        Map<?, ?> retData = (Map<?, ?>) request("getForHTTP").get("retData");

        assertEquals(200, retData.get("status"));
        // questions decodes to a list whose toString is [q1, q2].
        assertEquals("[q1, q2]", ((Map<?, ?>) retData.get("data")).get("questions").toString());
    }

    @Test
    public void aCachedGetAnswersFromTheCacheWhenTheServerFails() {
        // This first cached get succeeds while the server still has the file. Clearing the cloud
        // state afterwards makes the server fail.
        assertEquals("000000", request("getCacheForHTTP").get("retCode"));
        cloud.state().clear();

        Map<?, ?> answer = request("getCacheForHTTP");

        assertEquals("000000", answer.get("retCode"));
        Map<?, ?> retData = (Map<?, ?>) answer.get("retData");
        // The second answer carries dataStatus 5 and the same content, which can only come from
        // what the first call cached.
        assertEquals(5, retData.get("dataStatus"));
        assertEquals("[q1, q2]", ((Map<?, ?>) retData.get("data")).get("questions").toString());
    }
}
