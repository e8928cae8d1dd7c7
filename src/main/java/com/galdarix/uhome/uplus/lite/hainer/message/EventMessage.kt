/*
 * Builds the JSON form of an event message, writing its event name next to the data, id and type
 * fields.
 */
package com.galdarix.uhome.uplus.lite.hainer.message

import org.json.JSONException
import org.json.JSONObject

class EventMessage : Message() {

    companion object {

    }

    private val EVENT_NAME_STR = "eventName"

    var eventName: String? = null

    override fun getMessageType(): String {
        return MessageType.EVENT
    }

    /**
     * JSONObject.put drops null values, so an unset eventName or data is left out of the output;
     * null is returned only if put throws.
     */
    override fun toJson(): String? {
        val json = JSONObject()
        try {
            json.put(DATA_STR, data)
            json.put(EVENT_NAME_STR, eventName)
            json.put(ID_STR, messageId)
            json.put(TYPE_STR, getMessageType())
            return json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }
}
