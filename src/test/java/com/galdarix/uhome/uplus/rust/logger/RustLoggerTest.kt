/*
 * Checks RustLogger's file output in files/logs of the app. setUp loads the native library,
 * initializes at INFO level and waits for a successful init callback. Each test flushes pending
 * async writes with drain before it reads any file. The three tests cover level filtering,
 * changing the level and reading it back, and compressing the recent logs into a zip that is then
 * listed.
 */
package com.galdarix.uhome.uplus.rust.logger

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

/**
 * Logging through RustLogger into files, on the rust_uplus stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RustLoggerTest {

    private lateinit var directory: File

    @Before
    fun setUp() {
        // The library has to be loaded before any RustLogger call reaches native code.
        System.loadLibrary("rust_uplus")
        val context = RuntimeEnvironment.getApplication()
        val initialized = CountDownLatch(1)
        // A blank directory makes RustLogger use files/logs of the app.
        RustLogger.initialize(context, LoggerConfig().apply { logLevel = LogLevel.INFO }, object : RustLogger.InitListener {
            override fun onInitialized(success: Boolean) {
                if (success) initialized.countDown()
            }
        })
        // Only a true callback counts the latch down, so a failed init also makes this wait time
        // out after 5 seconds.
        assertTrue(initialized.await(5, TimeUnit.SECONDS))
        directory = File(context.filesDir, "logs")
    }

    /** Async calls run in order, so the reply of a later one means the earlier ones are done. */
    private fun drain() {
        val done = CountDownLatch(1)
        // updateUserId is called only for its reply.
        RustLogger.updateUserId("u1") { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun entriesAtOrAboveTheLevelAreWrittenToTheLogFile() {
        RustLogger.info("Net", "sent {} bytes", listOf("42"))
        RustLogger.debug("Net", "hidden detail")
        RustLogger.error("Net", "failed")
        drain()

        // single() requires exactly one uplog_*.log file. The debug entry sits below INFO, so it
        // must be absent.
        val text = directory.listFiles { f -> f.name.startsWith("uplog_") && f.name.endsWith(".log") }!!
            .single().readText()
        assertTrue(text, text.contains("INFO [0] Net: sent 42 bytes"))
        assertTrue(text, text.contains("ERROR [0] Net: failed"))
        assertFalse(text, text.contains("hidden detail"))
    }

    @Test
    fun theLevelCanBeChangedAndReadBack() {
        // At ERROR level the warn entry is dropped. isNullOrEmpty also passes when no log file or
        // directory exists at all.
        assertTrue(RustLogger.setLogLevel(LogLevel.ERROR).success)
        assertEquals(LogLevel.ERROR, RustLogger.getLogLevel().data)

        RustLogger.warn("Net", "not written")
        drain()
        assertTrue(directory.listFiles { f -> f.name.endsWith(".log") }.isNullOrEmpty())
    }

    @Test
    fun recentLogsAreZippedAndListed() {
        RustLogger.warn("Net", "to be zipped")
        drain()

        // With deleteSources = true no .log file is left afterwards. data is the zip's path, and
        // listZipFiles must return a value equal to it.
        val zip = RustLogger.compressRecentLogs(7, deleteSources = true, outName = "upload").data!!

        assertEquals(zip, RustLogger.listZipFiles().data)
        // The zip holds one entry, from the single log file written above.
        ZipFile(zip).use { assertEquals(1, it.size()) }
        assertTrue(directory.listFiles { f -> f.name.endsWith(".log") }.isNullOrEmpty())
    }
}
