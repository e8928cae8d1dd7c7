package com.galdarix.uhome.uplus.rust.security

import com.galdarix.uhome.uplus.rust.channels.ProguardKeep

/**
 * Security module of the native core: it is initialised once, then given the app's AES key, and
 * decrypts values of the app's configuration with it.
 */
@ProguardKeep
object RustSecurity {
    external fun init()

    external fun setAesKey(key: String)

    /**
     * Returns null when the value can't be decrypted; callers fall back to an empty value.
     */
    external fun aesDecrypt(iv: String, data: String): String?
}
