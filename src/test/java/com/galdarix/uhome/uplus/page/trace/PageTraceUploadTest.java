/*
 * Sets up storage, the cloud client, default API values, resources and page trace in the order the
 * app's start task follows, then opens the H5 container on a scene-store URL. Uploads land in the
 * cloud rule's state. The test polls them for up to a minute, idling the main looper between
 * looks, until one upload's traces hold the shown page. That record is then checked for its page
 * key, the scene id in its extend info, the container's class as page name and the current
 * session.
 */
package com.galdarix.uhome.uplus.page.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitManager;
import com.galdarix.uhome.uplus.kit.upluskit.pagetrace.UPlusKitPageTraceParam;
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection;
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity;
import com.galdarix.uhome.uplus.page.trace.seasiauploader.SeAsiaPageTraceUploaderImpl;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Page trace started as the app's start task does (the kit with the South-East Asia uploader): a
 * scene-store page shown in the H5 container is recorded under its page key, its scene id in the
 * extend info, and uploaded once the privacy terms are agreed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageTraceUploadTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void aPageShownInTheContainerIsRecordedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        try {
            // A second initialisation throws IllegalStateException; the test then goes on with the
            // client set up before.
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        // Default values API requests are built with; the uuid matches the client id given to
        // UpCloud above.
        ApiServer.setDefaultConfig("appId", "MB-UZHSH-0001");
        ApiServer.setDefaultConfig("appKey", "app-key-for-tests");
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        UpResourceInjection.initialize(app, UpResourceEnv.SE_ASIA, true, false);
        UPlusKitPageTraceParam param = new UPlusKitPageTraceParam();
        param.setUploader(new SeAsiaPageTraceUploaderImpl(app));
        new UPlusKitManager(app, UPlusKitEnvironment.SC).initPageTrace(param);
        // Uploading waits on privacy agreement, so it is set before any page is shown.
        PageTraceInjection.getInstance().setPrivacyAgree(true);
        // Skips the network check the container would otherwise make when it is created.
        HainerInjection.Companion.getInstance().setCheckNetworkWhenContainerCreate(false);

        String url = "https://app.example/scene/index.html?from=home#/detail/42";
        // The same URL is passed under both extras the container is started with.
        Intent intent = new Intent(app, HainerActivity.class).putExtra("h5LoadUrl", url).putExtra("h5ParamVdnUrl", url);
        ActivityController<HainerActivity> page = Robolectric.buildActivity(HainerActivity.class, intent).setup();
        // Runs the work setup queued on the main looper before the activity is paused and resumed.
        shadowOf(Looper.getMainLooper()).idle();
        page.pause().resume();

        JsonObject shown = null;
        long deadline = System.currentTimeMillis() + 60_000;
        // Each pass advances the looper by 100 ms and rescans all uploads so far, so the record
        // can be found in any of them, not only the newest.
        while (shown == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            for (CloudState.Upload upload : cloud.state().uploads()) {
                JsonObject body = JsonParser.parseString(new String(upload.data(), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement trace : body.getAsJsonArray("traces")) {
                    JsonObject record = trace.getAsJsonObject();
                    // Only a trace with appEvent 1 whose URL holds /detail/42 is taken.
                    if (record.get("appEvent").getAsInt() == 1 && record.get("url").getAsString().contains("/detail/42")) {
                        shown = record;
                    }
                }
            }
        }
        assertNotNull("no upload of the page shown", shown);
        // the scene's id is not part of the page key, it goes to the extend info
        assertEquals("app.example/scene/index.html#/detail", shown.get("staticUrl").getAsString());
        assertEquals("42", JsonParser.parseString(shown.get("extendInfo").getAsString()).getAsJsonObject()
                .get("scene_id").getAsString());
        assertEquals(HainerActivity.class.getName(), shown.get("pageName").getAsString());
        // The record carries the session the manager reports as current.
        assertEquals(PageTraceInjection.provideManager().getCurrentSession(), shown.get("session").getAsString());
        // Takes the activity through the rest of its lifecycle so the container is torn down
        // before the test ends.
        page.pause().stop().destroy();
    }
}
