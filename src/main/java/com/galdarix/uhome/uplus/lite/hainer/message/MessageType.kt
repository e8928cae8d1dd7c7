/*
 * Holds the type strings that the request, response and event messages return from getMessageType.
 */
package com.galdarix.uhome.uplus.lite.hainer.message

interface MessageType {
    companion object{
        const val REQUEST = "request"
        const val RESPONSE = "response"
        const val EVENT = "event"
    }
}
