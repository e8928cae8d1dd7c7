/*
 * Drives the resource version picker and download screens under Robolectric, against the server
 * the cloud rule serves, with packages that each test adds through cloud.state(). setUp rebuilds
 * the resource manager on test data and wipes its local data. It also registers a page launcher
 * that records each mpaas URI instead of opening it, so every test ends by asserting on the opened
 * list. The picker and download activities are never started by Robolectric itself: each test
 * builds them from the captured intent and advances the main looper. tearDown rebuilds the manager
 * on production data for the test classes that follow.
 */
package com.galdarix.uhome.uplus.resource.presentation.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.presentation.R;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.launcher.PageLauncher;
import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.util.VdnHelper;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.cloud.CloudRule;

/**
 * The resource screens with resource test data on: the version screen offers the server's versions
 * of a package and opens the page with the one picked; a package's download page opens the
 * download screen, which installs the package and opens the page with the installed version; for a
 * package the server lacks, it says so and closes with a failure result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceScreensTest {

    /**
     * Resources registered through cloud.state() are what these tests expect the manager's server
     * requests to return.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    private Application app;

    /**
     * Holds the URIs given to the launcher, in call order. JUnit creates a new instance for each
     * test method, so each test starts with an empty list.
     */
    private final List<String> opened = new ArrayList<>();

    /**
     * Re-initializes the resource injection with env even after an earlier initialize. It sets the
     * AtomicBoolean field initialized, held by the nested Singleton's INSTANCE, back to false by
     * reflection before calling initialize. Renaming that nested class or field breaks this at run
     * time with ClassNotFoundException or NoSuchFieldException, not at compile time.
     */
    private void initResources(UpResourceEnv env) throws Exception {
        Field instance = Class.forName(UpResourceInjection.class.getName() + "$Singleton").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field initialized = UpResourceInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(instance.get(null))).set(false);
        UpResourceInjection.initialize(app, env, true, false);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.initContext(app);
        AppContext.initApplication(app);
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        // These defaults are set on every setUp run, whether or not the UpCloud initialize above
        // threw.
        ApiServer.setDefaultConfig("appId", "MB-UZHSH-0001");
        ApiServer.setDefaultConfig("appKey", "app-key-for-tests");
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        initResources(UpResourceEnv.SE_ASIA_GRAY);
        // cleanLocalData reports through a callback, so a future turns it into a blocking wait of
        // at most 10 seconds. A failed or late clean fails setUp before any test runs.
        CompletableFuture<UpResourceResult<Void>> cleaned = new CompletableFuture<>();
        UpResourceInjection.provideManager().cleanLocalData(cleaned::complete);
        assertTrue(cleaned.get(10, TimeUnit.SECONDS).isSuccessful());
        // The launcher handles the mpaas scheme and only records the URI. Both goToPage and the
        // download screens therefore end in opened rather than in a real activity.
        VirtualDomain.getInstance().getSettings().appendPageLauncher(new PageLauncher() {
            @Override
            public Map<String, List<String>> getHandledPaths() {
                Map<String, List<String>> paths = new HashMap<>();
                paths.put("mpaas", VdnHelper.asList(""));
                return paths;
            }

            @Override
            public void launchPage(Context context, Page page) {
                opened.add(page.getUri().toString());
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // the other tests' resource manager: production data
        initResources(UpResourceEnv.SE_ASIA);
    }

    @Test
    public void theServersVersionsAreOfferedAndThePickedOneOpensThePage() throws Exception {
        // Two versions of shop are registered, so the picker must list exactly two entries.
        cloud.state().addResource("mPaaS", "shop", "1.0.0", "shop.zip", new byte[]{1});
        cloud.state().addResource("mPaaS", "shop", "1.1.0", "shop.zip", new byte[]{2});
        CompletableFuture<UpResourceResult<List<UpResourceInfo>>> listed = new CompletableFuture<>();
        // Fetches the server list for shop first and waits up to 20 seconds for it to succeed,
        // before the patcher is registered.
        UpResourceInjection.provideManager().requestNormalResList(UpResourceType.MPAAS, "shop", listed::complete, false);
        assertTrue(listed.get(20, TimeUnit.SECONDS).isSuccessful());
        // With the patcher registered, the goToPage below is expected to start a picker activity
        // first, as getNextStartedActivity then checks.
        VirtualDomain.getInstance().getSettings().registerLogicPatch(SpecifyResourceVersionPatcher.getInstance());

        VirtualDomain.getInstance().goToPage("mpaas://shop?from=home");

        Intent picker = shadowOf(app).getNextStartedActivity();
        assertNotNull(picker);
        // setup() drives create, start and resume on an activity built from the captured intent;
        // the dialog read next comes from that.
        SpecifyResourceVersionActivity activity =
                Robolectric.buildActivity(SpecifyResourceVersionActivity.class, picker).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter versions = dialog.getListView().getAdapter();
        assertEquals(2, versions.getCount());
        // The test does not fix the item order, so it finds the index: if item 0 is 1.1.0 then
        // picked is 0, otherwise 1, and the next line checks that this item really is 1.1.0.
        int picked = "1.1.0".equals(String.valueOf(versions.getItem(0))) ? 0 : 1;
        assertEquals("1.1.0", String.valueOf(versions.getItem(picked)));
        shadowOf(dialog).clickOnItem(picked);
        // Runs the work posted to the main looper by the click, so the launcher is called before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The picked version is appended as the serverResourceVersion query parameter after
        // from=home, and the picker finishes.
        assertEquals(Collections.singletonList("mpaas://shop?from=home&serverResourceVersion=1.1.0"), opened);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadScreenInstallsThePackageAndOpensThePageWithItsVersion() throws Exception {
        // Builds a one-entry zip in memory, shop/index.html, so the download has a real archive to
        // install.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("shop/index.html"));
            out.write("<html>shop</html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        cloud.state().addResource("mPaaS", "shop", "2.0.0", "shop.zip", zip.toByteArray());
        // not installed: its download page opens the download screen
        UpResourceDownloadHelper.gotoPage("mPaaS", "shop", "mpaas://shop?from=home");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpResourceDownloadActivity.class.getName(), intent.getComponent().getClassName());

        UpResourceDownloadActivity activity =
                Robolectric.buildActivity(UpResourceDownloadActivity.class, intent).setup().get();
        // The download completes asynchronously. The main looper is advanced in 100 ms steps until
        // the launcher records a page or 60 real seconds pass; a timeout shows up below as an
        // assertion failure on an empty list.
        long deadline = System.currentTimeMillis() + 60_000;
        while (opened.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        assertEquals(Collections.singletonList("mpaas://shop?from=home&serverResourceVersion=2.0.0"), opened);
        assertTrue(activity.isFinishing());
        // After the screen finishes, the manager reports the installed shop package as active.
        assertTrue(UpResourceInjection.provideManager().getLatestInstalledInfo(UpResourceType.MPAAS, "shop").isActive());
    }

    @Test
    public void downloadScreenOfAnUnknownPackageSaysSoAndFails() {
        // A one-element array lets the lambda store the result bundle.
        Bundle[] result = new Bundle[1];
        // The package name nothing was never registered with the cloud rule.
        UpResourceDownloadHelper.gotoPageForResult("mPaaS", "nothing", bundle -> result[0] = bundle);
        ActivityController<UpResourceDownloadActivity> page =
                Robolectric.buildActivity(UpResourceDownloadActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        long deadline = System.currentTimeMillis() + 60_000;
        // Waits up to 60 seconds for the screen to finish by itself.
        while (!page.get().isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        assertEquals(app.getString(R.string.upresource_text_missing_info), ShadowToast.getTextOfLatestToast());
        // result[0] is read only after destroy, so this assertion depends on the result reaching
        // the callback by then.
        page.destroy();
        assertEquals(UpResourceResult.ErrorCode.FAILURE.name(), result[0].getString(UpResourceDownloadActivity.RET_ARG_CODE));
    }
}
