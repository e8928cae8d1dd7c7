/*
 * Registers a launcher that records every URI it is asked to open for the mpaas scheme, then a
 * LoginAuthPatch set to a login URL, and navigates twice through the virtual domain. With no user
 * signed in, the first page, marked needAuthLogin=1, is replaced by the login URL, while the
 * second opens unchanged; the order of the recorded URIs shows both.
 */
package com.galdarix.uhome.uplus.loginpatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.launcher.PageLauncher;
import com.galdarix.uhome.vdn.navigator.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page marked needAuthLogin=1 opens the login page for a signed-out user; other pages open as
 * asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginAuthPatchTest {

    private final List<String> opened = new ArrayList<>();

    @Test
    public void aPageThatNeedsLoginOpensTheLoginPageWhileSignedOut() {
        VirtualDomain.Settings settings = VirtualDomain.getInstance().getSettings();
        settings.appendPageLauncher(new PageLauncher() {
            @Override
            public Map<String, List<String>> getHandledPaths() {
                Map<String, List<String>> paths = new HashMap<>();
                // With this one entry both the login URI and the plain page reach the launcher, as
                // the two recorded URIs show.
                paths.put("mpaas", Collections.singletonList(""));
                return paths;
            }

            @Override
            public void launchPage(Context context, Page page) {
                opened.add(page.getUri().toString());
            }
        });
        LoginAuthPatch patch = new LoginAuthPatch();
        patch.setLoginAuthUrl("mpaas://sealogin?language=en");
        settings.registerLogicPatch(patch);

        // The query of this URI, not its path, is what sends the navigation to the login URL
        // instead.
        VirtualDomain.getInstance().goToPage("mpaas://HomeGPT?checkGuestMode=1&needAuthLogin=1");
        VirtualDomain.getInstance().goToPage("mpaas://seaTips");

        assertEquals(2, opened.size());
        assertEquals("mpaas://sealogin?language=en", opened.get(0));
        assertEquals("mpaas://seaTips", opened.get(1));
    }
}
