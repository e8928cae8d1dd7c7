/*
 * Maps the common-scan https URL onto UpZcodeActivity. The router reads getHandledPaths to learn
 * which URL this launcher claims, then calls launchPage. launchPage builds an intent that sets the
 * common scan type and forwards the URL's scanRules query value.
 */
package com.galdarix.uhome.uplus.upscan.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galdarix.uhome.uplus.upscan.Constants
import com.galdarix.uhome.uplus.upscan.upzcode.UpZcodeActivity
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

class ScanPageLauncher : PageLauncher {
    companion object {
        private const val TARGET_URL = "https://app.vendor.example/uplusapp/scan/scanpage.html"
    }

    override fun launchPage(context: Context?, page: Page?) {
        // If either argument is null, nothing launches and nothing is reported.
        if (page != null && context != null) {
            val intent = createIntent(context, page)
            context.startActivity(intent)
        }
    }

    /**
     * The map is keyed by scheme, and its single https entry lists this launcher's full target
     * URL.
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
        val uri = Uri.parse(page.originUrl)
        intent.putExtra(Constants.PARAM_SCAN_TYPE, Constants.SCAN_TYPE_COMMON)
        // getQueryParameter returns null when the page URL has no scanRules, and then the extra is
        // null. For example, a URL ending in ?scanRules=abc puts "abc" into the extra.
        intent.putExtra(Constants.PARAM_SCAN_RULE, uri.getQueryParameter(Constants.PARAM_SCAN_RULE))
        intent.addFlags(page.intentFlag)
        // Carries the page's router data along inside the intent.
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }
}
