/*
 * Drives the default user domain against the cloud that CloudRule runs in-process. Each test seeds
 * accounts, families, bindings or QR codes in CloudState, calls the domain asynchronously, then
 * checks both what the domain reports and what the cloud recorded. setUp configures UpCloud and
 * the ApiServer default headers, registers the app with the cloud, initialises the domain, and
 * waits until it has a listener. tearDown logs out through FlutterPages, so the one shared domain
 * starts each test logged out. Results arrive through callbacks into AtomicReferences, which
 * waitFor polls while draining the main looper.
 */
package com.galdarix.uhome.uplus.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.rx.UpAndroidScheduler;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.cache.impl.UpUserDomainCacheImpl;
import com.galdarix.uhome.uplus.foundation.delegate.cache.impl.UpUserDomainCacheDelegate;
import com.galdarix.uhome.uplus.foundation.delegate.time.impl.UpUserDomainTimeDelegate;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.foundation.user.AuthData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * The Java user domain (the default path) over the cloud stand-in: a session from login to
 * logout, with the user, the families and the appliances it refreshes; its token refreshed; a
 * terminal logged in by the QR code it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpUserFoundationTest {

    /**
     * The same id and key are sent as default headers and registered with CloudState in setUp, so
     * the two places must keep matching values.
     */
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";

    /**
     * The rule is an instance field, so JUnit creates it anew for every test method.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Fetched again in each setUp; the injection hands out one domain per class loader.
     */
    private UpUserDomain domain;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first test's call takes effect, so UpCloud keeps the context of the application
        // that test had.
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        // ApiServer keeps these values statically, and UPlusKitInitTest overwrites appId and
        // appKey with its own, so every test sets them again.
        ApiServer.setDefaultConfig("appId", APP_ID);
        ApiServer.setDefaultConfig("appKey", APP_KEY);
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        // what the app's cloud setup gives every server (the header interceptors need each value)
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        // Registers the same app id and key that the headers carry, so requests from the domain
        // come from an app the cloud knows.
        cloud.state().registerApp(APP_ID, APP_KEY);
        UpUserDomainInjection.initialize(app, UpUserDomainEnv.SE_ASIA, false);
        domain = UpUserDomainInjection.provideUserDomain();
        // the token updater registers itself from its own thread
        waitFor(() -> !domain.cloneUserDomainListeners().isEmpty());
    }

    @Test
    public void logInRefreshesUserFamiliesAndDevicesAndLogOutEndsTheSession() {
        CloudState state = cloud.state();
        CloudState.User account = state.addUser("ada@example.com", "secret");
        // A new account comes with at least one family; the appliance is bound to the first one so
        // that the refresh after login has a device to load.
        CloudState.Family home = account.families.get(0);
        state.bind(account, home.familyId, "DEV-0001", "Kitchen fridge", Map.of("typeId", "fridge-type"));
        List<String> actions = new ArrayList<>();
        // Records every action name the domain reports, in order, so the test can wait for the
        // refresh and later see the logout.
        domain.registerListener((what, d) -> actions.add(what));

        AtomicReference<UpBaseResult<AuthData>> login = new AtomicReference<>();
        domain.logIn("ada@example.com", "secret", login::set);
        // A successful login callback is not enough to wait for, because the user, families and
        // devices are filled in later, when ON_REFRESH_COMPLETED is reported.
        waitFor(() -> actions.contains(UpUserDomainListener.ON_REFRESH_COMPLETED));

        assertTrue(login.get().isSuccessful());
        assertEquals(UpUserLoginState.LOGGED_IN, domain.getLoginState());
        User user = domain.getUser();
        assertEquals(account.userId, user.getInfo().getUserId());
        List<Family> families = user.getFamilyList();
        assertEquals(1, families.size());
        assertEquals(home.name, families.get(0).getInfo().getFamilyName());
        assertEquals(home.familyId, user.getCurrentFamily().familyId());
        Device device = user.getDeviceById("DEV-0001");
        assertNotNull(device);
        assertEquals("Kitchen fridge", device.deviceName());
        // CloudState.user maps a token back to its account, so a non-null result proves the cloud
        // still holds the token the domain uses.
        String token = domain.getAuthData().getUHomeToken();
        assertNotNull(state.user(token));

        AtomicReference<UpBaseResult<String>> logout = new AtomicReference<>();
        domain.logOut(logout::set);
        waitFor(() -> logout.get() != null);

        assertTrue(logout.get().isSuccessful());
        assertTrue(actions.contains(UpUserDomainListener.ON_LOG_OUT));
        assertEquals(UpUserLoginState.LOGGED_OUT, domain.getLoginState());
        // After logout the domain has dropped its auth data, and the cloud has revoked the token,
        // so the same lookup now finds no account.
        assertNull(domain.getAuthData());
        assertNull(state.user(token));
    }

    /** The domain is one per class loader: each test ends logged out. */
    @After
    public void tearDown() {
        FlutterPages.logOut(domain);
    }

    @Test
    public void aSessionLoadedFromTheCacheIsToldToAListenerRegisteredAfterIt() {
        cloud.state().addUser("ada@example.com", "secret");
        // The auth data is read right after this call, so the test relies on FlutterPages.logIn
        // having finished the login.
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        // A second cache over the same application's storage; writing the live session's auth data
        // into it prepares what a restarted domain finds.
        UpUserDomainCacheImpl cache = new UpUserDomainCacheImpl(new UpUserDomainCacheDelegate(
                RuntimeEnvironment.getApplication()));
        // the domain, one per class loader, caches in the application of the test that made it
        cache.setAuthData(domain.getAuthData());
        // Only the cache, scheduler and time delegate are given; the other three arguments are
        // null. The cached token is already loaded before any listener exists.
        UpUserFoundation restarted = new UpUserFoundation(cache, null, null, null, new UpAndroidScheduler(),
                new UpUserDomainTimeDelegate());

        List<String> actions = new ArrayList<>();
        restarted.registerListener((what, d) -> actions.add(what));

        // The listener, added after the load, is still told of it: exactly one
        // ON_LOAD_CACHED_TOKEN and nothing else.
        assertEquals(List.of(UpUserDomainListener.ON_LOAD_CACHED_TOKEN), actions);
    }

    @Test
    public void aRefreshedTokenReplacesTheOldOne() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        String old = domain.getAuthData().getUHomeToken();

        assertTrue(call(domain::autoRefreshToken).isSuccessful());

        String renewed = domain.getAuthData().getUHomeToken();
        // The refresh revokes the old token in the cloud and maps the new one to the same account.
        assertNull(cloud.state().user(old));
        assertEquals(ada, cloud.state().user(renewed));
        // the next calls go with the new token
        assertTrue(call(domain.getUser()::refreshFamilyList).isSuccessful());
    }

    @Test
    public void theUserLogsATerminalInByTheQrCodeItShows() {
        CloudState state = cloud.state();
        CloudState.User ada = state.addUser("ada@example.com", "secret");
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        User user = domain.getUser();
        // Two codes are issued so that one can go through a full login and the other can be
        // cancelled, each checked on its own record.
        String shown = state.issueQrCode("QRCODE_LOGIN", null, null, null);
        String other = state.issueQrCode("QRCODE_LOGIN", null, null, null);

        assertTrue(qr(user::confirmQrScan, shown));
        // The cloud's raw status for the code after a scan; the test compares the number as the
        // cloud stores it.
        assertEquals(1, state.qrCode(shown).status);
        assertTrue(qr(user::confirmQrLogin, shown));
        // Confirming gives the code a login token that belongs to the logged-in account.
        assertEquals(ada, state.user(state.qrCode(shown).loginToken));

        assertTrue(qr(user::confirmQrScan, other));
        assertTrue(qr(user::cancelQrLogin, other));
        // After a scan and a cancel the record holds status 3, and a later confirm of that code
        // must fail.
        assertEquals(3, state.qrCode(other).status);
        assertFalse(qr(user::confirmQrLogin, other));
        // a code read at once logs its terminal in
        String direct = state.issueQrCode("QRCODE_LOGIN", null, null, null);
        assertTrue(qr(user::qrLogin, direct));
        assertEquals(ada, state.user(state.qrCode(direct).loginToken));
    }

    /** Whether a step of a QR login succeeds for the code. */
    private static boolean qr(BiConsumer<String, UpBaseCallback<String>> step, String code) {
        // Fixes the code as the step's first argument, turning the two-argument step into the
        // one-callback shape that call takes.
        return call((UpBaseCallback<String> cb) -> step.accept(code, cb)).isSuccessful();
    }

    /** Runs a call and waits for its result. */
    private static <T> UpBaseResult<T> call(Consumer<UpBaseCallback<T>> call) {
        AtomicReference<UpBaseResult<T>> result = new AtomicReference<>();
        // The callback is result::set, so whatever thread answers stores the result. If none comes
        // within waitFor's ten seconds, the test fails with "timed out".
        call.accept(result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aWrongPasswordLeavesTheUserLoggedOut() {
        cloud.state().addUser("bob@example.com", "right");

        AtomicReference<UpBaseResult<AuthData>> login = new AtomicReference<>();
        domain.logIn("bob@example.com", "wrong", login::set);
        waitFor(() -> login.get() != null);

        // A failed login must leave no partial session: the state stays LOGGED_OUT and there is no
        // auth data.
        assertTrue(!login.get().isSuccessful());
        assertEquals(UpUserLoginState.LOGGED_OUT, domain.getLoginState());
        assertNull(domain.getAuthData());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Checks first, so a condition that already holds returns without idling. Otherwise it
        // polls every 10 ms for at most 10 000 ms, and an interrupt fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks due on the main looper; the test runs on that looper's thread, so
            // work posted there would not run while this loop sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
