package com.galdarix.uhome.uplus.sedeviceinitkit.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

/**
 * Opens a device's redirect page, the address a bind's success (BindIntentImpl) and a security
 * caution (SecurityCautionHandler.DEVICE_URL) send the device to, in DeviceRedirectActivity.
 */
class DeviceRedirectLauncher : PageLauncher {
    override fun getHandledPaths(): Map<String, List<String>> = mapOf("http" to listOf(
        "http://device.example/deviceRedirect.html", "http://portal.example/redirect/deviceRedirect.html"))

    override fun launchPage(context: Context, page: Page) {
        val intent = Intent(context, DeviceRedirectActivity::class.java).addFlags(page.intentFlag)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        // with no page open the router hands over the application's context
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
