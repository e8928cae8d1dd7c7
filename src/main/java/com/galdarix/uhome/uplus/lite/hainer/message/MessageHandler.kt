/*
 * Declares one callback that accepts any Message subtype for handling.
 */
package com.galdarix.uhome.uplus.lite.hainer.message

interface MessageHandler {

    fun <T : Message> handler(message: T)
}
