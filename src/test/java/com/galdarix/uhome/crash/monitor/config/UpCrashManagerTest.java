/*
 * Sets up the crash manager with a config that turns off logcat, custom info and related-log
 * uploads. It then checks that a report written before privacy consent is kept and not uploaded.
 * It also checks that a thread crash after consent is zipped, uploaded to the crash path under the
 * client id, and removed along with its zip. Uploads are read from the cloud rule's state,
 * filtered by path. Two further tests check that a named ROM keeps its maker without changing the
 * library's ROM constants, and that a shell command producing more output than a pipe holds still
 * ends with code 0.
 */
package com.galdarix.uhome.crash.monitor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.walkud.rom.checker.Rom;

import kotlin.Unit;
import repackage.com.haier.uhome.crash.monitor.AppContext2;
import repackage.com.haier.uhome.crash.monitor.CrashTracker;
import repackage.com.haier.uhome.crash.monitor.RomHelper;
import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Crash reporting as the app sets it up (UPInitKitInjection's config, South-East Asia, production):
 * xCrash captures a Java crash of any thread into a report; the report is uploaded to the crash
 * server only once the user has accepted the privacy agreement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpCrashManagerTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Captured when the test instance is built, before any test replaces the handler, and restored
     * after each test so the crash library's handler does not outlive the test.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void crashIsCapturedAndUploadedOnlyAfterPrivacyConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the handler xCrash hands the crash on to (setJavaRethrow), in place of the platform's
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        InitConfig config = new InitConfig();
        config.setJavaLogcat(false);
        config.setNativeLogcat(false);
        config.setCustomDeviceInfo(false);
        config.setCustomTopTaskInfo(false);
        config.setCustomUserInfo(false);
        config.setReportUserInfo(false);
        config.setUploadRelatedLog(false);
        // Initialisation is queued on the module's serial executor, so awaitCrashThread follows
        // before anything relies on it.
        UpCrashManager.INSTANCE.initCrashReportManager(app, "app-1", "", "SoutheastAsia", "shengchan", config);
        UpCrashManager.INSTANCE.setClientId("client-1");
        awaitCrashThread();

        // without consent the report xCrash hands over is kept, not uploaded
        File reportDir = new File(app.getExternalFilesDir(null), "logs/upcrashreport");
        // A report file placed directly in the report folder, ending in .xcrash so that reports()
        // counts it.
        File earlier = new File(reportDir, "tombstone_00000000000000000001_5.3.0__app.java.xcrash");
        Files.write(earlier.toPath(), "java stacktrace:\njava.lang.IllegalStateException\n".getBytes(StandardCharsets.UTF_8));
        // Hands the file over as the crash library does after capturing a Java crash; with no
        // consent yet, the file must stay on disk and nothing must be uploaded.
        CrashTracker.INSTANCE.onJavaCrash(earlier.getPath(), null);
        assertTrue(earlier.exists());
        assertTrue(crashUploads().isEmpty());

        UpCrashManager.INSTANCE.setPrivacyAgree(true);
        // Crashes a new thread; now that consent has been given, the captured report is uploaded.
        crashIn("after consent");

        List<CloudState.Upload> uploads = crashUploads();
        // Only the new crash is uploaded; the report from before consent is not sent just because
        // consent was given.
        assertEquals(1, uploads.size());
        assertEquals("/applog/v1/upload/crash/logfile", uploads.get(0).path());
        assertEquals("client-1", uploads.get(0).userId());
        String report = unzip(uploads.get(0).data());
        assertTrue(report.contains("java.lang.IllegalStateException: after consent"));
        // The report must carry the custom dimensions line even with the custom-info options
        // turned off.
        assertTrue(report.contains("CustomCrashInfoReportDimensions="));
        // the uploaded report and its zip are removed; the one from before consent stays
        assertEquals(1, reports(reportDir, ".xcrash"));
        assertTrue(earlier.exists());
        assertEquals(0, reports(reportDir, ".zip"));
    }

    /** The crash server's uploads: the cloud stand-in is process-wide, other tests' uploads may still land. */
    private List<CloudState.Upload> crashUploads() {
        // Filters by path prefix; a crash upload's path is /applog/v1/upload/crash/logfile.
        List<CloudState.Upload> uploads = cloud.state().uploads();
        uploads.removeIf(upload -> !upload.path().startsWith("/applog/"));
        return uploads;
    }

    private static void crashIn(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // The crash handlers run on the dying thread, so capture has happened by the time join
        // returns, within 10 seconds.
        thread.join(10_000);
    }

    @Test
    public void theHarmonyRomLeavesTheLibraryRomsAsTheyAre() {
        // newRom takes a ROM name and a maker. The test checks that the maker comes back and that
        // the library's own constant keeps its own maker.
        Rom harmony = RomHelper.newRom("harmony", "HUAWEI");

        assertEquals("HUAWEI", harmony.getMa());
        assertEquals("360", Rom._360OS.getMa());
    }

    @Test
    public void aShellCommandWithMoreOutputThanAPipeHoldsEnds() throws Exception {
        // Reflection, because ShellUtils and execCommand are reached through setAccessible rather
        // than called directly.
        Method exec = Class.forName("repackage.com.haier.uhome.crash.monitor.ShellUtils")
                .getDeclaredMethod("execCommand", String.class, boolean.class);
        exec.setAccessible(true);
        FutureTask<Object> run = new FutureTask<>(
                () -> exec.invoke(null, "yes | head -c 200000; yes | head -c 200000 >&2", false));
        new Thread(run).start();

        // Runs on its own thread, so a hang fails with a TimeoutException after 20 seconds instead
        // of blocking the test.
        Object result = run.get(20, TimeUnit.SECONDS);
        // The returned object's result field holds the command's exit code.
        Field code = result.getClass().getDeclaredField("result");
        code.setAccessible(true);
        assertEquals(0, code.getInt(result));
    }

    /** Crash init runs on the module's serial executor; waits until it has run. */
    private static void awaitCrashThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Queued behind init on the same serial executor, so the latch counting down means init
        // has already run.
        AppContext2.INSTANCE.runSerially(() -> {
            latch.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private static int reports(File dir, String suffix) {
        // listFiles returns null when the directory does not exist or cannot be read, and that
        // counts as zero.
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        return files == null ? 0 : files.length;
    }

    private static String unzip(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Reads only the first entry; the returned text is the entry's name, a newline, then
            // its contents as UTF-8.
            ZipEntry entry = in.getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return entry.getName() + "\n" + out.toString(StandardCharsets.UTF_8);
        }
    }
}
