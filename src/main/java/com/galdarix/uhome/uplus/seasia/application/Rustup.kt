/*
 * Sets up the RustSecurity layer by initialising it and then handing it an AES key.
 */
package com.galdarix.uhome.uplus.seasia.application

import com.galdarix.uhome.uplus.rust.security.RustSecurity

object Rustup {
    fun init() {
        // Called before setAesKey so that the key goes to an already initialised module.
        RustSecurity.init()
        // The key is a single encoded string literal, passed to RustSecurity as written.
        RustSecurity.setAesKey("e4R5h5DDghLDJiBTaGs7iJihjT2qkp9A5t+vx0uaP3Nsnz1CujiHO4Hyc+aGbUL9jTpWDW3QqPZSK5LrU/9CIZhC5jLhAsrQBXFboYPhEOMq6PNECSrg3gNVqPxHM3P7s1j9g4I7KuZZ283umHVi9Lc7yCCYU/fupQJJ50I9JNlK7fAvJjC6dd7L9aeHb1gfEAVanQP1DpQQM7VlRwK5NfsfYwhqhttjO6S/tjqfLr/KKCOyc1mwpPyoEznyAKlyLdzOakEr9VSmKK+KmlaMCRDO8NWuzYGDbfRjBINnG6duKdinvLhyJrhjLB+VzzIkxJNWXaqNK4EDbbxyf8YGpU==")
    }
}
