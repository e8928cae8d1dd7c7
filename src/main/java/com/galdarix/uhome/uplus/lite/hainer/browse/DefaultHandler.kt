/*
 * Fallback plugin handler that ignores the input data and answers every call with a JSON reply
 * whose retCode is 000001 and whose retInfo names the plugin as not implemented.
 */
package com.galdarix.uhome.uplus.lite.hainer.browse

import org.json.JSONObject

class DefaultHandler : PluginHandler() {

    var TAG = "DefaultHandler"

    override fun handler(pluginName: String, data: String?, function: CallBackFunction) {
        val jo = JSONObject()
        jo.put("retCode", "000001")
        jo.put("retInfo", "$pluginName notImplemented")
        function.onCallBack(jo.toString())
    }


}
