package com.galdarix.uhome.uplus.lite.hainer.message

/**
 * A message between the page's script and the container: its id (a response carries the id of
 * its request), its data (a JSON string) and its type.
 */
abstract class Message {

    companion object {
        const val ID_STR = "messageId"
        const val DATA_STR = "data"
        const val TYPE_STR = "type"
    }

    var messageId: String? = null

    var data: String? = null

    abstract fun getMessageType(): String

    abstract fun toJson(): String?
}
