/*
 * The tests run the Java user domain against the CloudRule cloud. setUp initializes UpCloud once
 * per class loader, sets the default API config, registers the app with the cloud state, and then
 * builds a fresh domain by clearing the injection's initialized flag through reflection. Each test
 * adds accounts to the cloud state and logs in through the domain. It then runs family calls
 * through call(), which waits for the callback while the main looper idles. Finally it checks both
 * the domain's view and the cloud state. Tests that switch users log out in between, and tearDown
 * logs out, so every test starts logged out.
 */
package com.galdarix.uhome.uplus.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FamilyInfoArgs;
import com.galdarix.uhome.uplus.foundation.user.AuthData;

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
import java.util.function.Consumer;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * The family calls of the Java user domain over the cloud stand-in: creating a family, editing it,
 * its information (its administrator, the default family) and its members (invitation, answer, removal).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyCallsTest {

    /**
     * These are the same app id and key that FlutterPages uses, so the config sent and the app
     * registered in the cloud state agree.
     */
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";

    @Rule
    public final CloudRule cloud = new CloudRule();

    private UpUserDomain domain;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A second initialize in the same class loader throws IllegalStateException, and the test
        // carries on with the UpCloud that already exists.
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        // These defaults are set again in every test, before the domain is built.
        ApiServer.setDefaultConfig("appId", APP_ID);
        ApiServer.setDefaultConfig("appKey", APP_KEY);
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        // The cloud state is given the same id and key that the default config sends.
        cloud.state().registerApp(APP_ID, APP_KEY);
        // A fresh domain each test: a result an earlier test's main looper never delivered would
        // leave that domain's operation running, and later calls of it would wait for it.
        Field instance = Class.forName(UpUserDomainInjection.class.getName() + "$Singleton").getDeclaredField("INSTANCE");
        // The flag lives on the INSTANCE of the nested Singleton class, so both fields are reached
        // through reflection.
        instance.setAccessible(true);
        Field initialized = UpUserDomainInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(instance.get(null))).set(false);
        // With the flag cleared, initialize builds a new domain instead of keeping the previous
        // test's one.
        UpUserDomainInjection.initialize(app, UpUserDomainEnv.SE_ASIA, false);
        domain = UpUserDomainInjection.provideUserDomain();
        // The domain's set-up finishes only as the main looper runs, so the test idles until the
        // domain has at least one listener.
        waitFor(() -> !domain.cloneUserDomainListeners().isEmpty());
    }

    /** The domain is one per class loader: each test ends logged out. */
    @After
    public void tearDown() {
        // Tests that end logged out skip the logout, so no logout call is left waiting on a domain
        // that has nothing to end.
        if (domain.getLoginState() != UpUserLoginState.LOGGED_OUT) {
            logOut();
        }
    }

    /**
     * The listener is registered before logIn, so the refresh-completed event cannot be missed,
     * and the method returns the domain's user only after that refresh.
     */
    private User logIn(String account, String password) {
        List<String> actions = new ArrayList<>();
        domain.registerListener((what, d) -> actions.add(what));
        AtomicReference<UpBaseResult<AuthData>> login = new AtomicReference<>();
        domain.logIn(account, password, login::set);
        try {
            // If the wait times out, the new error reports the events seen, the login result and
            // the login state instead of just "timed out".
            waitFor(() -> actions.contains(UpUserDomainListener.ON_REFRESH_COMPLETED));
        } catch (AssertionError e) {
            throw new AssertionError("events " + actions + ", login " + login.get() + ", state " + domain.getLoginState());
        }
        assertTrue(login.get().isSuccessful());
        return domain.getUser();
    }

    private void logOut() {
        // The logout result is captured only so the test can wait for it.
        AtomicReference<UpBaseResult<String>> logout = new AtomicReference<>();
        domain.logOut(logout::set);
        waitFor(() -> logout.get() != null);
    }

    /** Runs a call and waits for its result. */
    private <T> UpBaseResult<T> call(Consumer<UpBaseCallback<T>> call) {
        AtomicReference<UpBaseResult<T>> result = new AtomicReference<>();
        call.accept(result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Returns null when the user has no family with that id.
     */
    private Family familyById(User user, String familyId) {
        for (Family family : user.getFamilyList()) {
            if (family.familyId().equals(familyId)) {
                return family;
            }
        }
        return null;
    }

    @Test
    public void aCreatedFamilyIsInTheRefreshedFamilyList() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        // A new cloud account starts with one family, which is why the count after creating
        // another one is two.
        User user = logIn("ada@example.com", "secret");

        UpBaseResult<String> created = call(cb -> user.createFamily(
                CreateFamilyArgs.create().setName("Beach house").setPosition("Bali"), cb));

        assertTrue(created.isSuccessful());
        // The created result's extra data is the new family's id, which the test looks up in the
        // cloud state.
        assertEquals("Beach house", cloud.state().family(created.getExtraData()).name);
        // The new family only appears in the domain's list after this refresh.
        UpBaseResult<List<Family>> refreshed = call(user::refreshFamilyList);
        assertTrue(refreshed.isSuccessful());
        assertEquals(2, user.getFamilyList().size());
        assertEquals("Beach house", familyById(user, created.getExtraData()).getInfo().getFamilyName());
        assertEquals(2, ada.families.size());
    }

    @Test
    public void theAdministratorRenamesTheFamilyAndOthersCannot() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.User bob = cloud.state().addUser("bob@example.com", "pw");
        CloudState.Family home = ada.families.get(0);
        // Bob joins Ada's family as a member, and Ada stays its owner.
        cloud.state().join(bob, home);

        User asBob = logIn("bob@example.com", "pw");
        Family bobsView = familyById(asBob, home.familyId);
        UpBaseResult<String> refused = call(cb -> bobsView.editFamilyInfo(
                FamilyInfoArgs.create().setFamilyId(home.familyId).setName("Bob's now"), cb));
        // The edit as Bob fails, and the cloud name stays unchanged for Ada's edit later in the
        // test.
        assertFalse(refused.isSuccessful());
        // Switching accounts requires a logout, because the domain holds one user at a time.
        logOut();

        User asAda = logIn("ada@example.com", "secret");
        Family family = familyById(asAda, home.familyId);
        UpBaseResult<String> edited = call(cb -> family.editFamilyInfo(
                FamilyInfoArgs.create().setFamilyId(home.familyId).setName("Villa"), cb));
        assertTrue(edited.isSuccessful());
        // The cloud state's family object itself now holds the new name.
        assertEquals("Villa", home.name);
        // the edit makes the domain refresh its family list; this call gets that list
        assertTrue(call(asAda::refreshFamilyList).isSuccessful());
        assertEquals("Villa", familyById(asAda, home.familyId).getInfo().getFamilyName());
    }

    @Test
    public void afterAFamilyInfoRefreshTheOwnerIsItsAdministratorAndTheDefaultFamilyStaysDefault() {
        CloudState.Family home = cloud.state().addUser("ada@example.com", "secret").families.get(0);
        Family family = familyById(logIn("ada@example.com", "secret"), home.familyId);

        // requestFamilyInfo fills in the member type and the default flag that are checked next.
        assertTrue(call(family::requestFamilyInfo).isSuccessful());

        // The expected member type for the account that owns the family is 0.
        assertEquals(0, family.getCurrentMemberType());
        assertTrue(family.getInfo().isDefaultFamily());
    }

    @Test
    public void anInvitedUserJoinsAndTheAdministratorRemovesThem() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.User bob = cloud.state().addUser("bob@example.com", "pw");
        CloudState.Family home = ada.families.get(0);

        User asAda = logIn("ada@example.com", "secret");
        UpBaseResult<FamilyInfo> invited = call(cb -> familyById(asAda, home.familyId)
                .adminInviteMember(bob.userId, "Bob", 1, "Ada", cb));
        assertTrue(invited.isSuccessful());
        // The invitation's code is what Bob must send back to join.
        String code = invited.getExtraData().getInviteCode();
        assertNotNull(code);
        logOut();

        User asBob = logIn("bob@example.com", "pw");
        // true accepts the invitation, and the cloud state's member list then contains Bob.
        UpBaseResult<String> joined = call(cb -> asBob.replyToFamilyInvitation(code, home.familyId, "Bob", true, cb));
        assertTrue(joined.isSuccessful());
        assertTrue(cloud.state().members(home).contains(bob));
        logOut();

        User admin = logIn("ada@example.com", "secret");
        Family family = familyById(admin, home.familyId);
        // The member list comes from the family info result, which has Ada and Bob, so two
        // members.
        UpBaseResult<Family> before = call(family::requestFamilyInfo);
        assertTrue(before.isSuccessful());
        List<FamilyMember> members = before.getExtraData().getMemberList();
        assertEquals(2, members.size());
        FamilyMember bobMember = null;
        for (FamilyMember member : members) {
            // Bob's entry is found by comparing his cloud user id with each member's UC user id.
            if (bob.userId.equals(member.getMemberInfo().getUcUserId())) {
                bobMember = member;
            }
        }
        assertNotNull(bobMember);
        // An effectively final copy is needed because the lambda below cannot capture bobMember,
        // which is assigned in the loop.
        FamilyMember removed = bobMember;
        UpBaseResult<String> deleted = call(cb -> family.adminDeleteMember(removed, cb));
        assertTrue(deleted.isSuccessful());
        assertFalse(cloud.state().members(home).contains(bob));
        // A fresh info request shows the removal in the domain's view: one member left.
        UpBaseResult<Family> after = call(family::requestFamilyInfo);
        assertTrue(after.isSuccessful());
        assertEquals(1, after.getExtraData().getMemberList().size());
    }

    /**
     * The loop checks the condition, idles the main looper, sleeps for 10 ms and checks again, so
     * work from other threads can post to the looper. After 10000 ms with the condition still
     * false, it throws.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
