/*
 * Runs the kit's cloud and resource inits as the app's start calls them. setUp first puts the
 * Robolectric application into AppContext and gives ClientId a fixed provider. The cloud test
 * reads back the default header values in ApiServer; the resource test reads the manager's
 * settings and the server environment that each kit environment selects. AppContext's two static
 * fields are saved before each test and restored by reflection afterwards, so later tests in the
 * class loader see their earlier values.
 */
package com.galdarix.uhome.uplus.kit.upluskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upbase.util.ClientId;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.uplus.kit.upluskit.upcloud.UPlusKitUpCloudInit;
import com.galdarix.uhome.uplus.kit.upluskit.upcloud.UPlusKitUpCloudParam;
import com.galdarix.uhome.uplus.kit.upluskit.upresource.UPlusKitResourceInit;
import com.galdarix.uhome.uplus.kit.upluskit.upresource.UPlusKitResourceParam;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.config.UpResourceConfig;
import com.galdarix.uhome.uplus.resource.config.UpResourceServerEnv;
import com.galdarix.uhome.uplus.resource.delegate.tracker.UpResourceTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The kit's module inits as the app's start calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UPlusKitInitTest {

    /**
     * Values the static AppContext fields had before this test, kept for tearDown to put back.
     */
    private Object savedContext;
    private Object savedApplication;

    @Before
    public void setUp() throws Exception {
        // Read before initContext and initApplication overwrite them.
        savedContext = appContextField("sContext").get(null);
        savedApplication = appContextField("sApplication").get(null);
        // what the app's start sets before the kit runs
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initContext(app);
        AppContext.initApplication(app);
        // The tests expect this id back, both as the uuid header and as the resource manager's
        // client id.
        ClientId.getInstance().setProvider(context -> "client-of-test");
    }

    /** The app context is one per class loader: the tests after this one see it as it was. */
    @After
    public void tearDown() throws Exception {
        appContextField("sContext").set(null, savedContext);
        appContextField("sApplication").set(null, savedApplication);
    }

    private static Field appContextField(String name) throws NoSuchFieldException {
        // Finds a field declared by AppContext itself; if no field has that name,
        // NoSuchFieldException fails the test. Callers pass null as the receiver, which works only
        // because the fields are static.
        Field field = AppContext.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void upCloudInitGivesEveryServerTheAppsHeaderValues() {
        Application app = RuntimeEnvironment.getApplication();
        UPlusKitUpCloudParam param = new UPlusKitUpCloudParam();
        param.setServiceMode("mode-a");
        param.setUserCenterAccessToken("uc-token");

        // The param's service mode and access token are expected to come back as the serviceModel
        // and accessToken headers.
        new UPlusKitUpCloudInit().init(app, UPlusKitEnvironment.SC, param);

        // The expected id and key are read from the application through AppUtils, the same way
        // init gets them, rather than written as constants.
        assertEquals(AppUtils.getAppId(app), ApiServer.getDefaultConfig("appId"));
        assertEquals(AppUtils.getAppKey(app), ApiServer.getDefaultConfig("appKey"));
        assertEquals("5.3.0", ApiServer.getDefaultConfig("appVersion"));
        assertEquals("client-of-test", ApiServer.getDefaultConfig("uuid"));
        assertEquals("mode-a", ApiServer.getDefaultConfig("serviceModel"));
        assertEquals("application/json;charset=UTF-8", ApiServer.getDefaultConfig("contentType"));
        assertEquals("uc-token", ApiServer.getDefaultConfig("accessToken"));
    }

    @Test
    public void resourceInitConfiguresTheManagerAndTheServerOfTheEnvironment() {
        Application app = RuntimeEnvironment.getApplication();
        UPlusKitResourceParam param = new UPlusKitResourceParam();
        param.setEnv(UpResourceEnv.SE_ASIA);
        param.setInterval(3600);
        // A tracker that does nothing; only its identity is checked, with assertSame.
        UpResourceTracker tracker = reportInfo -> {
        };
        param.setTracker(tracker);

        new UPlusKitResourceInit().init(app, UPlusKitEnvironment.YS, param);

        UpResourceManager manager = UpResourceInjection.provideManager();
        assertEquals("5.3.0", manager.getSettings().getAppVersion());
        assertEquals("client-of-test", manager.getSettings().getClientId());
        assertSame(tracker, manager.getResourceTracker());
        // YS selects the test server.
        assertEquals(UpResourceServerEnv.UpRequestEnvTest, UpResourceConfig.getInstance().getServerEnv());

        // Running init again with SC switches the shared config to production, so the server
        // environment follows the latest call.
        new UPlusKitResourceInit().init(app, UPlusKitEnvironment.SC, param);
        assertEquals(UpResourceServerEnv.UpRequestEnvProduction, UpResourceConfig.getInstance().getServerEnv());
    }
}
