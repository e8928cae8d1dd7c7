/*
 * Exercises RustResource directly, with storage under uplus-resource in the app's files directory.
 * One test stores two versions of a package, checks which one counts as latest, and installs it.
 * It follows install progress and the result through a listener whose callbacks feed blocking
 * queues. The other test checks the code reported for uninstalling a package that was never
 * stored.
 */
package com.galdarix.uhome.uplus.rust.resource

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.galdarix.uhome.uplus.rust.resource.model.ResourceInfo
import com.galdarix.uhome.uplus.rust.resource.model.ResourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Resource packages through RustResource, on the rust_uplus stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RustResourceTest {

    private lateinit var root: File

    @Before
    fun setUp() {
        System.loadLibrary("rust_uplus")
        root = File(RuntimeEnvironment.getApplication().filesDir, "uplus-resource")
        RustResource.init(root.absolutePath, "5.3.0", "false", "1", "0")
    }

    @Test
    fun aKnownPackageIsInstalledAndFoundAsLatest() {
        // The JSON gives the type as H5, while the queries below use h5.
        val json = """{"id":1,"name":"home","version":"1.10.0","resource_type":"H5","is_server_latest":true}"""
        assertTrue(RustResource.updateResourceToBase(json).isSuccess)
        // 1.9.2 is stored second, yet 1.10.0 stays latest: the versions compare by number part by
        // part (10 is greater than 9), whereas plain string order would pick 1.9.2.
        RustResource.updateResourceToBase(json.replace("1.10.0", "1.9.2"))
        assertEquals("1.10.0", RustResource.getLatestResource("h5", "home").value!!.version)
        // Before install this call returns code 100; after install it returns the installed path.
        assertEquals(100, RustResource.getLatestInstalledResource("h5", "home").code)

        // Callbacks may arrive on another thread, so they go into queues. A poll that times out
        // returns null and fails the assertion.
        val progresses = LinkedBlockingQueue<Int>()
        val results = LinkedBlockingQueue<ResourceResult<ResourceInfo>>()
        val task = RustResource.install("h5", "home", "1.10.0", "1", object : ResourceInfoListener() {
            override fun onResourceInfoChange(result: ResourceResult<ResourceInfo>?) {
                results.add(result!!)
            }

            override fun onResourceInfoProgressChange(progress: Int, resourceinfo: ResourceInfo) {
                progresses.add(progress)
            }
        })

        assertTrue(task.isSuccess)
        // The first progress report received must already be 100.
        assertEquals(100, progresses.poll(5, TimeUnit.SECONDS))
        val installed = results.poll(5, TimeUnit.SECONDS)!!
        assertTrue(installed.isSuccess)
        assertEquals(ResourceType.H5, installed.value!!.resourceType)
        assertTrue(File(installed.value!!.path!!).isDirectory)
        assertEquals(installed.value!!.path, RustResource.getLatestInstalledResource("h5", "home").value!!.path)
        // Both stored versions remain in the normal list after the install.
        assertEquals(2, RustResource.searchNormalResourceList("h5", "home").value!!.size)
    }

    @Test
    fun uninstallingAPackageNotInstalledReportsItsCode() {
        val results = LinkedBlockingQueue<Any>()
        // A null result is turned into "no result", so it can be told apart from a timeout, where
        // poll returns null.
        RustResource.unInstall("h5", "absent", "1.0.0", object : ResourceInfoListener() {
            override fun onResourceInfoChange(result: ResourceResult<ResourceInfo>?) {
                results.add(result ?: "no result")
            }

            override fun onResourceInfoProgressChange(progress: Int, resourceinfo: ResourceInfo) {
            }
        })
        val result = results.poll(5, TimeUnit.SECONDS)
        assertTrue("the listener got: $result", result is ResourceResult<*>)
        assertEquals(ResourceResult.RESOURCE_NOT_FOUND, (result as ResourceResult<*>).code)
    }
}
