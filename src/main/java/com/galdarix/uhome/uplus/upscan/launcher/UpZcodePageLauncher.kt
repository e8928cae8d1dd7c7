/*
 * Claims the scan-auth https URL for the router and opens UpZcodeActivity for it. Unlike
 * ScanPageLauncher, this launcher's intent sets no scan type and no scanRules extra. It carries
 * only the page's intent flags and router bundle.
 */
package com.galdarix.uhome.uplus.upscan.launcher

import android.content.Context
import android.content.Intent
import com.galdarix.uhome.uplus.upscan.upzcode.UpZcodeActivity
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

class UpZcodePageLauncher : PageLauncher {
    companion object {
        private const val TARGET_URL = "https://app.vendor.example/uplusapp/scan/scanauthpage.html"
    }

    override fun launchPage(context: Context?, page: Page?) {
        // If either argument is null, no activity starts.
        if (page != null && context != null) {
            val intent = createIntent(context, page)
            context.startActivity(intent)
        }
    }

    /**
     * Maps the https scheme to a one-item list that holds TARGET_URL.
     */
    override fun getHandledPaths(): MutableMap<String, MutableList<String>> {
        val paths = mutableListOf<String>()
        paths.add(TARGET_URL)
        val map = mutableMapOf<String, MutableList<String>>()
        map["https"] = paths
        return map
    }

    private fun createIntent(context: Context, page: Page): Intent {
        val intent = Intent(context, UpZcodeActivity::class.java)
        intent.addFlags(page.intentFlag)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }
}
