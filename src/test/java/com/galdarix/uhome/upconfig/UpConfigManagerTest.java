/*
 * Both tests use the UpConfigManager singleton: init with the application, saveFunctionToggle
 * stores the raw toggle text, loadFunctionToggle reads it back, and the opt methods then look
 * toggles up by name.
 */
package com.galdarix.uhome.upconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpConfigManagerTest {
    private static final String TOGGLES = "{\"Bind\":{\"switchUrl\":true,\"showScanCountryCodes\":\"66,92\"},"
            + "\"FinalizerTimeOut\":[\"samsung\"],\"DeviceReportCacheLevel\":{\"preLoadDevicesCache\":false}}";

    @Test
    public void downloadedTogglesAreReadAndComeBackAfterALoad() {
        UpConfigManager config = UpConfigManager.getInstance();
        config.init(RuntimeEnvironment.getApplication());
        config.saveFunctionToggle(TOGGLES);

        config.loadFunctionToggle();

        // optFunctionToggle returns the toggle's parsed JSON value (a JSONObject for Bind, a
        // JSONArray for FinalizerTimeOut) and null for an absent toggle.
        assertTrue(((JSONObject) config.optFunctionToggle("Bind")).optBoolean("switchUrl"));
        assertEquals("samsung", ((JSONArray) config.optFunctionToggle("FinalizerTimeOut")).optString(0));
        assertFalse(config.optBooleanFunctionToggle("DeviceReportCacheLevel", "preLoadDevicesCache", true));
        // The default true comes back both for a missing key in a present toggle and for a toggle
        // that is absent altogether.
        assertTrue(config.optBooleanFunctionToggle("DeviceReportCacheLevel", "missing", true));
        assertTrue(config.optBooleanFunctionToggle("Scene", "enabled", true));
        assertNull(config.optFunctionToggle("Scene"));
    }

    @Test
    public void aBrokenToggleFileKeepsTheTogglesInUse() {
        UpConfigManager config = UpConfigManager.getInstance();
        config.init(RuntimeEnvironment.getApplication());
        config.saveFunctionToggle(TOGGLES);

        // Non-JSON text is saved over the good toggles; after loading, the toggles saved before
        // must still answer.
        config.saveFunctionToggle("<html>502 Bad Gateway</html>");
        config.loadFunctionToggle();

        assertTrue(((JSONObject) config.optFunctionToggle("Bind")).optBoolean("switchUrl"));
    }
}
