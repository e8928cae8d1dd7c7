/*
 * Exercises the session calls of RustUserDomain after a fresh init in each test. An observer is
 * registered and tokens are written with updateOauthData, then read back with the user id and
 * state. Logout must then be reported both to the observer and to its callback, after which no
 * OAuth data is returned. The observer is removed at the end by the id that addObserver returned.
 */
package com.galdarix.uhome.uplus.rust.userdomain

import android.app.Application
import android.os.Looper
import com.galdarix.uhome.uplus.rust.userdomain.model.Platform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The session calls of lib_userdomain through RustUserDomain, on the rust_uplus stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RustUserDomainTest {

    @Before
    fun setUp() {
        System.loadLibrary("rust_uplus")
        RustUserDomain.init("app", "key", "5.3.0", "client", 2, false, "zh-cn", "8", Platform.SoutheastAsia)
    }

    @Test
    fun tokensGivenAreReadBackAndLogOutIsObserved() {
        val events = LinkedBlockingQueue<String>()
        val observerId = RustUserDomain.addObserver(object : UserDomainListener() {
            override fun onReceive(event: String) {
                events.add(event)
            }
        })
        assertTrue(observerId.isSuccess)

        // Writing tokens is expected to raise ON_REFRESH_TOKEN_SUCCESS to the observer.
        RustUserDomain.updateOauthData("access", 7200L, "refresh", null, "Bearer", "uhome", "user-1", "uc-1")

        val auth = RustUserDomain.getOauthData()
        assertTrue(auth.isSuccess)
        assertEquals("access", auth.value!!.accessToken)
        assertEquals(7200L, auth.value!!.expiresIn)
        assertEquals("uc-1", auth.value!!.ucUserId)
        // After the tokens are written, getState reports 1.
        assertEquals(1, RustUserDomain.getState().value)
        assertEquals(UserDomainListener.ON_REFRESH_TOKEN_SUCCESS, events.poll(5, TimeUnit.SECONDS))

        val loggedOut = LinkedBlockingQueue<Boolean>()
        RustUserDomain.logout { loggedOut.add(it.isSuccess) }
        assertEquals(UserDomainListener.ON_LOG_OUT, events.poll(5, TimeUnit.SECONDS))
        // The callback is posted to the main looper.
        val deadline = System.currentTimeMillis() + 5000
        // Idles the main looper and sleeps 10 ms per round, for up to 5 real seconds, so
        // background work can post the callback.
        while (loggedOut.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(true, loggedOut.poll())
        // After logout, reading the OAuth data fails.
        assertFalse(RustUserDomain.getOauthData().isSuccess)
        // Removes the observer by its id so it is not left registered once the test ends.
        RustUserDomain.removeObserver(observerId.value!!)
    }
}
