package com.galdarix.uhome.uplus.lite.hainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity;
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView;
import com.galdarix.uhome.uplus.lite.hainer.view.progress.HainerProgress;
import com.galdarix.uhome.uplus.lite.hainer.view.progress.ProgressDispatcher;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.cloud.CloudRule;

/**
 * An mpaas:// page of the container: its offline package is looked up on the resource server,
 * downloaded, installed, and the page is loaded from the installed folder through the
 * container's virtual host. A page whose load fails shows the container's error page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HainerActivityTest {

    /**
     * Created anew for each test; only the offline-package test publishes anything to it.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void anOfflinePageIsDownloadedInstalledAndLoadedFromItsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        ApiServer.setDefaultConfig("appId", "MB-UZHSH-0001");
        ApiServer.setDefaultConfig("appKey", "app-key-for-tests");
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        UpResourceInjection.initialize(app, UpResourceEnv.SE_ASIA, true, false);
        // cleanLocalData answers through a callback; the future turns that into a blocking get
        // limited to ten seconds. Clearing first means no package installed by an earlier run is
        // found, and a failed clean stops the test.
        CompletableFuture<UpResourceResult<Void>> cleaned = new CompletableFuture<>();
        UpResourceInjection.provideManager().cleanLocalData(cleaned::complete);
        assertTrue(cleaned.get(10, TimeUnit.SECONDS).isSuccessful());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // An in-memory zip holding one page under the folder mall.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("mall/index.html"));
            out.write("<html>mall</html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // Published as type mPaaS, name mall, version 1.0.0; the version is checked again against
        // the installed info below.
        cloud.state().addResource("mPaaS", "mall", "1.0.0", "mall.zip", zip.toByteArray());
        // The setting stays on the shared injection, so each test that creates the container sets
        // it itself.
        HainerInjection.Companion.getInstance().setCheckNetworkWhenContainerCreate(false);

        Intent intent = new Intent(app, HainerActivity.class)
                .putExtra("h5LoadUrl", "mpaas://mall")
                .putExtra("h5ParamVdnUrl", "mpaas://mall");
        HainerActivity activity = Robolectric.buildActivity(HainerActivity.class, intent).setup().get();
        BridgeWebView webView = activity.findViewById(R.id.webview);

        long deadline = System.currentTimeMillis() + 60_000;
        // Advances the main looper in 100 ms steps for at most a minute of wall time while the
        // lookup, download and install finish. If no URL was loaded by then, the assertNotNull
        // below fails.
        while (shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(loaded);
        // the page is loaded through the container's virtual host, which its client answers from the installed file
        assertTrue(loaded, loaded.startsWith(Constant.LOCAL_VIRTUAL + "file://"));
        // Calls the client as the web view would for the loaded URL; the response carries the
        // bytes of the installed file.
        WebResourceResponse page = webView.getWebViewClient().shouldInterceptRequest(webView, loaded);
        assertEquals(200, page.getStatusCode());
        assertEquals("<html>mall</html>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("1.0.0", UpResourceInjection.provideManager().getLatestInstalledInfo(
                com.galdarix.uhome.uplus.resource.domain.UpResourceType.MPAAS, "mall").getVersion());

        // a file of the app outside the packages' folder is not served
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        // The same virtual host over a file URI outside the packages' folder still gets a
        // response, but one with no data.
        WebResourceResponse other = webView.getWebViewClient().shouldInterceptRequest(webView,
                Constant.LOCAL_VIRTUAL + Uri.fromFile(notes));
        assertNull(other.getData());
    }

    @Test
    public void theProgressBarShowsAgainForTheNextLoad() {
        HainerProgress bar = new HainerProgress(RuntimeEnvironment.getApplication());
        ProgressDispatcher dispatcher = new ProgressDispatcher(RuntimeEnvironment.getApplication());
        dispatcher.setProgress(bar);
        // Progress 100 ends a load and hides the bar; a later 10 starts the next load and must
        // make it visible again.
        dispatcher.dispatch(100);
        assertEquals(View.GONE, bar.getVisibility());

        dispatcher.dispatch(10);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void aPageWhoseLoadFailsShowsTheErrorPage() {
        String url = "https://shop.example.com/index.html";
        UpStorageInjection.INSTANCE.initialize(RuntimeEnvironment.getApplication(), "_UPLUS_APP_COMMON_STORAGE_", false);
        HainerInjection.Companion.getInstance().setCheckNetworkWhenContainerCreate(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HainerActivity.class)
                .putExtra("h5LoadUrl", url)
                .putExtra("h5ParamVdnUrl", url);
        BridgeWebView webView = Robolectric.buildActivity(HainerActivity.class, intent).setup().get().findViewById(R.id.webview);

        // Reports a connection error as the web view would. The client then loads the error page
        // as data with a base URL, which the shadow keeps for the check below.
        webView.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        String shown = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("<h3>Page error</h3>"));
    }
}
