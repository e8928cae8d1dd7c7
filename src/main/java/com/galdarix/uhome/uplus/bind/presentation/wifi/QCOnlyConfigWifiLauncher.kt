/*
 * Routes one https page address to an in-app Wi-Fi connection screen. The navigator reads
 * getHandledPaths to learn the scheme and URL this launcher serves, then calls launchPage, which
 * builds the intent from the page's origin URL query and starts it.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifi

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

class QCOnlyConfigWifiLauncher : PageLauncher {

    override fun launchPage(context: Context?, page: Page?) {
        // A missing context or page does nothing instead of throwing.
        if (page == null || context == null) {
            return
        }
        context.startActivity(createIntent(context, page))
    }

    override fun getHandledPaths(): MutableMap<String, MutableList<String>> {
        return mutableMapOf("https" to mutableListOf(TARGET_URL))
    }

    private fun createIntent(context: Context, page: Page): Intent {
        val intent = Intent("com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectActivity")
        intent.putExtra("wifiPageFromType", "wifiPageFromH5")
        // Query parameters absent from the origin URL become null extras.
        val uri = Uri.parse(page.originUrl)
        intent.putExtra("deviceId", uri.getQueryParameter("deviceId"))
        intent.putExtra("deviceName", uri.getQueryParameter("deviceName"))
        intent.putExtra("prodNo", uri.getQueryParameter("prodNo"))
        intent.putExtra("referUrl", BindPageId.PAGE_DEVICE_DETAIL.pageId)
        intent.addFlags(page.intentFlag)
        // Limiting to this app's package keeps the action string from resolving to another app.
        intent.setPackage(context.packageName)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }

    companion object {
        private const val TARGET_URL = "https://home.vendor.example/homeapp/bind/wificonnect.html"
    }
}
