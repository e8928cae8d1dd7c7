/*
 * Reports only whether the check succeeded, with no code or message.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface BindAuthResultCallback {

    fun callback(isSuccess: Boolean)
}
