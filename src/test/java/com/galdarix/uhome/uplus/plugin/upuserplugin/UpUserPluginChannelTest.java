package com.galdarix.uhome.uplus.plugin.upuserplugin;

import static org.junit.Assert.assertEquals;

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

import java.util.Map;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;
import standin.flutter.Dart;

/**
 * A Flutter page reads the signed-in user's profile through the user plugin's channel, and logs
 * the user out.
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
        assertEquals("ada@example.com", user.get("nickname"));
    }

    @Test
    public void afterThePageLogsOutItIsToldTheUserIsNotLoggedIn() {
        cloud.state().addUser("ada@example.com", "secret");
        FlutterPages.logIn(domain, "ada@example.com", "secret");

        assertEquals("000000", ((Map<?, ?>) call("logOutForUser").result()).get("retCode"));

        assertEquals(UpUserLoginState.LOGGED_OUT, domain.getLoginState());
        Dart.Call info = call("getUserInfoForUser");
        assertEquals(info.toString(), "110001", info.errorCode());
    }

    private Dart.Call call(String method, Object... keyValues) {
        Dart.Call call = dart.invokeMethod("user", method, FlutterPages.map(keyValues));
        FlutterPages.waitFor(call::isReplied);
        return call;
    }
}
