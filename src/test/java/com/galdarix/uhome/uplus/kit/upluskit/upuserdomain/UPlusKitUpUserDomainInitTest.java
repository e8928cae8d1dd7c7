/*
 * Runs the kit's user-domain init end to end and checks the forced-logout receivers it registers.
 * setUp repeats what the app's start does: native library, AppContext, client id, storage, UpCloud
 * and default headers. It then resets the domain's initialized flag, runs the init and logs a
 * cloud user in. Each test sends a push as a local broadcast, waits for the activity it starts,
 * and checks the screen and that the domain is logged out. tearDown logs out only where the push
 * did not.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upuserdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.util.ClientId;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient.ForceLogoutActivity;
import com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient.UserLogoutActivity;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uppush.model.UpPushMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;

/**
 * The kit's user-domain init: it initialises the user domain and registers the forced-logout
 * receivers, so that a push telling this phone its user was signed out (kicked out by a login
 * elsewhere, or logged out of this device) logs the user out and shows the matching screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UPlusKitUpUserDomainInitTest {

    /**
     * Registered with CloudState and sent as default headers, so both must keep the same values.
     */
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";

    @Rule
    public final CloudRule cloud = new CloudRule();

    private Application app;
    private UpUserDomain domain;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps the first test's application in a static field; each test
        // gets one of its own application, as each start of the app does
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        // Clearing the field lets the next getInstance build a manager for this test's
        // application.
        localBroadcasts.set(null, null);
        // as the app's start does before the kit runs
        System.loadLibrary("rust_uplus");
        AppContext.initContext(app);
        AppContext.initApplication(app);
        ClientId.getInstance().setProvider(context -> "client-of-test");
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        ApiServer.setDefaultConfig("appId", APP_ID);
        ApiServer.setDefaultConfig("appKey", APP_KEY);
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        cloud.state().registerApp(APP_ID, APP_KEY);
        // The injection keeps its instance in a nested Singleton class. Setting its initialized
        // flag back to false means the kit's init below does not find the domain already
        // initialised by an earlier test.
        Field instance = Class.forName(UpUserDomainInjection.class.getName() + "$Singleton").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field initialized = UpUserDomainInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(instance.get(null))).set(false);

        UPlusKitUpUserDomainParam param = new UPlusKitUpUserDomainParam();
        param.setEnv(UpUserDomainEnv.SE_ASIA);
        new UPlusKitUpUserDomainInit().init(app, UPlusKitEnvironment.SC, param);

        domain = UpUserDomainInjection.provideUserDomain();
        // Waits until the domain has at least one listener before logging in.
        waitFor(() -> !domain.cloneUserDomainListeners().isEmpty());
        cloud.state().addUser("ada@example.com", "secret");
        List<String> events = new ArrayList<>();
        domain.registerListener((what, d) -> events.add(what));
        AtomicReference<UpBaseResult<AuthData>> login = new AtomicReference<>();
        domain.logIn("ada@example.com", "secret", login::set);
        // setUp returns only after the refresh completes, so each push arrives during a fully
        // loaded session.
        waitFor(() -> events.contains(UpUserDomainListener.ON_REFRESH_COMPLETED));
    }

    @After
    public void tearDown() {
        // After a passing test the push has already logged out, so logout is sent only when a test
        // ended with the session still open.
        if (domain != null && domain.getLoginState() != UpUserLoginState.LOGGED_OUT) {
            AtomicReference<UpBaseResult<String>> logout = new AtomicReference<>();
            domain.logOut(logout::set);
            waitFor(() -> logout.get() != null);
        }
    }

    private void push(String apiType, String params) throws Exception {
        // With a null params, org.json's put removes the key, so the kicked-out push carries no
        // params at all.
        JSONObject api = new JSONObject().put("apiType", apiType).put("params", params);
        // The receivers read apiType and params under body.extData.api. The whole JSON travels as
        // the MESSAGE extra, and the msgId m1 is read back from the logout screen.
        JSONObject message = new JSONObject().put("msgId", "m1").put("msgName", "logout")
                .put("body", new JSONObject().put("extData", new JSONObject().put("api", api)));
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE").putExtra("MESSAGE", message.toString()));
    }

    private Intent waitForStartedActivity() {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so the one found is kept in
            // started instead of being fetched again.
            started.set(shadowOf(app).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    @Test
    public void aKickedOutPushLogsOutAndShowsTheForcedLogoutScreen() throws Exception {
        push("UPLUS_USER_KICKED_OUT", null);

        Intent started = waitForStartedActivity();
        assertEquals(ForceLogoutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(UpUserLoginState.LOGGED_OUT, domain.getLoginState());
    }

    @Test
    public void aLogoutOfDevicePushLogsOutAndShowsTheMessageInTheLogoutScreen() throws Exception {
        // Here params is itself JSON, passed as a string, carrying the client id of another phone.
        push("UPLUS_USER_LOG_OUT_OF_DEVICE", new JSONObject().put("clientId", "other-phone").toString());

        Intent started = waitForStartedActivity();
        assertEquals(UserLogoutActivity.class.getName(), started.getComponent().getClassName());
        // The screen receives the push as a serialized UpPushMessage, which still carries the
        // msgId m1 given in push.
        UpPushMessage shown = (UpPushMessage) started.getSerializableExtra(UserLogoutActivity.INTENT_MESSAGE);
        assertNotNull(shown);
        assertEquals("m1", shown.getMsgId());
        assertTrue(domain.getLoginState() == UpUserLoginState.LOGGED_OUT);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Unlike the checks in the other files, this idles before testing the deadline and polls
        // every 20 ms. On interrupt it restores the flag and returns without failing, leaving the
        // caller's assertions to decide.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
