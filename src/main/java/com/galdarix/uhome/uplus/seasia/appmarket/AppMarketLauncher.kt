/*
 * Registers one https address as a handled path and, when that page is launched, passes the
 * context to CommonUtil.gotoAppMarket rather than opening the page itself.
 */
package com.galdarix.uhome.uplus.seasia.appmarket

import android.content.Context
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

class AppMarketLauncher : PageLauncher {

    override fun getHandledPaths(): MutableMap<String, MutableList<String>>? {
        val urlList = mutableMapOf<String, MutableList<String>>()
        urlList["https"] = VdnHelper.asList("https://home.vendor.example/uplussea/main/appmarket.html")
        return urlList
    }

    override fun launchPage(context: Context?, page: Page?) {
        // A null context makes the launch do nothing.
        context?.let { CommonUtil.gotoAppMarket(it) }
    }

}
