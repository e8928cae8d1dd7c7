/*
 * Registers a DiscoveryReminder callback that opens the discovery screen in this app's package,
 * passing the reminded device id.
 */
package com.galdarix.uhome.uplus.bind

import android.content.Context
import android.content.Intent
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryReminder
import com.galdarix.uhome.uplus.bind.protocol.IBindReminder

class BindReminderImpl : IBindReminder {

    override fun register(context: Context) {
        DiscoveryReminder.setOnRemindListener(context) {
            val intent = Intent("com.galdarix.uhome.uplus.bind.presentation.discovery.DiscoveryActivity")
            // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP removes activities
            // above an existing instance of that screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.`package` = context.packageName
            intent.putExtra("device_id", it.deviceId)
            context.startActivity(intent)
        }
    }

}
