/*
 * Runs UpResourceManager against the cloud rule: resources added to the cloud state are requested
 * as lists, installed from their zip downloads, uninstalled, and extracted as preset packages from
 * a folder holding presetResInfoList.json. setUp readies storage, UpCloud and the ApiServer
 * defaults, initialises the resource injection, then wipes the manager's local data so lists and
 * installs of earlier tests don't carry over. Each asynchronous answer is caught in a
 * CompletableFuture read with a time limit, so a missing callback fails the test instead of
 * hanging it. The last test runs a resource container action as the plugin core creates it.
 */
package com.galdarix.uhome.uplus.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceRegister;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.cloud.CloudRule;

/**
 * The Java resource manager (the default path) over the cloud stand-in: resource lists requested
 * from the South-East Asia server and kept in the local database, packages downloaded, unzipped and
 * installed into the resource folder with progress, uninstalled, and preset packages extracted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpResourceManagerTest {

    /**
     * Each test adds the resources it needs to this rule's cloud state.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Gives the preset tests a fresh directory, removed after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private UpResourceManager manager;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the cloud's headers and the containers' action manager read the app's store
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        // Server configuration defaults, all set before the resource injection below creates the
        // manager.
        ApiServer.setDefaultConfig("appId", "MB-UZHSH-0001");
        ApiServer.setDefaultConfig("appKey", "app-key-for-tests");
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        // The same client id that UpCloud was initialised with above.
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        // the first call of the class loader wins; later tests share its manager
        UpResourceInjection.initialize(app, UpResourceEnv.SE_ASIA, true, false);
        manager = UpResourceInjection.provideManager();
        // cleanLocalData answers through a callback; completing a future with it turns that into a
        // wait of up to ten seconds. A failed clean stops the test in setUp.
        CompletableFuture<UpResourceResult<Void>> cleaned = new CompletableFuture<>();
        manager.cleanLocalData(cleaned::complete);
        assertTrue(cleaned.get(10, TimeUnit.SECONDS).isSuccessful());
    }

    /**
     * Builds an in-memory zip holding one entry under www/. For example, zip("index.html", "v1")
     * holds www/index.html with the text v1, which the install test later reads back through the
     * installed info's index path.
     */
    private static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("www/" + name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Blocks up to twenty seconds for the list callback, fails with the result's text if it was
     * not successful, and returns the list from its extra data.
     */
    private List<UpResourceInfo> request(UpResourceType type, String name) throws Exception {
        CompletableFuture<UpResourceResult<List<UpResourceInfo>>> result = new CompletableFuture<>();
        manager.requestNormalResList(type, name, result::complete, false);
        UpResourceResult<List<UpResourceInfo>> list = result.get(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(list), list.isSuccessful());
        return list.getExtraData();
    }

    /** Installs with a listener; returns the result and fills the progress values seen. */
    private UpResourceResult<UpResourceInfo> install(UpResourceInfo info, List<Integer> progress) throws Exception {
        CompletableFuture<UpResourceResult<UpResourceInfo>> result = new CompletableFuture<>();
        // install returns a task id at once and delivers the result later through onResult.
        // onPrompt does nothing, so no prompt is ever answered.
        String taskId = manager.install(info, new UpResourceCallback() {
            @Override
            public void onPrompt(PromptAction action) {
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> r) {
                result.complete(r);
            }
        }, (res, proc, value) -> progress.add(value));
        // A non-empty task id shows the install was accepted before its result arrives.
        assertFalse(taskId.isEmpty());
        // Thirty seconds covers downloading, unzipping and scanning the package.
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void requestedListIsKeptLocallyAndTheNewestServerVersionIsTheLatest() throws Exception {
        // Two versions of mall and one other resource; the request for mall should bring back only
        // mall's two.
        cloud.state().addResource("h5", "mall", "1.0.0", "mall.zip", zip("index.html", "v1"));
        cloud.state().addResource("h5", "mall", "1.2.0", "mall.zip", zip("index.html", "v2"));
        cloud.state().addResource("h5", "other", "1.0.0", "other.zip", zip("index.html", "x"));

        List<UpResourceInfo> list = request(UpResourceType.HTML, "mall");

        assertEquals(2, list.size());
        // The same two come back from searchNormalResList, which searches the kept local list, so
        // the request stored them.
        assertEquals(2, manager.searchNormalResList(UpResourceType.HTML, "mall").size());
        UpResourceInfo latest = manager.getLatestInfo(UpResourceType.HTML, "mall");
        // 1.2.0 is newer than 1.0.0, so it is the latest even though nothing is installed.
        assertEquals("1.2.0", latest.getVersion());
        // Listed but not installed: the info is inactive, and there is no latest installed info
        // yet.
        assertFalse(latest.isActive());
        assertNull(manager.getLatestInstalledInfo(UpResourceType.HTML, "mall"));
    }

    @Test
    public void installDownloadsUnzipsAndScansThePackageReportingProgressThenUninstallRemovesIt() throws Exception {
        cloud.state().addResource("h5", "mall", "1.0.0", "mall.zip", zip("index.html", "<html>mall</html>"));
        UpResourceInfo info = request(UpResourceType.HTML, "mall").get(0);
        List<Integer> progress = Collections.synchronizedList(new ArrayList<>());

        UpResourceResult<UpResourceInfo> installed = install(info, progress);

        assertTrue(String.valueOf(installed), installed.isSuccessful());
        // Only the final value 100 is required; intermediate progress values are not checked.
        assertTrue(progress.contains(100));
        UpResourceInfo active = manager.getLatestInstalledInfo(UpResourceType.HTML, "mall");
        assertNotNull(active);
        assertTrue(active.isActive());
        File index = new File(active.getIndexPath().replace("file://", ""));
        // The file holds the text zipped as www/index.html, showing the download was unpacked.
        assertEquals("<html>mall</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        // The unpacked file lies under the manager's folder for HTML resources.
        assertTrue(index.getPath().startsWith(manager.getPathByType(UpResourceType.HTML)));

        CompletableFuture<UpResourceResult<UpResourceInfo>> removed = new CompletableFuture<>();
        manager.uninstall(active, new UpResourceCallback() {
            @Override
            public void onPrompt(PromptAction action) {
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                removed.complete(result);
            }
        });
        assertTrue(removed.get(10, TimeUnit.SECONDS).isSuccessful());
        // Uninstall deletes the unpacked file as well as the installed record.
        assertFalse(index.exists());
        assertNull(manager.getLatestInstalledInfo(UpResourceType.HTML, "mall"));
    }

    @Test
    public void packageWhoseHashDoesNotMatchIsNotInstalled() throws Exception {
        cloud.state().addResource("h5", "mall", "1.0.0", "mall.zip", zip("index.html", "<html/>"));
        UpResourceInfo info = request(UpResourceType.HTML, "mall").get(0);
        // Overwrites the listed hash before installing; the test expects the install to be refused
        // and nothing recorded as installed.
        info.setHashStr("00000000000000000000000000000000");

        UpResourceResult<UpResourceInfo> installed = install(info, new ArrayList<>());

        assertFalse(installed.isSuccessful());
        // The extra info text tells this failure apart from the download failure in the next test.
        assertEquals("校验资源失败", installed.getExtraInfo());
        assertNull(manager.getLatestInstalledInfo(UpResourceType.HTML, "mall"));
    }

    @Test
    public void missingPackageFileFailsTheInstall() throws Exception {
        cloud.state().addResource("h5", "mall", "1.0.0", "mall.zip", zip("index.html", "<html/>"));
        UpResourceInfo info = request(UpResourceType.HTML, "mall").get(0);
        // Points the link at gone.zip, which the cloud state never received, so the download
        // fails.
        info.setLink(info.getLink().replace("mall.zip", "gone.zip"));
        // each retry of a failed download waits five seconds: none here
        manager.getSettings().setDownloadRetryCount(0);

        UpResourceResult<UpResourceInfo> installed = install(info, new ArrayList<>());

        assertFalse(installed.isSuccessful());
        assertEquals("下载资源失败", installed.getExtraInfo());
    }

    @Test
    public void presetPackagesAreExtractedAndRecordedAsPreset() throws Exception {
        File dir = folder.newFolder("preset");
        byte[] data = zip("index.html", "<html>preset</html>");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "guide.zip"))) {
            out.write(data);
        }
        // Formats the MD5 of the zip bytes as 32 hex digits. %032x restores the leading zeros that
        // BigInteger drops, so a digest starting with byte 0x0a still prints as 0a and keeps 32
        // characters.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        // One entry naming the package, its type h5, version 2.0.0, the zip file and its hash; the
        // manager reads it under the name presetResInfoList.json.
        String json = "{\"infoList\":[{\"resName\":\"guide\",\"resType\":\"h5\",\"version\":\"2.0.0\","
                + "\"filename\":\"guide.zip\",\"hashMD5\":\"" + md5 + "\"}]}";
        Files.write(new File(dir, "presetResInfoList.json").toPath(), json.getBytes(StandardCharsets.UTF_8));

        CompletableFuture<UpResourceResult<List<UpResourceInfo>>> result = new CompletableFuture<>();
        // The preset entry point is static on UpResourceInjection and answers through the callback
        // with the extracted infos.
        UpResourceInjection.presetExternalResPkg(dir.getAbsolutePath(), result::complete);

        UpResourceResult<List<UpResourceInfo>> extracted = result.get(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(extracted), extracted.isSuccessful());
        assertEquals(1, extracted.getExtraData().size());
        UpResourceInfo guide = manager.getLatestInstalledInfo(UpResourceType.HTML, "guide");
        assertNotNull(guide);
        // The installed guide is flagged as preset, which sets it apart from packages downloaded
        // through install.
        assertTrue(guide.isPreset());
        assertTrue(guide.getIndexPath().endsWith("index.html"));
    }

    @Test
    public void presetListWithATypeThisAppDoesNotKnowStillAnswersWithTheOtherPackages() throws Exception {
        File dir = folder.newFolder("preset");
        byte[] data = zip("index.html", "<html>preset</html>");
        // Both zips get the same bytes, so one MD5 fits both list entries.
        for (String name : new String[]{"later.zip", "guide.zip"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(data);
            }
        }
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        // The later entry has a resType string with no UpResourceType match. The test expects it
        // to be skipped while guide is still extracted and the overall result succeeds.
        String json = "{\"infoList\":[{\"resName\":\"later\",\"resType\":\"typeOfALaterApp\",\"version\":\"1.0.0\","
                + "\"filename\":\"later.zip\",\"hashMD5\":\"" + md5 + "\"},{\"resName\":\"guide\",\"resType\":\"h5\","
                + "\"version\":\"2.0.0\",\"filename\":\"guide.zip\",\"hashMD5\":\"" + md5 + "\"}]}";
        Files.write(new File(dir, "presetResInfoList.json").toPath(), json.getBytes(StandardCharsets.UTF_8));

        CompletableFuture<UpResourceResult<List<UpResourceInfo>>> result = new CompletableFuture<>();
        UpResourceInjection.presetExternalResPkg(dir.getAbsolutePath(), result::complete);

        UpResourceResult<List<UpResourceInfo>> extracted = result.get(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(extracted), extracted.isSuccessful());
        // One extracted info, though the list had two entries.
        assertEquals(1, extracted.getExtraData().size());
        assertNotNull(manager.getLatestInstalledInfo(UpResourceType.HTML, "guide"));
    }

    /** Runs a container action as the plugin core creates it from its registered class name. */
    private static JSONObject runAction(String name, JSONObject arguments) {
        // Finds the creator by its registered name, so registerAction must have run first; the
        // action is created for the Flutter platform.
        UpPluginAction action = PluginActionManager.getInstance().getActionCreatorWithName(name).create(PluginPlatform.Flutter);
        AtomicReference<JSONObject> result = new AtomicReference<>();
        action.setCallback(result::set);
        action.execute("resource", arguments, null);
        // The answer is read right after execute with no wait, so this helper needs the action to
        // call back before execute returns; otherwise it returns null.
        return result.get();
    }

    @Test
    public void latestInfoActionOfTheContainersAnswersTheNewestPackageAndRefusesAnUnknownType() throws Exception {
        cloud.state().addResource("h5", "mall", "1.0.0", "mall.zip", zip("index.html", "v1"));
        cloud.state().addResource("h5", "mall", "1.2.0", "mall.zip", zip("index.html", "v2"));
        // Stores mall's list locally before the action asks for its latest info.
        request(UpResourceType.HTML, "mall");
        // Registers the resource plugin's container actions, so runAction finds
        // getLatestInfoForResource by name.
        UpPluginResourceRegister.registerAction();

        JSONObject latest = runAction("getLatestInfoForResource", new JSONObject().put("type", "h5").put("name", "mall"));
        JSONObject unknown = runAction("getLatestInfoForResource", new JSONObject().put("type", "nope").put("name", "mall"));

        assertEquals("000000", latest.getString("retCode"));
        assertEquals("1.2.0", latest.getJSONObject("retData").getString("version"));
        // The newest version is only listed, not installed, so active is false.
        assertFalse(latest.getJSONObject("retData").getBoolean("active"));
        // An unknown type name is expected to answer with retCode 250002 rather than throw.
        assertEquals("250002", unknown.getString("retCode"));
    }
}
