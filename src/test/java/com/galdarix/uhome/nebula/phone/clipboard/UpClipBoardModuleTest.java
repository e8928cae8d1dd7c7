/*
 * Walks UpClipBoardModule through its H5 event cycle: onInitialize, then onPrepare registering its
 * action names on an H5EventFilter, then handleEvent for each action with an Activity. Every
 * answer the module sends goes through the page lambda into answers, so assertions index the list
 * in call order. The listener part changes the ClipboardManager directly and expects one typed
 * answer per change, and none after the listener is removed.
 */
package com.galdarix.uhome.nebula.phone.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's clipboard calls: set, get, and a listener that reports each change with its kind until
 * the page removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpClipBoardModuleTest {

    /**
     * Index 0 holds setClipboard's answer, 1 holds getClipboard's, and 2 and 3 hold the listener's
     * change reports.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private final H5BridgeContext page = result -> answers.add(result);

    private static JSONObject param(String key, String value) {
        JSONObject param = new JSONObject();
        param.put(key, value);
        return param;
    }

    @Test
    public void aPagesClipboardCallsAreAnswered() {
        // A set-up activity serves as the events' context and gives the system clipboard that the
        // test reads and changes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        UpClipBoardModule module = new UpClipBoardModule();
        module.onInitialize(null);
        H5EventFilter filter = new H5EventFilter();
        module.onPrepare(filter);
        // The filter must hold exactly these four names in this order; a renamed or reordered
        // registration fails here.
        assertEquals(List.of("setClipboard", "getClipboard", "setClipboardListener", "removeClipboardListener"), filter.actions());

        // handleEvent returns true for a handled action. The text lands on the system clipboard
        // and the answer carries retCode "000000".
        assertTrue(module.handleEvent(new H5Event("setClipboard", param("value", "washer-01"), activity), page));
        assertEquals("washer-01", clipboard.getText().toString());
        assertEquals("000000", answers.get(0).getString("retCode"));

        assertTrue(module.handleEvent(new H5Event("getClipboard", new JSONObject(), activity), page));
        assertEquals("washer-01", answers.get(1).getJSONObject("retData").getString("value"));

        assertTrue(module.handleEvent(new H5Event("setClipboardListener", new JSONObject(), activity), page));
        // Each setText is reported without idling any looper. An address with @ comes back typed
        // email, and an https link typed url.
        clipboard.setText("ada@example.com");
        assertEquals("email", answers.get(2).getString("type"));
        clipboard.setText("https://home.example/uplussea/home/index.html");
        assertEquals("url", answers.get(3).getString("type"));
        // Four answers in all means setClipboardListener itself added none, and index 2 is already
        // the first change report.
        assertEquals(4, answers.size());

        assertTrue(module.handleEvent(new H5Event("removeClipboardListener", new JSONObject(), activity), page));
        clipboard.setText("later");
        // The count stays 4: neither removeClipboardListener nor the later change added an answer.
        assertEquals(4, answers.size());

        // An action outside the four registered ones is not handled, and handleEvent returns
        // false.
        assertFalse(module.handleEvent(new H5Event("getAppLanguage", new JSONObject(), activity), page));
    }
}
