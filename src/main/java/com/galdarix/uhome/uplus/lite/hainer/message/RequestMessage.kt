/*
 * Converts request messages to and from JSON. toObject reads a string field by field, and toJson
 * writes the id, data, type, request name and green-channel flag back out. The type key is written
 * but never read back. If the string is not valid JSON, the error is printed and a RequestMessage
 * with its initial values is returned.
 */
package com.galdarix.uhome.uplus.lite.hainer.message

import org.json.JSONException
import org.json.JSONObject

class RequestMessage : Message() {

    companion object {

        private val REQUEST_NAME_STR = "requestName"
        private val GREEN_CHANNEL_STR = "greenChannel"

        fun toObject(jsonStr: String): RequestMessage {
            val msg = RequestMessage()
            try {
                val json = JSONObject(jsonStr)
                // The has() checks keep absent keys null, where optString alone would give a
                // fallback. A present number or nested object is stored as its text.
                msg.messageId = if (json.has(ID_STR)) json.optString(ID_STR) else null
                msg.data = if (json.has(DATA_STR)) json.optString(DATA_STR) else null
                msg.requestName = if (json.has(REQUEST_NAME_STR)) json.optString(REQUEST_NAME_STR) else null
                // A missing key means true, matching the field default. optBoolean gives false for
                // a present value that is neither a boolean nor a true/false string.
                msg.greenChannel = if (json.has(GREEN_CHANNEL_STR)) json.optBoolean(GREEN_CHANNEL_STR) else true
                return msg
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return msg
        }
    }

    var requestName: String? = null
    var greenChannel: Boolean = true

    override fun getMessageType(): String {
        return MessageType.REQUEST
    }

    /**
     * Null requestName or data is omitted because put drops nulls, while greenChannel is always
     * written.
     */
    override fun toJson(): String? {
        val json = JSONObject()
        try {
            json.put(ID_STR, messageId)
            json.put(DATA_STR, data)
            json.put(TYPE_STR, getMessageType())
            json.put(REQUEST_NAME_STR, requestName)
            json.put(GREEN_CHANNEL_STR, greenChannel)
            return json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

}
