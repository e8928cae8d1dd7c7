/*
 * Checks which UpStorage the storage injection hands out after initialize, with the Rust storage
 * switch off and on, and what that store holds across simulated launches. Each test goes through
 * launch, which clears the injection's private static initialized flag so initialize runs again in
 * the same process. oldStore opens its own manager on the same database file name and password, so
 * a test can seed the old store before a launch or read back what a launch wrote to it.
 */
package com.galdarix.uhome.uplus.storage

import android.app.Application
import com.galdarix.uhome.uplus.storage.database.simplepath.SimplePathDatabase
import com.galdarix.uhome.uplus.storage.strategy.MixStorageAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The store the app starts with: the default one, and the mix of old and Rust store (with the
 * migration into the Rust store) when the Rust storage switch is on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpStorageInjectionTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Loaded before each test, ahead of any launch.
        System.loadLibrary("rust_uplus")
    }

    /** The app initialises once per process; each call here stands for a new launch. */
    private fun launch(isRustStorageEnabled: Boolean): UpStorage {
        // get(null) reads the field as a static; setting the AtomicBoolean back to false lets the
        // next initialize call go through as on a fresh start.
        val initialized = UpStorageInjection::class.java.getDeclaredField("initialized")
        initialized.isAccessible = true
        (initialized.get(null) as AtomicBoolean).set(false)
        UpStorageInjection.initialize(context, "pw", isRustStorageEnabled)
        return UpStorageInjection.getStorage()
    }

    /**
     * Each call opens a new manager on up-storage.db, with the same password that launch passes to
     * initialize.
     */
    private fun oldStore() = UpStorageManager(SimplePathDatabase(context, "up-storage.db", "pw"), true)

    @Test
    fun theDefaultStoreKeepsValuesAcrossLaunches() {
        val storage = launch(false)
        assertTrue(storage is UpStorageManager)
        storage.putStringValue("app_current_lan_key", "th")

        // The value put through the first launch's storage is read through the second launch's
        // storage.
        assertEquals("th", launch(false).getStringValue("app_current_lan_key", null))
    }

    @Test
    fun withTheSwitchOnTheOldStoreIsMigratedAndReadFromTheRustStore() {
        oldStore().apply {
            putStringValue("app_current_lan_key", "th")
            putIntValue("count/a", 2)
            putIntValue("count/b", 5)
        }

        val storage = launch(true)

        assertTrue(storage is MixStorageAdapter)
        assertEquals("th", storage.getStringValue("app_current_lan_key", null))
        // DESC orders by value, highest first: count/b holds 5 and count/a holds 2, so the
        // migrated sub-nodes kept their int values.
        assertEquals(listOf("count/b", "count/a"), storage.getIntSubNodes("count", UpOrderedType.DESC)!!.map { it.name })
        // Writes go to both stores.
        storage.putStringValue("app_current_lan_key", "en")
        assertEquals("en", oldStore().getStringValue("app_current_lan_key", null))
    }

    @Test
    fun theMigrationRunsOnceUntilALaunchWithTheSwitchOff() {
        oldStore().putStringValue("key", "first")
        launch(true)
        oldStore().updateNode("key", "second")

        // The old store was changed to second after the first migration, yet this launch still
        // reads first, so the migration did not run again.
        assertEquals("first", launch(true).getStringValue("key", null))
        launch(false)
        // A launch with the switch off in between lets this one migrate again and pick up second.
        assertEquals("second", launch(true).getStringValue("key", null))
    }

    @Test
    fun rustStoreListenersAreToldWithTheAppsStorage() {
        val storage = launch(true)
        val heard = LinkedBlockingQueue<Pair<UpStorage, String>>()
        storage.registerNodeChangeListener("home", object : OnDataChangeListener {
            override fun onDataChanged(storage: UpStorage, action: String, key: String) {
                heard.add(storage to "$action $key")
            }
        })

        storage.putStringValue("home/room", "kitchen")

        // poll waits up to 5 seconds and returns null on timeout, which the !! turns into a
        // failure.
        val (told, change) = heard.poll(5, TimeUnit.SECONDS)!!
        // Compared by identity: the listener is handed the very object the injection exposes.
        assertSame(UpStorageInjection.storage, told)
        assertEquals("add home/room", change)
    }
}
