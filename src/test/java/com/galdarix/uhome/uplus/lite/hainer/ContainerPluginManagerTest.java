package com.galdarix.uhome.uplus.lite.hainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView;
import com.galdarix.uhome.uplus.seasia.nebula.CompatPluginImpl;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * A page's script calls a container plugin through the web view's bridge: the request reaches
 * the H5 module that answers its action, and the answer comes back to the page with the
 * request's id; an action no plugin answers is answered "notImplemented".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContainerPluginManagerTest {

    @Test
    public void aPagesCallReachesItsPluginAndTheAnswerComesBack() throws Exception {
        // as the app's start does before any page: the registry's H5 module lists the registry's names
        UpStorageInjection.INSTANCE.initialize(RuntimeEnvironment.getApplication(), "_UPLUS_APP_COMMON_STORAGE_", false);
        HainerInjection.Companion.getInstance().setCreator(CompatPluginImpl::new);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("washer-01");
        BridgeWebView webView = new BridgeWebView(activity);

        JSONObject answer = call(webView, "7", "getClipboard");
        assertEquals("7", answer.getString("messageId"));
        assertEquals("washer-01", JSON.parseObject(answer.getString("data")).getJSONObject("retData").getString("value"));

        answer = call(webView, "8", "openSesame");
        assertEquals("openSesame notImplemented", JSON.parseObject(answer.getString("data")).getString("retInfo"));
    }

    /** Posts a request as the page's script does and reads what the container sent back. */
    private static JSONObject call(BridgeWebView webView, String id, String action) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, "{\"messageId\":\"" + id + "\",\"requestName\":\"" + action + "\",\"data\":\"{}\"}");
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String literal = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        return JSON.parseObject(literal.replace("\\\\", "\\"));
    }
}
