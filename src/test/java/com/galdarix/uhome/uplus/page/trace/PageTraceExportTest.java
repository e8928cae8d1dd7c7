/*
 * Starts page trace through the kit as the app does, records one appear event for a family-info
 * URL and exports the current session into a cache folder. The export result arrives through a
 * callback that completes a future, and the single file written is read as one JSON record per
 * line. The record for the page shows its key without scheme, query or trailing family id, and the
 * id itself inside the extend info string.
 */
package com.galdarix.uhome.uplus.page.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitManager;
import com.galdarix.uhome.uplus.kit.upluskit.pagetrace.UPlusKitPageTraceParam;
import com.galdarix.uhome.uplus.page.trace.model.PageTraceAppEvent;
import com.galdarix.uhome.uplus.page.trace.model.PageTraceModel;
import com.galdarix.uhome.uplus.page.trace.seasiauploader.SeAsiaPageTraceUploaderImpl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * An export of the run's session holds the pages recorded in it; a family-management page is kept
 * under its key without the family's id, which goes to the extend info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageTraceExportTest {

    @Test
    public void anExportHoldsThePagesRecordedInTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UPlusKitPageTraceParam param = new UPlusKitPageTraceParam();
        param.setUploader(new SeAsiaPageTraceUploaderImpl(app));
        new UPlusKitManager(app, UPlusKitEnvironment.SC).initPageTrace(param);
        PageTraceManager manager = PageTraceInjection.provideManager();
        PageTraceModel model = new PageTraceModel();
        model.setAppEvent(PageTraceAppEvent.APPEAR.getType());
        model.setUrl("https://app.example/family/index.html?from=home#/familyinfo/7");
        // The model is saved against a plain activity built by Robolectric; only its URL and
        // appear event are set.
        manager.savePageLifeCycle(Robolectric.buildActivity(Activity.class).get(), model);

        File dir = new File(app.getCacheDir(), "page-trace-export");
        CompletableFuture<UpBaseResult<String>> exported = new CompletableFuture<>();
        // The callback completes the future, whose get then waits up to 60 seconds for the result.
        manager.exportPageTraces(dir.getPath(), manager.getCurrentSession(), exported::complete);
        assertTrue(exported.get(60, TimeUnit.SECONDS).isSuccessful());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        JsonObject family = null;
        // Scans every line, not just the first, as the session can hold other records; the last
        // matching one is kept.
        for (String line : Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8)) {
            JsonObject record = JsonParser.parseString(line).getAsJsonObject();
            if (record.has("url") && record.get("url").getAsString().contains("#/familyinfo/7")) {
                family = record;
            }
        }
        assertEquals("app.example/family/index.html#/familyinfo", family.get("staticUrl").getAsString());
        // extendInfo is itself a JSON string, so it is parsed a second time to read familyId.
        assertEquals("7", JsonParser.parseString(family.get("extendInfo").getAsString()).getAsJsonObject()
                .get("familyId").getAsString());
    }
}
