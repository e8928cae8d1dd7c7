/*
 * Checks RustStorage's typed key-value store after init with the app's database directory. It
 * covers a put and get for each type, refusal of an empty name, ordered sub-node queries, and
 * change listeners. Names are slash-separated paths, and deleting a node also removes the nodes
 * below it.
 */
package com.galdarix.uhome.uplus.rust.storage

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
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * lib_storage through RustStorage, on the rust_uplus stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RustStorageTest {

    @Before
    fun setUp() {
        System.loadLibrary("rust_uplus")
        val context = RuntimeEnvironment.getApplication()
        // Only the parent of the path is used, which is the databases directory; no file named
        // ignore is involved.
        RustStorage.init(context.getDatabasePath("ignore").parent!!)
    }

    @Test
    fun putAndGetEachType() {
        assertEquals(true, RustStorage.putIntValue("int", 7).value)
        // 1L shl 40 is 1,099,511,627,776, which is beyond the Int range, so the round trip shows
        // the value is kept as a long.
        assertEquals(true, RustStorage.putLongValue("long", 1L shl 40).value)
        assertEquals(true, RustStorage.putDoubleValue("double", 2.25).value)
        assertEquals(true, RustStorage.putBooleanValue("bool", true).value)
        assertEquals(true, RustStorage.putStringValue("string", "text").value)

        assertEquals(7, RustStorage.getIntValue("int", 0).value)
        assertEquals(1L shl 40, RustStorage.getLongValue("long", 0L).value)
        // 2.25 is exact in binary, so a delta of 0.0 is enough.
        assertEquals(2.25, RustStorage.getDoubleValue("double", 0.0).value!!, 0.0)
        assertEquals(true, RustStorage.getBooleanValue("bool", false).value)
        assertEquals("text", RustStorage.getStringValue("string", null).value)
        // Another type's node reads as the default.
        assertEquals(-1, RustStorage.getIntValue("string", -1).value)
    }

    @Test
    fun anEmptyNameIsRefusedBeforeTheNativeCall() {
        // An empty name gives code 1 and the value false.
        val result = RustStorage.putIntValue("", 1)

        assertEquals(1, result.code)
        assertFalse(result.value!!)
    }

    @Test
    fun subNodesComeInTheAskedOrder() {
        RustStorage.putFloatValue("scores/a", 2.5f)
        RustStorage.putFloatValue("scores/b", 0.5f)
        RustStorage.putFloatValue("scores/c", 1.5f)
        RustStorage.putFloatValue("scores/c/deep", 9f)

        // Order 1 sorts by value, descending: a 2.5, c 1.5, b 0.5. Order 0 below gives the
        // reverse. scores/c/deep (9) is not listed because only direct children are returned.
        val descending = RustStorage.getFloatSubNodes("scores", 1).value!!

        assertEquals(listOf("scores/a", "scores/c", "scores/b"), descending.map { it.name })
        assertEquals(listOf(2.5f, 1.5f, 0.5f), descending.map { it.value })
        assertEquals(listOf("scores/b", "scores/c", "scores/a"), RustStorage.getFloatSubNodes("scores", 0).value!!.map { it.name })
        // Deleting the parent removes its children too, so the next query returns an empty list,
        // not null.
        assertTrue(RustStorage.deleteNode("scores").value!!)
        assertEquals(emptyList<NodeData<Float>>(), RustStorage.getFloatSubNodes("scores", 0).value)
    }

    @Test
    fun listenersHearNodeAndMemoryChanges() {
        val heard = LinkedBlockingQueue<String>()
        val listener = object : OnDataChangeListener {
            override fun onDataChanged(action: String, name: String) {
                heard.add("$action $name")
            }
        }
        // The node listener on home hears the add of the child home/room and the delete of home.
        // The memory listener hears update even on the first put of session.
        RustStorage.addNodeChangedListener("home", listener)
        RustStorage.addMemoryChangedListener("session", listener)

        RustStorage.putStringValue("home/room", "kitchen")
        RustStorage.putMemoryString("session", "s1")
        RustStorage.deleteNode("home")

        // The events are expected in the order the calls were made.
        assertEquals("add home/room", heard.poll(5, TimeUnit.SECONDS))
        assertEquals("update session", heard.poll(5, TimeUnit.SECONDS))
        assertEquals("delete home", heard.poll(5, TimeUnit.SECONDS))
        assertEquals("s1", RustStorage.getMemoryString("session", null).value)
    }
}
