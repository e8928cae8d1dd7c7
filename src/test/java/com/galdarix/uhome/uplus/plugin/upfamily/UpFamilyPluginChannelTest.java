package com.galdarix.uhome.uplus.plugin.upfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;
import standin.flutter.Dart;

/**
 * A Flutter page renames a family through the family plugin's channel; the user domain carries it
 * to the cloud, which lets only the family's administrator do it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpFamilyPluginChannelTest {
    @Rule
    public final CloudRule cloud = new CloudRule();

    private UpUserDomain domain;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        domain = FlutterPages.startUserDomain(cloud, app);
        UpFamilyPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://family/manage").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
        FlutterPages.logOut(domain);
    }

    @Test
    public void theAdministratorRenamesTheFamilyAndThePageListsIt() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        List<String> events = new ArrayList<>();
        domain.registerListener((what, d) -> events.add(what));

        Dart.Call rename = call("updateFamilyInfoForFamily", "familyId", home.familyId, "familyName", "Beach house");

        assertEquals("000000", ((Map<?, ?>) rename.result()).get("retCode"));
        assertEquals("Beach house", home.name);
        // the rename refreshes the family list; the page then lists the new name
        FlutterPages.waitFor(() -> events.contains(UpUserDomainListener.ON_REFRESH_FAMILY_LIST_SUCCESS));
        Map<?, ?> families = (Map<?, ?>) ((Map<?, ?>) call("getFamiliesForFamily").result()).get("retData");
        assertEquals(1, families.size());
        assertEquals("Beach house", ((Map<?, ?>) ((Map<?, ?>) families.get(home.familyId)).get("info")).get("familyName"));
    }

    @Test
    public void aMemberCannotRenameTheFamily() {
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        CloudState.Family home = ada.families.get(0);
        cloud.state().join(cloud.state().addUser("bob@example.com", "secret"), home);
        FlutterPages.logIn(domain, "bob@example.com", "secret");

        Dart.Call rename = call("updateFamilyInfoForFamily", "familyId", home.familyId, "familyName", "Bob's");

        assertFalse(rename.toString(), rename.isSuccess());
        assertEquals(home.name, cloud.state().family(home.familyId).name);
        assertFalse("Bob's".equals(home.name));
    }

    private Dart.Call call(String method, Object... keyValues) {
        Dart.Call call = dart.invokeMethod("family", method, FlutterPages.map(keyValues));
        FlutterPages.waitFor(call::isReplied);
        return call;
    }
}
