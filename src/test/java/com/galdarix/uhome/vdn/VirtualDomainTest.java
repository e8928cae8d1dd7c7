/*
 * Tests VirtualDomain, which resolves a page URL to a registered PageLauncher and returns page
 * results to a callback. Tests register launchers and LogicPatch objects on the singleton's
 * Settings. goToPage or goToPageForResult then sends the URL through the patches in priority order
 * and hands it to the launcher whose scheme and path match. ScanLauncher starts the ScanScreen
 * activity with a VDN bundle carrying the URL and its parameters. RecordingLauncher only records
 * the URIs it receives, and RewritePatch rewrites one URL and sends the page back for resolution.
 * Results come back through goBackWithResult, through setResult followed by closing the page, or
 * as an empty Bundle when the page closes with nothing set.
 */
package com.galdarix.uhome.vdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.vdn.autopatch.AddressLinkTranslatePatch;
import com.galdarix.uhome.vdn.autopatch.AssetFileLoad;
import com.galdarix.uhome.vdn.autopatch.LogicPatch;
import com.galdarix.uhome.vdn.exception.PageLauncherExistException;
import com.galdarix.uhome.vdn.launcher.PageLauncher;
import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.navigator.PageUri;
import com.galdarix.uhome.vdn.navigator.Stage;
import com.galdarix.uhome.vdn.util.VdnHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualDomainTest {
    /**
     * The only URL that ScanLauncher handles; the first test reaches it through the address link
     * map rather than directly.
     */
    private static final String SCAN_PAGE = "https://app.vendor.example/uplusapp/scan/scanauthpage.html";

    /** Starts the scan screen for its registered URL, the way the app's launchers do. */
    public static class ScanScreen extends Activity {
    }

    /**
     * Handles the "https" scheme for SCAN_PAGE alone and starts ScanScreen for it.
     */
    private static class ScanLauncher implements PageLauncher {
        @Override
        public Map<String, List<String>> getHandledPaths() {
            // The map goes from scheme to the list of paths this launcher claims.
            Map<String, List<String>> paths = new HashMap<>();
            paths.put("https", VdnHelper.asList(SCAN_PAGE));
            return paths;
        }

        @Override
        public void launchPage(Context context, Page page) {
            Intent intent = new Intent(context, ScanScreen.class);
            // The page's intent flags and VDN bundle go onto the intent, and the tests read them
            // back with VdnHelper.getPageUrl and getPageParameter.
            intent.addFlags(page.getIntentFlag());
            VdnHelper.setVdnBundle(intent, page.toVdnBundle());
            context.startActivity(intent);
        }
    }

    /**
     * Stands in for any scheme and path given to it, and records each launched URI as a string
     * instead of opening anything.
     */
    private static class RecordingLauncher implements PageLauncher {
        final List<String> opened = new ArrayList<>();
        final Map<String, List<String>> paths;

        RecordingLauncher(String scheme, String path) {
            paths = new HashMap<>();
            paths.put(scheme, VdnHelper.asList(path));
        }

        @Override
        public Map<String, List<String>> getHandledPaths() {
            return paths;
        }

        @Override
        public void launchPage(Context context, Page page) {
            opened.add(page.getUri().toString());
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppContext is set up again before each test with the Robolectric application.
        AppContext.initApplication(app);
    }

    @Test
    public void oldScanUrlOpensTheScanScreenAndItsResultComesBack() {
        VirtualDomain vdn = VirtualDomain.getInstance();
        // The translation map is loaded from the asset folder "vdnconfig", file
        // "addressLinkMap.json".
        AddressLinkTranslatePatch.getInstance().setAddressLinkMap(new AssetFileLoad(app, "vdnconfig", "addressLinkMap.json"));
        // With the patch registered, the old scan URL is rewritten to SCAN_PAGE before a launcher
        // is chosen.
        vdn.getSettings().registerLogicPatch(AddressLinkTranslatePatch.getInstance());
        vdn.getSettings().appendPageLauncher(new ScanLauncher());
        // The intents that navigation starts are read back through this activity's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        List<Bundle> results = new ArrayList<>();
        // The old host and path are replaced, but the query "scanRules=AppTypeCode" must survive
        // the translation, as the next assertions show.
        vdn.goToPageForResult("https://scan.example/app/scan/scanauthpage.html?scanRules=AppTypeCode", results::add);

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ScanScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(SCAN_PAGE + "?scanRules=AppTypeCode", VdnHelper.getPageUrl(started));
        assertEquals("AppTypeCode", VdnHelper.getPageParameter(started).getString("scanRules"));

        // The screen is built from the started intent, so it carries the VDN bundle of the page
        // that was opened.
        Activity scanScreen = Robolectric.buildActivity(ScanScreen.class, started).setup().get();
        Bundle scanned = new Bundle();
        scanned.putString("scanresult", "ABC123");
        VirtualDomain.getInstance().goBackWithResult(scanned);

        // Going back finishes the scan screen, delivers exactly one result to the caller's
        // callback, and leaves the caller running.
        assertTrue(scanScreen.isFinishing());
        assertEquals(1, results.size());
        assertEquals("ABC123", results.get(0).getString("scanresult"));
        assertFalse(caller.isFinishing());
    }

    @Test
    public void pageClosedByTheUserReturnsWhatItSetOrAnEmptyResult() {
        VirtualDomain vdn = VirtualDomain.getInstance();
        vdn.getSettings().appendPageLauncher(new ScanLauncher());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        List<Bundle> results = new ArrayList<>();
        vdn.goToPageForResult(SCAN_PAGE, results::add);
        Intent first = shadowOf(caller).getNextStartedActivity();
        Bundle set = new Bundle();
        set.putBoolean("isLogin", true);
        org.robolectric.android.controller.ActivityController<ScanScreen> page =
                Robolectric.buildActivity(ScanScreen.class, first).setup();
        // The result is set before the screen closes, and closing delivers it, as the isLogin
        // check shows.
        vdn.setResult(set);
        page.get().finish();
        // The result arrives only once the page has gone through pause, stop and destroy.
        page.pause().stop().destroy();
        assertEquals(1, results.size());
        assertTrue(results.get(0).getBoolean("isLogin"));

        vdn.goToPageForResult(SCAN_PAGE, results::add);
        Intent second = shadowOf(caller).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<ScanScreen> other =
                Robolectric.buildActivity(ScanScreen.class, second).setup();
        // With no result set, closing still delivers a Bundle, but an empty one, so results grows
        // to 2 instead of skipping a callback.
        other.get().finish();
        other.pause().stop().destroy();
        assertEquals(2, results.size());
        assertTrue(results.get(1).isEmpty());
    }

    @Test
    public void aPageRotatedBeforeItClosesStillReturnsItsResult() {
        VirtualDomain vdn = VirtualDomain.getInstance();
        vdn.getSettings().appendPageLauncher(new ScanLauncher());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        List<Bundle> results = new ArrayList<>();
        vdn.goToPageForResult(SCAN_PAGE, results::add);
        org.robolectric.android.controller.ActivityController<ScanScreen> page =
                Robolectric.buildActivity(ScanScreen.class, shadowOf(caller).getNextStartedActivity()).setup();
        // Recreating the activity simulates a configuration change; the result must still come
        // back once, to the original callback.
        page.recreate();
        Bundle scanned = new Bundle();
        scanned.putString("scanresult", "ABC123");
        vdn.goBackWithResult(scanned);

        assertTrue(page.get().isFinishing());
        assertEquals(1, results.size());
        assertEquals("ABC123", results.get(0).getString("scanresult"));
    }

    @Test
    public void patchesRunByPriorityAndARewrittenUrlIsResolvedAgain() {
        VirtualDomain vdn = VirtualDomain.getInstance();
        RecordingLauncher bind = new RecordingLauncher("mpaas", "");
        vdn.getSettings().appendPageLauncher(bind);
        List<String> order = new ArrayList<>();
        // The patches have priorities 50, 40 and 1. "high" runs first and rewrites to mid, then
        // "second" matches mid and rewrites to mpaas. "low" matched only the original URL, so it
        // never runs, and the order is [high, second].
        vdn.getSettings().registerLogicPatch(new RewritePatch("low", 1, "https://old.example/a.html", "mpaas://never", order));
        vdn.getSettings().registerLogicPatch(new RewritePatch("high", 50, "https://old.example/a.html", "https://mid.example/b.html", order));
        vdn.getSettings().registerLogicPatch(new RewritePatch("second", 40, "https://mid.example/b.html", "mpaas://devicebind-sea", order));

        vdn.goToPage("https://old.example/a.html?x=1");

        assertEquals(java.util.Arrays.asList("high", "second"), order);
        assertEquals(Collections.singletonList("mpaas://devicebind-sea?x=1"), bind.opened);
    }

    @Test
    public void unmatchedSchemeGoesToTheDefaultLauncherWhichCanBeSetOnlyOnce() throws Exception {
        VirtualDomain.Settings settings = VirtualDomain.getInstance().getSettings();
        RecordingLauncher h5 = new RecordingLauncher("file", "");
        RecordingLauncher wholeScheme = new RecordingLauncher("file", "");
        // wholeScheme is appended, then the default for "file" is removed by scheme; the later
        // check that it opened nothing depends on this pair.
        settings.appendPageLauncher(wholeScheme);
        settings.removeDefaultLauncherByScheme("file");
        settings.setDefaultLauncher(h5);
        try {
            // Once a default launcher is set, a second call must throw PageLauncherExistException.
            settings.setDefaultLauncher(new RecordingLauncher("file", ""));
            fail("a second default launcher was accepted");
        } catch (PageLauncherExistException expected) {
        }

        VirtualDomain.getInstance().goToPage("file:///android_asset/insecure/index.html");
        VirtualDomain.getInstance().goToPage("unknown://page");

        assertTrue(wholeScheme.opened.isEmpty());
        assertEquals(Collections.singletonList("file:///android_asset/insecure/index.html"), h5.opened);
    }

    /**
     * Rewrites a page whose URL, without its query, equals from, logs its own name in the shared
     * order list, and sends the page back to Stage.VDNS.
     */
    private static class RewritePatch implements LogicPatch {
        private final String name;
        private final int priority;
        private final String from;
        private final String to;
        private final List<String> order;

        RewritePatch(String name, int priority, String from, String to, List<String> order) {
            this.name = name;
            this.priority = priority;
            this.from = from;
            this.to = to;
            this.order = order;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public boolean isNeedPatch(Page page) {
            return from.equals(page.getUri().getMainPart());
        }

        @Override
        public boolean patch(Page page) {
            order.add(name);
            // Only the x parameter is carried into the new URL; any other query parameter is
            // dropped.
            String query = page.getUri().getQueryAttribute("x");
            page.getUri().set(PageUri.create(to + "?x=" + query));
            // Moving back to Stage.VDNS makes the rewritten URL go through patching and launcher
            // lookup again, which lets the second patch see mid's URL.
            page.moveToStage(Stage.VDNS);
            return true;
        }

        @Override
        public void removeTrigger(Page page) {
        }
    }
}
