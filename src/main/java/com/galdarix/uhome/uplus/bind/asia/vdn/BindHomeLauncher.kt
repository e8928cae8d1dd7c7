/*
 * Routes the bind home page URL, over http or https, to an activity in the app's own package
 * through the navigation framework's PageLauncher contract. launchPage builds the intent only when
 * a page is given and starts it only when a context is present.
 */
package com.galdarix.uhome.uplus.bind.asia.vdn

import android.content.Context
import android.content.Intent
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

class BindHomeLauncher: PageLauncher {
    override fun launchPage(context: Context?, page: Page?) {
        page?.let {
            context?.startActivity(createIntent(context, page))
        }
    }

    override fun getHandledPaths(): Map<String, List<String>> {
        return mutableMapOf(
            "http" to mutableListOf("http://uplus.galdarix.com/uplussea/bind/homepage.html"),
            "https" to mutableListOf("https://uplus.galdarix.com/uplussea/bind/homepage.html"),
        )
    }

    private fun createIntent(context: Context, page: Page): Intent {
        val intent = Intent("com.galdarix.uhome.uplus.bind.presentation.asiahome.AsiaHomeActivity")
        intent.addFlags(page.intentFlag)
        // Restricting the package keeps the implicit action from resolving to another app's
        // activity.
        intent.setPackage(context.packageName)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }

}
