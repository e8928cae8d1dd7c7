/*
 * Exercises UpStorageManager over a SimplePathDatabase as a typed store whose keys are
 * slash-separated paths, so a key like count/a is a sub-node of count. setUp opens a fresh manager
 * through open before each test, and a test can call open again for a second manager over the same
 * file name and password. Assertions trace put results, read defaults, value ordering of
 * sub-nodes, sums on parent nodes and the exact sequence of listener notices.
 */
package com.galdarix.uhome.uplus.storage

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.galdarix.uhome.uplus.storage.database.simplepath.SimplePathDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The default store: UpStorageManager over SimplePathDatabase.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpStorageManagerTest {

    /**
     * Replaced in setUp before each test.
     */
    private lateinit var storage: UpStorage

    @Before
    fun setUp() {
        storage = open()
    }

    /**
     * Opens up-storage.db with password pw; calling it again gives a second manager over the same
     * file.
     */
    private fun open(): UpStorage =
        UpStorageManager(SimplePathDatabase(RuntimeEnvironment.getApplication(), "up-storage.db", "pw"), true)

    @Test
    fun putAndGetEachType() {
        assertTrue(storage.putIntValue("int", 7))
        // 1L shl 40 is 1099511627776, past the Int range, so this checks the long path keeps more
        // than 32 bits.
        assertTrue(storage.putLongValue("long", 1L shl 40))
        assertTrue(storage.putFloatValue("float", 1.5f))
        assertTrue(storage.putDoubleValue("double", 2.25))
        assertTrue(storage.putBooleanValue("bool", true))
        assertTrue(storage.putStringValue("string", "text"))
        // Putting the same type again returns true and overwrites, so 8 is read back.
        assertTrue(storage.putIntValue("int", 8))

        assertEquals(8, storage.getIntValue("int", 0))
        assertEquals(1L shl 40, storage.getLongValue("long", 0L))
        assertEquals(1.5f, storage.getFloatValue("float", 0f), 0f)
        assertEquals(2.25, storage.getDoubleValue("double", 0.0), 0.0)
        assertTrue(storage.getBooleanValue("bool", false))
        assertEquals("text", storage.getStringValue("string", null))
        assertEquals(-1, storage.getIntValue("missing", -1))
    }

    @Test
    fun aNodeKeepsItsType() {
        storage.putStringValue("name", "text")

        // The node was created as a string: an int put returns false, an int read falls back to
        // the default -1, and the string stays.
        assertFalse(storage.putIntValue("name", 1))
        assertEquals(-1, storage.getIntValue("name", -1))
        assertEquals("text", storage.getStringValue("name", null))
    }

    @Test
    fun subNodesComeInValueOrderAndTheParentSumsThem() {
        storage.putIntValue("count/a", 3)
        storage.putIntValue("count/b", 1)
        storage.putIntValue("count/c", 2)
        storage.putIntValue("count/c/deep", 9)
        storage.putStringValue("words/b", "y")
        storage.putStringValue("words/a", "x")

        // ASC sorts by value: b is 1, c is 2, a is 3. count/c/deep is absent, so only direct
        // children are listed.
        assertEquals(listOf("count/b", "count/c", "count/a"), storage.getIntSubNodes("count", UpOrderedType.ASC)!!.map { it.name })
        assertEquals(listOf("count/a", "count/c", "count/b"), storage.getIntSubNodes("count", UpOrderedType.DESC)!!.map { it.name })
        // words/b was put first, yet words/a comes back first.
        assertEquals(listOf("words/a", "words/b"), storage.getStringSubNodes("words")!!.map { it.name })
        // 15 is 3 + 1 + 2 + 9, so the parent counts count/c's own 2 and also count/c/deep's 9.
        assertEquals(15, storage.getIntValue("count", 0))
        // A number node with sub-nodes reads as their sum and can't be set itself.
        assertFalse(storage.updateNode("count", 100))
        // The sub-nodes of count are int nodes, so asking for long ones gives null rather than an
        // empty list.
        assertNull(storage.getLongSubNodes("count", UpOrderedType.ASC))
    }

    @Test
    fun listenersHearChangesOfTheirKey() {
        val heard = mutableListOf<String>()
        val listener = object : OnDataChangeListener {
            override fun onDataChanged(storage: UpStorage, action: String, key: String) {
                heard.add("$action $key")
            }
        }
        // The node listener on total is told with the parent key and action update, even for the
        // put that creates total/a.
        storage.registerNodeChangeListener("total", listener)
        storage.registerDataChangeListener("mem", listener)

        storage.putIntValue("total/a", 1)
        storage.putIntValue("total/a", 2)
        storage.putMemoryString("mem", "v")
        // Putting the same value again is not reported: only one update mem is heard.
        storage.putMemoryString("mem", "v")
        storage.deleteMemoryString("mem")
        storage.unregisterNodeChangeListener("total", listener)
        storage.putIntValue("total/a", 3)

        // The put after unregistering adds nothing, so total appears twice, not three times.
        assertEquals(listOf("update total", "update total", "update mem", "delete mem"), heard)
    }

    @Test
    fun clearedNodesAreGoneAndCanBePutAgain() {
        storage.putStringValue("name", "text")

        storage.clearAllNodes()

        // After clearAllNodes, name reads as the null default and can be put again.
        assertNull(storage.getStringValue("name", null))
        assertTrue(storage.putStringValue("name", "again"))
        assertEquals("again", storage.getStringValue("name", null))
    }

    @Test
    fun nodesOutliveTheStoreThatWroteThem() {
        storage.putStringValue("device/1", "a")
        storage.putStringValue("device/2", "b")
        storage.putStringValue("kept", "c")
        // Deleting device removes device/1 and device/2 together, while kept stays.
        assertTrue(storage.deleteNode("device"))

        // A second manager on the same file sees both the deletion and the kept value.
        val reopened = open()

        assertEquals("c", reopened.getStringValue("kept", null))
        assertNull(reopened.getStringValue("device/1", null))
        assertNull(reopened.getStringSubNodes("device"))
    }
}
