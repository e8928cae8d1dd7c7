/*
 * Converts response messages to and from JSON, with an exception field carrying error text beside
 * the id and data.
 */
package com.galdarix.uhome.uplus.lite.hainer.message

import org.json.JSONException
import org.json.JSONObject

class ResponseMessage: Message() {

    companion object {
        private val EXCEPTION_STR = "exception"

        fun toObject(jsonStr: String): ResponseMessage {
            val msg =  ResponseMessage()
            try {
                val json = JSONObject(jsonStr)
                // getString throws when a value cannot be read as a string, and the catch then
                // returns a partly filled message. For example, if data fails, messageId is kept
                // while data and exception keep their initial values.
                msg.messageId = if (json.has(ID_STR)) json.getString(ID_STR) else null
                msg.data = if (json.has(DATA_STR)) json.getString(DATA_STR) else null
                msg.exception = if (json.has(EXCEPTION_STR)) json.getString(EXCEPTION_STR) else null
                return msg
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return msg
        }
    }


    var exception: String? = null

    override fun getMessageType(): String {
        return MessageType.RESPONSE
    }

    /**
     * A null exception or data is omitted from the output, since put drops null values.
     */
    override fun toJson(): String? {
        val json = JSONObject()
        try {
            json.put(ID_STR, messageId)
            json.put(DATA_STR, data)
            json.put(TYPE_STR, getMessageType())
            json.put(EXCEPTION_STR, exception)
            return json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }
}
