/*
 * Listens for common event broadcasts and, when the message name is AppResume, refreshes language
 * resources through UpLanguageInjection.getCommonResource() if the stored last-update time is zero
 * or older than the interval. A null context or intent, or an empty action, ends handling early,
 * and other actions and message names are ignored. The receiver only reads the timestamp.
 */
package com.galdarix.uhome.uplanguage.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galdarix.uhome.uplanguage.UpLanguageInjection
import com.galdarix.uhome.uplanguage.log.Log
import com.galdarix.uhome.uplus.storage.UpStorageInjection

class MessageReceiver : BroadcastReceiver() {

    companion object {
        const val LAST_UPDATE_TIME = "language-last-update-time"
        const val COMMON_EVENT_MESSAGE = "com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE"
    }


    private val TAG = "MessageReceiver"
    private val MESSAGE_NAME = "messageName"
    private val MESSAGE_APP_RESUME = "AppResume"
    /**
     * 86,400,000 ms per day times 24 gives 2,073,600,000 ms.
     */
    private val UPDATE_INTERVAL = 24L * 60 * 60 * 1000 * 24 // 24 days

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        val action = intent.action
        if (action.isNullOrEmpty()) {
            Log.logger().error("$TAG action = null, return")
            return
        }
        when (action) {
            COMMON_EVENT_MESSAGE -> {
                val messageName = intent.getStringExtra(MESSAGE_NAME)
                when(messageName) {
                    MESSAGE_APP_RESUME -> {
                        Log.logger().debug("$TAG receive AppResume")
                        if (shouldUpdate()) {
                            Log.logger().debug("$TAG shouldUpdate")
                            UpLanguageInjection.getCommonResource()
                        }
                    }
                }
            }
        }
    }

    private fun shouldUpdate(): Boolean {
        // Reads the timestamp stored under LAST_UPDATE_TIME, defaulting to 0 when absent; this
        // method never writes it back.
        val lastUpdateTime = UpStorageInjection.getStorage().getLongValue(LAST_UPDATE_TIME, 0L)
        // A missing or zero timestamp means no update was ever recorded. A resume then
        // triggers a refresh, which starts the 24-day cycle.
        if (lastUpdateTime == 0L) {
            return true
        }
        val currentTimeMillis = System.currentTimeMillis()
        // The comparison is strict: with the last update at t, a resume at exactly t +
        // 2,073,600,000 does not refresh, and one a millisecond later does.
        return lastUpdateTime + UPDATE_INTERVAL < currentTimeMillis
    }
}
