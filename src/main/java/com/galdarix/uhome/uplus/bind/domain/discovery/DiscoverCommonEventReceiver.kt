/*
 * Listens for broadcasts and turns a switch message into starting or stopping the discovery remind
 * flow. Only the sea_maintab_switch action is handled: its messageData extra is parsed as JSON,
 * the body field is read, and a body of "0" runs StartRemindFlow while any other body runs
 * StopRemindFlow. A null context or intent, an empty action and any other action are only logged.
 */
package com.galdarix.uhome.uplus.bind.domain.discovery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galdarix.uhome.uplus.bind.domain.usecase.StartRemindFlow
import com.galdarix.uhome.uplus.bind.domain.usecase.StopRemindFlow
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import org.json.JSONObject

/**
 * @Desc: 接收外部消息
 **/
class DiscoverCommonEventReceiver : BroadcastReceiver() {
    companion object {
        const val KEY_MESSAGE_DATA = "messageData"
        const val KEY_BODY = "body"
        const val PARAMETER_KEY = "sea_maintab_switch"
        const val PARAMETER_VALUE_Y = "0"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        loggerClient.info("BindingDevice DiscoverCommonEventReceiver action={},{},{}",
            intent?.action, intent?.data, intent?.extras.toString())
        if (context != null && intent != null) {
            when (intent.action.isNullOrEmpty()) {
                false -> {
                    when (intent.action) {
                        PARAMETER_KEY -> {
                            // The extra must be a String holding a JSON object; a missing or
                            // non-string extra fails the cast, and invalid JSON or a missing body
                            // field makes JSONObject throw.
                            val value = JSONObject(intent.extras?.get(KEY_MESSAGE_DATA) as String)
                            val body = value.getString(KEY_BODY)
                            loggerClient.info("BindingDevice DiscoverCommonEventReceiver value={},{}",
                                value, body)
                            body?.let {
                                when (it) {
                                    PARAMETER_VALUE_Y -> {
                                        StartRemindFlow().executeUseCase()
                                    }
                                    else -> {
                                        StopRemindFlow().executeUseCase()
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }


    }

}
