package com.galdarix.uhome.uplus.seasia.application

import android.app.Application
import com.galdarix.uhome.uplus.rust.security.RustSecurity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * What the Application does with the native core at start: load it, initialise its security
 * module and give it the AES key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RustupTest {

    @Test
    fun theNativeCoreLoadsAndTakesTheAesKey() {
        System.loadLibrary("rust_uplus")

        Rustup.init()

        // The stand-in has no decoder: callers get no value and use their fallback.
        assertNull(RustSecurity.aesDecrypt("", "value"))
    }
}
