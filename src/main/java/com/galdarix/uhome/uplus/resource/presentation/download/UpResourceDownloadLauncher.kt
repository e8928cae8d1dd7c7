package com.galdarix.uhome.uplus.resource.presentation.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

/**
 * Opens the download page of a resource that is not installed (UpResourceDownloadHelper's
 * address, and the screen's TEMPLATE) in UpResourceDownloadActivity.
 */
class UpResourceDownloadLauncher : PageLauncher {
    override fun getHandledPaths(): Map<String, List<String>> = mapOf("http" to listOf(
        "http://uplus.galdarix.com/uplusapp/UpResource/download.html", "http://app.example/uplusapp/UpResource/download.html"))

    override fun launchPage(context: Context, page: Page) {
        val intent = Intent(context, UpResourceDownloadActivity::class.java).addFlags(page.intentFlag)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        // with no page open the router hands over the application's context
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
