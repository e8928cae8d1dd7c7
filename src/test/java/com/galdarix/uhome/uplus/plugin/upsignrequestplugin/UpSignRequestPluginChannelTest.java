/*
 * Checks that signRequestForSignRequest on the flutterBasecore channel signs a product search so
 * the cloud rule's server answers it. setUp registers app-1 with key-1 and adds model AC-100.
 * search posts a body asking for ac-100 with whatever appKey it is given. With key-1 the model is
 * expected under retData.data.prodInfos; with any other key, an error code is expected instead.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;
import standin.flutter.Dart;

/**
 * A Flutter page searches the product catalogue of the cloud with a request the sign-request
 * plugin signs for the app's key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpSignRequestPluginChannelTest {
    private static final String URL = "https://sea.example/sea/devices/v2/prods/global/search";
    @Rule
    public final CloudRule cloud = new CloudRule();
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpSignRequestPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://bind/search").getFlutterEngine());
        // key-1 is the key the server holds for app-1; the refusal test signs with other-key
        // instead.
        cloud.state().registerApp("app-1", "key-1");
        // The model is stored as AC-100 while the search body asks for ac-100, so the happy test
        // also expects the match to ignore case.
        cloud.state().addModel(new CloudState.Model("P100", "AC-100", "Brand", "B1", "t1", "ac", "Air", "img"));
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    private Dart.Call search(String appKey) {
        Dart.Call call = dart.invokeMethod("flutterBasecore", "signRequestForSignRequest", FlutterPages.map(
                "url", URL, "method", "POST", "signType", "SHA256", "body", "{\"keys\": \"ac-100\"}",
                "headers", FlutterPages.map("appId", "app-1", "appKey", appKey, "Content-Type", "application/json")));
        // Waits until the call is answered, so result and errorCode are read from an actual reply.
        FlutterPages.waitFor(call::isReplied);
        return call;
    }

    @Test
    public void aSignedSearchFindsTheModel() {
        Map<?, ?> response = (Map<?, ?>) ((Map<?, ?>) search("key-1").result()).get("retData");

        List<?> found = (List<?>) ((Map<?, ?>) response.get("data")).get("prodInfos");
        assertEquals("AC-100", ((Map<?, ?>) found.get(0)).get("model"));
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefused() {
        assertEquals("000001", search("other-key").errorCode());
    }
}
