/*
 * A user is signed in, and then the Google account-linking round trip is driven through its two
 * activities. setUp initializes the common storage and UpCloud. It sets the client's request
 * defaults and registers the same app with the cloud rule. It resets and reinitializes the
 * user-domain injection, then waits until the domain has a listener. The test logs in and waits
 * for ON_REFRESH_COMPLETED. It starts the entrance with a CLIENT_ID, builds the AuthActivity the
 * entrance asked for, and clicks agree. It then hands that result back to the entrance, which must
 * finish with RESULT_OK and an AUTHORIZATION_CODE built from the user's id. tearDown logs out
 * whenever the user is still signed in, so the next test starts signed out.
 */
package com.galdarix.uhome.seasia.google.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galdarix.uhome.seasia.R;
import com.galdarix.uhome.seasia.google.authorize.AuthActivity;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Google account linking: the Google app opens the entrance with its CLIENT_ID, the signed-in user
 * agrees on the authorize screen, and the code the app server gives goes back to Google.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthEntranceActivityTest {

    /**
     * The same pair goes into ApiServer's defaults and into the cloud state's registered apps.
     */
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";

    @Rule
    public final CloudRule cloud = new CloudRule();

    private UpUserDomain domain;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the app's start does before any screen: the Rust core and the common storage
        System.loadLibrary("rust_uplus");
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        // A second initialize in the same class loader throws IllegalStateException; it is caught,
        // so later tests keep the first UpCloud.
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
        // Reads the static INSTANCE of the nested $Singleton class, hence get(null), and sets its
        // initialized AtomicBoolean to false before initialize below, so every test starts from an
        // injection marked uninitialized.
        Field instance = Class.forName(UpUserDomainInjection.class.getName() + "$Singleton").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field initialized = UpUserDomainInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(instance.get(null))).set(false);
        UpUserDomainInjection.initialize(app, UpUserDomainEnv.SE_ASIA, false);
        domain = UpUserDomainInjection.provideUserDomain();
        // setUp returns only once initialization has registered at least one listener on the
        // domain.
        waitFor(() -> !domain.cloneUserDomainListeners().isEmpty());
    }

    @After
    public void tearDown() {
        // Logs out only when not LOGGED_OUT, and waits for the logout callback so no request is
        // still running when the next test starts.
        if (domain.getLoginState() != UpUserLoginState.LOGGED_OUT) {
            AtomicReference<UpBaseResult<String>> logout = new AtomicReference<>();
            domain.logOut(logout::set);
            waitFor(() -> logout.get() != null);
        }
    }

    @Test
    public void aSignedInUserWhoAgreesGivesGoogleTheServersCode() {
        // ada.userId is kept for the expected code: for a userId of u1 the entrance must return
        // "code-u1-google".
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        List<String> events = new ArrayList<>();
        domain.registerListener((what, d) -> events.add(what));
        AtomicReference<UpBaseResult<AuthData>> login = new AtomicReference<>();
        // The login result is kept but not checked; readiness is judged by the refresh event
        // instead.
        domain.logIn("ada@example.com", "secret", login::set);
        waitFor(() -> events.contains(UpUserDomainListener.ON_REFRESH_COMPLETED));

        Intent fromGoogle = new Intent(RuntimeEnvironment.getApplication(), AuthEntranceActivity.class)
                .putExtra("CLIENT_ID", "google-home");
        ActivityController<AuthEntranceActivity> entrance =
                Robolectric.buildActivity(AuthEntranceActivity.class, fromGoogle).setup();
        // Returns null if the entrance started nothing for a result, which assertNotNull then
        // reports.
        ShadowActivity.IntentForResult opened = shadowOf(entrance.get()).getNextStartedActivityForResult();
        assertNotNull(opened);
        assertEquals(AuthActivity.class.getName(), opened.intent.getComponent().getClassName());

        // Robolectric does not launch started activities itself, so the authorize screen is built
        // from the very intent the entrance sent.
        AuthActivity authorize = Robolectric.buildActivity(AuthActivity.class, opened.intent).setup().get();
        authorize.findViewById(R.id.seasia_google_agree).performClick();
        // The agree click may finish the activity only after posted work has run, so waitFor keeps
        // idling the main looper until finish() has been called.
        waitFor(authorize::isFinishing);
        ShadowActivity shadowAuthorize = shadowOf(authorize);
        assertEquals(Activity.RESULT_OK, shadowAuthorize.getResultCode());

        // Delivers the authorize screen's code and data to the entrance's onActivityResult,
        // matched through the intent it started.
        shadowOf(entrance.get()).receiveResult(opened.intent, shadowAuthorize.getResultCode(),
                shadowAuthorize.getResultIntent());
        assertTrue(entrance.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entrance.get()).getResultCode());
        assertEquals("code-" + ada.userId + "-google",
                shadowOf(entrance.get()).getResultIntent().getStringExtra("AUTHORIZATION_CODE"));
    }

    /**
     * Throws AssertionError after 10 s; if interrupted, it restores the interrupt flag and returns
     * without checking the condition again.
     */
    private static void waitFor(BooleanSupplier condition) {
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
