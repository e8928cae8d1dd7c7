/*
 * Routes the Wi-Fi connect web path to the native Wi-Fi connect activity. getHandledPaths
 * registers one https URL. When launchPage is called, it builds an intent restricted to this app's
 * package and starts it. The intent carries device fields copied from the query of the page's
 * origin URL, plus the page's own bundle.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifi

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

/**
 * launch controller for wifi_connect page
 */
class WifiConnectLauncher : PageLauncher {

    companion object {
        /**
         * This is the only path getHandledPaths registers, stored under the "https" scheme key.
         */
        private const val TARGET_URL: String =
            "https://app.example/app/bind/wificonnect.html"
    }

    override fun launchPage(context: Context?, page: Page?) {
        // A null context or page turns the launch into a silent no-op.
        if (page == null || context == null) {
            return
        }
        context.startActivity(this.createIntent(context, page))
    }

    override fun getHandledPaths(): MutableMap<String, MutableList<String>> {
        return mutableMapOf(
            "https" to mutableListOf(TARGET_URL)
        )
    }

    private fun createIntent(context: Context, page: Page): Intent {
        val intent = Intent("com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectActivity")
        val origin = Uri.parse(page.getOriginUrl())
        // A fixed marker tells the activity it was opened from a web page, and the referer is
        // always the device detail page id.
        val wifiPageFromType: String = "wifiPageFromH5"
        intent.putExtra("wifiPageFromType", wifiPageFromType)
        // Missing query parameters are put as null extras; for example, a URL with only deviceId
        // yields null deviceName and prodNo.
        intent.putExtra("deviceId", origin.getQueryParameter("deviceId"))
        intent.putExtra("deviceName", origin.getQueryParameter("deviceName"))
        intent.putExtra("prodNo", origin.getQueryParameter("prodNo"))
        intent.putExtra("referUrl", BindPageId.PAGE_DEVICE_DETAIL.pageId)
        intent.addFlags(page.getIntentFlag())
        // Setting the package keeps this action-only intent from resolving to an activity in
        // another app.
        intent.setPackage(context.packageName)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }
}
