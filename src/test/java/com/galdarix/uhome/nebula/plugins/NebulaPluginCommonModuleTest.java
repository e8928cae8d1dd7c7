/*
 * Runs an H5 page in HainerActivity with the plugin registry behind it and calls registry actions
 * as the page's script would. call() fetches the WebView's JavaScript interface and posts a JSON
 * request naming the action. It then waits until the container evaluates script carrying the same
 * messageId and parses the JSON literal out of that script. The first test stores a value and
 * reads it back. The second registers an action, removes it once the page is up, and checks the
 * answer for the missing action.
 */
package com.galdarix.uhome.nebula.plugins;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection;
import com.galdarix.uhome.uplus.lite.hainer.R;
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity;
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageRegister;
import com.galdarix.uhome.uplus.seasia.nebula.CompatPluginImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * An H5 page calls the plugin registry's actions through the container: the request reaches the
 * registry's action by its name and the action's answer comes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NebulaPluginCommonModuleTest {

    @Test
    public void aPageReachesTheRegistrysStorageActions() throws Exception {
        FlutterPages.startApp(RuntimeEnvironment.getApplication());
        // The storage actions are registered before the page is built, so the container can find
        // them by name.
        UpPluginStorageRegister.registerAction();
        // The container builds its plugins through CompatPluginImpl, with the network check on
        // container creation turned off.
        HainerInjection.Companion.getInstance().setCreator(CompatPluginImpl::new);
        HainerInjection.Companion.getInstance().setCheckNetworkWhenContainerCreate(false);
        // The h5LoadUrl extra names the page. setup() runs the activity's full start so its layout
        // holds the BridgeWebView.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), HainerActivity.class)
                .putExtra("h5LoadUrl", "https://home.example/settings.html");
        BridgeWebView webView = Robolectric.buildActivity(HainerActivity.class, page).setup().get().findViewById(R.id.webview);

        // Ids "1" and "2" differ so each wait matches only its own answer. The get returns the
        // stored "th", not the "en" its request carries.
        JSONObject put = call(webView, "1", "putStringValueForStorage", "{\"storageName\":\"page/lang\",\"storageValue\":\"th\"}");
        // The action's answer is a JSON string inside the data field, so it is parsed a second
        // time.
        assertEquals("000000", JSON.parseObject(put.getString("data")).getString("retCode"));
        JSONObject get = call(webView, "2", "getStringValueForStorage", "{\"storageName\":\"page/lang\",\"storageValue\":\"en\"}");
        assertEquals("th", JSON.parseObject(get.getString("data")).getString("retData"));
    }

    @Test
    public void aPageCallingAnActionGoneFromTheRegistryIsAnswered() throws Exception {
        FlutterPages.startApp(RuntimeEnvironment.getApplication());
        // The action is registered against a class name before the page exists and removed only
        // after the activity is built, so the page calls an action that was present when it
        // started.
        PluginActionManager.getInstance().appendActionClassString("retiredAction", "app.RetiredAction");
        HainerInjection.Companion.getInstance().setCreator(CompatPluginImpl::new);
        HainerInjection.Companion.getInstance().setCheckNetworkWhenContainerCreate(false);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), HainerActivity.class)
                .putExtra("h5LoadUrl", "https://home.example/settings.html");
        BridgeWebView webView = Robolectric.buildActivity(HainerActivity.class, page).setup().get().findViewById(R.id.webview);
        PluginActionManager.getInstance().removeAction("retiredAction");

        JSONObject answer = call(webView, "3", "retiredAction", "{}");
        // retCode "900000" is what the page receives for an action no longer in the registry.
        assertEquals("900000", JSON.parseObject(answer.getString("data")).getString("retCode"));
    }

    /** Posts a request as the page's script does and waits for what the container sends back. */
    private static JSONObject call(BridgeWebView webView, String id, String action, String data) throws Exception {
        // Robolectric's shadow keeps the objects added with addJavascriptInterface, so the test
        // can fetch the one under BridgeWebView.JS_INTERFACE. It is only known as Object here, so
        // postMessage is found and called by reflection.
        Object bridge = shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        // data is the action's own JSON as a string, not a nested object, as in the page's
        // request.
        JSONObject request = new JSONObject();
        request.put("messageId", id);
        request.put("requestName", action);
        request.put("data", data);
        postMessage.invoke(bridge, request.toJSONString());
        // Waits until the last evaluated script holds a JSON literal starting with this messageId,
        // so an earlier answer left in the WebView doesn't satisfy the wait.
        waitFor(() -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.contains("('{\"messageId\":\"" + id + "\"");
        });
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Takes the text between the first "('" and the last "')", the single-quoted argument of
        // the evaluated call, and turns doubled backslashes back into single ones. For example,
        // x('{"messageId":"1"}') yields {"messageId":"1"}.
        String literal = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        return JSON.parseObject(literal.replace("\\\\", "\\"));
    }
}
