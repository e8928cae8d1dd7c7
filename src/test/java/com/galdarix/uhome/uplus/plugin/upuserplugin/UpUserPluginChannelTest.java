/*
 * Drives the "user" channel against a user domain started over the cloud rule; each test adds a
 * user to the cloud state and logs in before calling. call waits for each reply, and ok unwraps
 * retData through FlutterPages.retData. Assertions check both the page's answer and the cloud
 * state the action changed, such as the user's address map or the stored avatar bytes. tearDown
 * closes the pages and logs the domain out.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;
import standin.flutter.Dart;

/**
 * A Flutter page reads the signed-in user's profile through the user plugin's channel, keeps the
 * user's addresses, uploads the avatar, and logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpUserPluginChannelTest {
    @Rule
    public final CloudRule cloud = new CloudRule();

    private UpUserDomain domain;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        // The domain starts before the plugin's actions are registered. It is kept so tests can
        // log in, read the login state and log out through it.
        domain = FlutterPages.startUserDomain(cloud, app);
        UpPluginUserRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://mine/profile").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
        FlutterPages.logOut(domain);
    }

    @Test
    public void aPageReadsTheSignedInUsersProfile() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        Dart.Call info = call("getUserInfoForUser");

        Map<?, ?> user = (Map<?, ?>) ((Map<?, ?>) info.result()).get("retData");
        assertEquals(ada.userId, user.get("userId"));
        // The nickname expected is the e-mail the user was added with.
        assertEquals("ada@example.com", user.get("nickname"));
    }

    @Test
    public void afterThePageLogsOutItIsToldTheUserIsNotLoggedIn() {
        cloud.state().addUser("ada@example.com", "secret");
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        // Logs out through the page rather than FlutterPages.logOut, so the domain's LOGGED_OUT
        // state below comes from the plugin's action.
        assertEquals("000000", ((Map<?, ?>) call("logOutForUser").result()).get("retCode"));

        assertEquals(UpUserLoginState.LOGGED_OUT, domain.getLoginState());
        Dart.Call info = call("getUserInfoForUser");
        // After logout, the profile read is expected to fail with 110001; the call's text serves
        // as the failure message.
        assertEquals(info.toString(), "110001", info.errorCode());
    }

    @Test
    public void aPageAddsEditsListsAndDeletesTheUsersAddresses() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        // what the user domain asks of an address
        Object[] address = {"receiverName", "Ada", "receiverMobile", "0812345678", "province", "Bali", "provinceId", "51",
                "city", "Denpasar", "cityId", "5171", "district", "Kuta", "districtId", "517103", "source", "app"};
        // with appends line1 to the shared fields, so create and edit send the same address except
        // for the line and, for edit, the id.
        ok("createAddressForUser", with(address, "line1", "1 Beach Road"));
        // Takes the first key of the cloud's address map as the new id; the listing's size of one
        // later confirms it was the only address.
        String id = ada.addresses.keySet().iterator().next();
        ok("editAddressForUser", with(address, "addressId", id, "line1", "2 Hill Street"));
        List<?> listed = (List<?>) ok("getAddressesForUser");
        assertEquals(1, listed.size());
        assertEquals(id, ((Map<?, ?>) listed.get(0)).get("addressId"));
        assertEquals("2 Hill Street", ((Map<?, ?>) listed.get(0)).get("line1"));
        ok("deleteAddressForUser", "addressId", id);
        // Deletion is confirmed in the cloud state rather than by listing again.
        assertTrue(ada.addresses.isEmpty());
    }

    @Test
    public void aPageUploadsTheAvatar() throws Exception {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        Object url = ok("updateAvatarForUser", "avatarPath", image.getPath());

        assertEquals(ada.avatarUrl, url);
        // The avatar URL's path names the file kept in the cloud state, whose bytes must equal the
        // three written to the temp file.
        assertArrayEquals(new byte[]{1, 2, 3}, cloud.state().file(URI.create(ada.avatarUrl).getPath()));
    }

    /**
     * Joins two key/value arrays: copyOf pads the first with nulls to the total length, and
     * arraycopy fills the padding with more. For example, the 18 address items plus line1 and its
     * value make 20, and edit's four extra items make 22.
     */
    private static Object[] with(Object[] keyValues, Object... more) {
        Object[] all = Arrays.copyOf(keyValues, keyValues.length + more.length);
        System.arraycopy(more, 0, all, keyValues.length, more.length);
        return all;
    }

    /** Calls a method that succeeds; its data. */
    private Object ok(String method, Object... keyValues) {
        return FlutterPages.retData(call(method, keyValues));
    }

    private Dart.Call call(String method, Object... keyValues) {
        Dart.Call call = dart.invokeMethod("user", method, FlutterPages.map(keyValues));
        FlutterPages.waitFor(call::isReplied);
        return call;
    }
}
