/*
 * Turns a request from the page into a subscription to changes of the device location switch. With
 * "enable" true, it builds a listener that posts each switch change as a changed event. It
 * subscribes that listener under a key made from the event name and plugin id, and adds it to
 * LocationStatusManager only if subscribing succeeds. With "enable" false, it unsubscribes the
 * same key and removes the returned object from the manager. The listener field keeps the last
 * added listener so that release can detach it before the base release runs.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.action

import android.app.Activity
import com.galdarix.uhome.seasia.plugin.uplocationplugin.LocationStatusChanged
import com.galdarix.uhome.seasia.plugin.uplocationplugin.manager.LocationStatusManager
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil
import org.json.JSONObject

class LocationEnabledChangeAction(pluginPlatform: PluginPlatform) : UpLocationPluginAction(pluginPlatform) {
    private var listener: LocationStatusChanged? = null

    override fun getAction(): String = ACTION

    /**
     * A null or empty event name skips all subscription work and replies with code 000002, with
     * the raw arguments put into the message.
     */
    override fun execute(pluginUnid: String, arguments: JSONObject, activity: Activity) {
        super.execute(pluginUnid, arguments, activity)
        val eventName = eventName

        if (eventName != null && !eventName.isEmpty()) {
            // A missing "enable" counts as false, so such a call takes the unsubscribe branch.
            val arg: Boolean = arguments.optBoolean("enable", false)

            // For example, event "evt" and plugin id "p1" give "evt_p1". The enable call and the
            // disable call meet on this same key.
            val eventKey = eventName + "_" + pluginUnid

            // Runs for both enabling and disabling, before any listener is added or removed.
            LocationStatusManager.register(activity.applicationContext)
            if (arg) {
                val statusListener = object : LocationStatusChanged {
                    // Each change posts {"messageName": eventName, "switchStatus": enable}. If a
                    // put fails, the trace is printed and the object is still sent.
                    override fun onLocationStatusChanged(enable: Boolean) {
                        var data = JSONObject()
                        try {
                            data.put("messageName", eventName)
                            data.put("switchStatus", enable)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        onChanged(createChangedData(eventName, data))
                    }
                }
                // Set before subscribing and cleared again below if subscribing is not possible.
                // This way release only detaches a listener that was actually added.
                listener = statusListener
                if (subscriberManager == null || subscriberManager.get() == null
                        || !subscriberManager.get().subscribeEvent(eventKey, statusListener)) {
                    listener = null
                } else {
                    LocationStatusManager.addListener(statusListener)
                }
            } else {
                if (subscriberManager != null && subscriberManager.get() != null) {
                    val list = subscriberManager.get().unsubscribeEvent(eventKey)
                    // The object returned by unsubscribeEvent for this key is cast back to the
                    // listener that was added on enable.
                    if (list != null) LocationStatusManager.removeListener(list as LocationStatusChanged)
                }
            }
            // Reached on both branches, whatever the outcome of subscribing or unsubscribing.
            onResult(createSuccessResult(null))
        } else {
            val message = String.format("参数无效(%s)", arguments.toString())
            onResult(ResultUtil.createJsonResult("000002", message, null))
        }
    }

    override fun isListener(): Boolean {
        return true
    }

    /**
     * Detaches only the listener kept in the field, then hands over to the base release.
     */
    override fun release() {
        val current = listener
        if (current != null) LocationStatusManager.removeListener(current)
        super.release()
    }

    companion object {
        const val ACTION = "locationEnabledChange"
    }
}
