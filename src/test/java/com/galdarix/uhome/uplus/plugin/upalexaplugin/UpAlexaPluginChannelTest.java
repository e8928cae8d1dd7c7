/*
 * Runs the Alexa account-linking flow end to end on a Robolectric home page, with the cloud rule's
 * user domain and the Alexa plugin manager started first. The first two tests call
 * alexaAuthForPlugin over the flutterBasecore channel and then feed AlexaCallbackActivity a
 * redirect. A redirect carrying the consent's state must reply with the code, and one with another
 * state must fail. The third test drives AlexaAuthActivity directly as a signed-in user and checks
 * the redirect URI it opens. Each test logs out and closes every page afterwards, so the shared
 * user domain and page stack start clean.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.UpFlutterMainActivity;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.activity.AlexaAuthActivity;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.activity.AlexaCallbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;
import standin.flutter.Dart;

/**
 * The home page links the account with Alexa through the Alexa plugin: without the Alexa app the
 * consent opens in the browser, and Alexa's redirect to the callback screen answers the call with
 * the code. A signed-in user who agrees on the consent screen sends Alexa the app server's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpAlexaPluginChannelTest {
    /**
     * Holds the cloud state that the user domain signs in against; the third test adds its user
     * here before logging in.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();
    private UpUserDomain domain;
    private UpFlutterMainActivity page;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        domain = FlutterPages.startUserDomain(cloud, app);
        // The plugin manager is initialised before the page opens so the channel call has a
        // handler when the test makes it.
        UpAlexaPluginManager.getInstance().init();
        page = FlutterPages.run(FlutterPages.goToPage(app, "flutter://index.html"), UpFlutterMainActivity.class);
        dart = new Dart(page.getFlutterEngine());
    }

    @After
    public void tearDown() {
        // Logging out before closing the pages keeps a signed-in session from leaking into the
        // next test's domain.
        FlutterPages.logOut(domain);
        FlutterPages.closePages();
    }

    @Test
    public void theRedirectWithTheCodeAnswersTheCall() {
        Dart.Call call = FlutterPages.call(dart, "flutterBasecore", "alexaAuthForPlugin");

        Intent consent = shadowOf(page).getNextStartedActivity();
        // Other screens may be started first, so intents are drained until the first VIEW intent,
        // which is taken as the browser consent.
        while (consent != null && !Intent.ACTION_VIEW.equals(consent.getAction())) {
            consent = shadowOf(page).getNextStartedActivity();
        }
        assertTrue(String.valueOf(consent), consent.getDataString().startsWith("https://www.amazon.com/ap/oa?"));
        // The redirect reuses this state value so the callback can match it to the pending call; a
        // different value is refused in the next test.
        String state = consent.getData().getQueryParameter("state");
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-sea.example/?code=c-42&state=" + state));
        Robolectric.buildActivity(AlexaCallbackActivity.class, redirect).setup();
        FlutterPages.waitFor(call::isReplied);

        // The reply is a map whose retData map holds the code taken from the redirect's query.
        assertEquals("c-42", ((Map<?, ?>) ((Map<?, ?>) call.result()).get("retData")).get("code"));
    }

    @Test
    public void aRedirectWithoutTheConsentsStateFailsTheCall() {
        Dart.Call call = FlutterPages.call(dart, "flutterBasecore", "alexaAuthForPlugin");

        // This state was never issued by a consent, so the pending call is answered with a failure
        // instead of the code.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-sea.example/?code=c-42&state=alexaHaiSmart"));
        Robolectric.buildActivity(AlexaCallbackActivity.class, redirect).setup();
        FlutterPages.waitFor(call::isReplied);

        assertEquals(String.valueOf(call), "000001", call.errorCode());
    }

    @Test
    public void aSignedInUserWhoAgreesSendsAlexaTheServersCode() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        // The consent screen reads the redirect target and state from these extras, as Alexa would
        // pass them.
        Intent consent = new Intent().putExtra("redirect_uri", "https://alexa.example/link").putExtra("state", "s-1");
        AlexaAuthActivity screen = Robolectric.buildActivity(AlexaAuthActivity.class, consent).setup().get();

        screen.findViewById(R.id.alexa_agree).performClick();
        // A click on agree fetches the code and then finishes the screen, so the test waits for
        // that before reading what it started.
        FlutterPages.waitFor(screen::isFinishing);

        // The code comes from the server for this user: with a user id of u7 it would be
        // code-u7-amazon, followed by the state s-1 and source=app.
        assertEquals("https://alexa.example/link?code=code-" + ada.userId + "-amazon&state=s-1&source=app",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
