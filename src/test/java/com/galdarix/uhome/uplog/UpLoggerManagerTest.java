/*
 * Exercises the logging library end to end under Robolectric. A shared setup points the singleton
 * manager at a temporary directory and installs an upload hook that records each file list it
 * receives and reports success at once. Tests that use the singleton log through hooked system
 * calls or the hook logger, then poll the log directory, because the entries are written on a
 * background thread. Two tests instead build their own writer with separate settings, to check
 * flushing at shutdown and the size total after old version folders are cleaned. The setup runs
 * once and the upload list is static, so singleton tests share files, uploads and settings.
 */
package com.galdarix.uhome.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplog.core.UpLogSettings;
import com.galdarix.uhome.uplog.core.UpLoggerManager;
import com.galdarix.uhome.uplog.core.callback.UpLoadCallback;
import com.galdarix.uhome.uplog.core.delegate.impl.UpLogWriteLogToFiles;
import com.galdarix.uhome.uplog.core.model.LogMessageModel;
import com.galdarix.uhome.uplog.hook.LogSysTool;
import com.galdarix.uhome.uplus.upsystem.UpSystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpLoggerManagerTest {
    /**
     * Each list of files the upload hook is handed, in call order. It is synchronized because the
     * hook may run off the test thread. The first test reads entries 0 and 1, which holds only if
     * no earlier test uploaded.
     */
    private static final List<List<File>> uploads = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stays null until the first setup, so it doubles as the once-only guard.
     */
    private static File logRoot;

    /** Once a class: the application exists only from the first test on, not in a @BeforeClass. */
    @Before
    public void initUpLog() throws Exception {
        // Returning early keeps initialize and the settings calls from running again on the
        // singleton, so later tests reuse the first directory.
        if (logRoot != null) {
            return;
        }
        logRoot = Files.createTempDirectory("uplog").toFile();
        Map<String, String> modules = new HashMap<>();
        // Module map handed to initialize, with one entry keyed by the tag that the first test
        // later finds in the file.
        modules.put("[UpHook]", "hook");
        // Upload stub: it records the list and calls onSuccess on the calling thread with no
        // delay, so a timed-out latch means the hook never ran.
        UpLoggerInjection.initialize(RuntimeEnvironment.getApplication(), (files, callback) -> {
            uploads.add(files);
            if (callback != null) {
                callback.onSuccess();
            }
        }, modules);
        UpLogSettings settings = UpLoggerInjection.provideManager().getUpLogSettings();
        settings.setSaveLogPath(logRoot.getPath());
        settings.setVersionName("5.3.0");
        // Turns on file writing, the system-log hook and consent, with DEBUG as the lowest level
        // kept; the second test relies on TRACE falling below it.
        settings.enableWriteLog(true);
        UpLoggerInjection.setLoggerLevel(UpLogLevel.DEBUG);
        UpLoggerInjection.enableHookSysLog(true);
        UpLoggerInjection.setPrivacyAgree(true);
    }

    /**
     * Joins the text of every entry directly in dir whose name ends in ".log", in listFiles order.
     * Subfolders are skipped, and a missing or empty directory yields "".
     */
    private static String readLogs(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".log")) {
                    text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return text.toString();
    }

    /** Waits for the writer thread, which takes entries in batches of ten. */
    private static String awaitLogsContaining(File dir, String expected) throws Exception {
        String text = "";
        // Polls up to 100 times at 50 ms, about five seconds. It returns the last text read even
        // if expected never showed up, so callers must assert on it themselves.
        for (int i = 0; i < 100 && !text.contains(expected); i++) {
            Thread.sleep(50);
            text = readLogs(dir);
        }
        return text;
    }

    @Test
    public void hookedSystemLogOfAModuleIsWrittenToTheLogFileAndUploadedAsAZip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ten calls make one full batch for the writer. Each call is expected to log a line tagged
        // "[UpSystem]" through the hooked system log.
        for (int i = 0; i < 10; i++) {
            UpSystemUtils.getScreenType(activity);
        }
        // The directory the manager actually writes to, read back from its settings.
        File logDir = new File(UpLoggerManager.getInstance().getUpLogSettings().getSaveLogPath());

        String text = awaitLogsContaining(logDir, "[UpSystem]getScreenType minWidthDp");
        assertTrue(text, text.contains("[UpSystem]getScreenType minWidthDp"));
        assertTrue(text.contains("[UpHook]"));

        CountDownLatch uploaded = new CountDownLatch(1);
        UpLoggerInjection.uploadLogFile(new UpLoadCallback() {
            @Override
            public void onSuccess() {
                uploaded.countDown();
            }

            @Override
            public void onFailed(Throwable throwable) {
            }

            @Override
            public void progress(int progress) {
            }

            @Override
            public void onComplete() {
            }
        });
        assertTrue(uploaded.await(5, TimeUnit.SECONDS));
        // First file of the first recorded upload; it must be a zip whose first entry is a .log
        // file.
        File zip = uploads.get(0).get(0);
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertTrue(zipFile.entries().nextElement().getName().endsWith(".log"));
        }

        // A second check must upload again, and its first file must be the same zip object, so the
        // pending zip is sent as it is rather than rebuilt under another name.
        UpLoggerManager.getInstance().checkNeedToUploadLogFiles();
        assertEquals(2, uploads.size());
        assertEquals(zip, uploads.get(1).get(0));
    }

    @Test
    public void sensitiveValuesAndLogsBelowTheLevelNeverReachTheFile() throws Exception {
        // TRACE is below the DEBUG level set up once, so this line must be dropped before writing.
        LogSysTool.UpHookLogger.logger().trace("trace-line-not-written");
        // Ten warnings again fill a batch. The value after "accessToken=" must reach the file as
        // six asterisks, and the raw value must not appear anywhere.
        for (int i = 0; i < 10; i++) {
            LogSysTool.UpHookLogger.logger().warn("login accessToken=secret-value-42 done");
        }
        File logDir = new File(UpLoggerManager.getInstance().getUpLogSettings().getSaveLogPath());

        String text = awaitLogsContaining(logDir, "accessToken=******");
        assertTrue(text, text.contains("login accessToken=****** done"));
        assertFalse(text.contains("secret-value-42"));
        assertFalse(text.contains("trace-line-not-written"));
    }

    @Test
    public void entriesNotYetHandedToTheWriterAreWrittenAtShutdown() throws Exception {
        // Fresh settings and writer, apart from the singleton. Only three entries, fewer than a
        // batch, are written, so they are still pending when shutdown is called.
        UpLogSettings settings = new UpLogSettings();
        settings.setSaveLogPath(Files.createTempDirectory("uplog-shutdown").toString());
        settings.setVersionName("5.3.0");
        UpLogWriteLogToFiles writer = new UpLogWriteLogToFiles(settings);
        for (int i = 0; i < 3; i++) {
            writer.writeToFile(new LogMessageModel("2026-12-18-06:00:00.000000+0000", UpLogLevel.INFO,
                    "[UpHook]", false, "last line " + i, "session", "0"));
        }

        // The file is read right after with no polling, so shutdown must write the pending entries
        // before it returns.
        writer.shutdown();

        String text = readLogs(new File(settings.getSaveLogPath()));
        assertTrue(text, text.contains("last line 0") && text.contains("last line 2"));
    }

    @Test
    public void cleaningTheHistoryLowersTheTrackedTotalSoLaterWritesKeepTheLogFile() throws Exception {
        UpLogSettings settings = new UpLogSettings();
        settings.setSaveLogPath(Files.createTempDirectory("uplog-clean").toString());
        settings.setVersionName("5.3.0");
        // Folder for an older version under the same root, holding a sparse file 100,000 bytes
        // short of the total size limit, so the tracked total starts near the cap.
        File oldVersion = new File(settings.getSaveRootPath(), "5.2.0");
        assertTrue(oldVersion.mkdirs());
        try (RandomAccessFile old = new RandomAccessFile(new File(oldVersion, "old.log"), "rw")) {
            old.setLength(settings.getTotalLogSize() - 100_000);
        }
        UpLogWriteLogToFiles writer = new UpLogWriteLogToFiles(settings);
        File logDir = new File(settings.getSaveLogPath());
        for (int i = 0; i < 10; i++) {
            writer.writeToFile(new LogMessageModel("2026-12-18-07:00:00.000000+0000", UpLogLevel.INFO,
                    "[UpHook]", false, "first " + i, "session", "0"));
        }
        // Ten entries make a full batch; waits until the last one is on disk before cleaning.
        awaitLogsContaining(logDir, "first 9");

        // Cleaning runs in the background: poll up to about five seconds for the old folder to
        // vanish, then wait 200 ms more for the tracked total to drop.
        writer.cleanHistoryLogCache();
        for (int i = 0; i < 100 && oldVersion.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        // Ten entries of over 20,000 characters each come to about 200,000 bytes, more than the
        // 100,000 bytes of room before cleaning. If the old size still counted, the limit would be
        // passed and "first 0" would be expected to be gone.
        for (int i = 0; i < 10; i++) {
            writer.writeToFile(new LogMessageModel("2026-12-18-07:00:00.000000+0000", UpLogLevel.INFO,
                    "[UpHook]", false, "second " + i + "x".repeat(20_000), "session", "0"));
        }
        writer.shutdown();

        String text = readLogs(logDir);
        assertTrue(text.contains("second 9"));
        assertTrue(text.contains("first 0"));
    }

    @Test
    public void crashTimesFindTheLogFileThatWasBeingWrittenAndExceptionsWaitForUpload() throws Exception {
        // Twenty error lines fill two batches; the wait ends once the first batch is on disk.
        for (int i = 0; i < 20; i++) {
            LogSysTool.UpHookLogger.logger().error("before crash " + i);
        }
        File logDir = new File(UpLoggerManager.getInstance().getUpLogSettings().getSaveLogPath());
        awaitLogsContaining(logDir, "before crash 0");

        // The current time in the same pattern as the log timestamps. A crash at this moment must
        // map to exactly the one file being written.
        String now = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSSSSSZ", Locale.US).format(new Date());
        List<File> found = UpLoggerManager.getInstance().searchLogWhenCrash(Collections.singletonList(now));
        assertEquals(1, found.size());
        assertTrue(new String(Files.readAllBytes(found.get(0).toPath()), StandardCharsets.UTF_8).contains("before crash 0"));

        // After one exception text is written, exactly one file starting "ExceptionInfo_" must be
        // waiting; no other singleton test may leave one behind.
        UpLoggerManager.getInstance().writeExceptionInfo("java.lang.IllegalStateException: boom");
        List<File> exceptions = UpLoggerManager.getInstance().checkExceptionFile();
        assertEquals(1, exceptions.size());
        assertTrue(exceptions.get(0).getName().startsWith("ExceptionInfo_"));
    }
}
