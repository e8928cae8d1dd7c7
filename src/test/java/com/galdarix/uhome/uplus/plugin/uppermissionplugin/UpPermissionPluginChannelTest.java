/*
 * Drives the permission plugin's queryPermissionForPlugin action over the "uppermission" channel
 * from the engine of an opened page. Each test registers the plugin's actions, opens a page, then
 * reads the answers through granted. The grant test makes the same query twice around a
 * Robolectric grant of the camera, expecting false first and true after.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.flutter.Dart;

/**
 * A Flutter page asks the permission plugin whether the app holds a permission, in the plugin's
 * names, and learns of a grant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpPermissionPluginChannelTest {
    private Application app;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpPermissionPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://device/camera").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPageQueriesThePermissionItNamesAndSeesItGranted() {
        assertEquals(false, granted(call(dart, "uppermission", "queryPermissionForPlugin", "permissions", Arrays.asList("camera"))));

        // Grants the camera through Robolectric's shadow of the application; this grant is the
        // only change between the two identical queries.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        assertEquals(true, granted(call(dart, "uppermission", "queryPermissionForPlugin", "permissions", Arrays.asList("camera"))));
    }

    @Test
    public void aPermissionTheLibraryDoesNotKnowIsAnIllegalArgument() {
        // teleport is not one of the plugin's permission names, so the test expects an error code
        // rather than a result list.
        Dart.Call call = call(dart, "uppermission", "queryPermissionForPlugin", "permissions", Arrays.asList("teleport"));

        assertEquals("000001", call.errorCode());
    }

    /**
     * Unwraps retData, a list with one map per asked permission, and checks there is exactly one
     * entry and that it is named camera. It then hands back that entry's granted value as an
     * Object, so assertEquals compares it with a Boolean.
     */
    private static Object granted(Dart.Call call) {
        List<?> answer = (List<?>) ((Map<?, ?>) call.result()).get("retData");
        assertEquals(1, answer.size());
        assertEquals("camera", ((Map<?, ?>) answer.get(0)).get("name"));
        return ((Map<?, ?>) answer.get(0)).get("granted");
    }
}
