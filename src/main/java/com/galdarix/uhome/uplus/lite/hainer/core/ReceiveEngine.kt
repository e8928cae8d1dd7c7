/*
 * Entry point for raw messages from JavaScript; parsing them may throw JSONException.
 */
package com.galdarix.uhome.uplus.lite.hainer.core

import org.json.JSONException

interface ReceiveEngine {

      @Throws(JSONException::class)
      fun receiveFromJs(message: String)
}
