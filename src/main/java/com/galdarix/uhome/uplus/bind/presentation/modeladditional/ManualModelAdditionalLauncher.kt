/*
 * Registers one https URL with the page router and turns a matching Page into an intent for the
 * model supplement activity, limited to the app's own package. The type_id and device_id query
 * parameters are copied into the two extras that the activity requires. The page's intent flags
 * and VDN bundle are attached before the activity starts.
 */
package com.galdarix.uhome.uplus.bind.presentation.modeladditional

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

/**
 * 补充型号页面的PageLauncher
 */
class ManualModelAdditionalLauncher : PageLauncher {
    companion object {

        private const val TARGET_URL = "https://app.example/uplussea/bind/deviceaddmodeladditional.html"

    }

    override fun launchPage(context: Context?, page: Page?) {
        // If either the context or the page is null, nothing is started.
        if (page != null && context != null) {
            context.startActivity(createIntent(context, page))
        }
    }

    override fun getHandledPaths(): Map<String, List<String>> {
        return mutableMapOf(Pair("https", mutableListOf(TARGET_URL)))
    }

    private fun createIntent(context: Context, page: Page): Intent {
        val intent = Intent("com.galdarix.uhome.uplus.bind.presentation.modeladditional.ManualModelAdditionalActivity")
        val uri = Uri.parse(page.originUrl)
        // A missing query parameter puts a null extra, which the activity turns into an empty
        // string and then finishes.
        intent.putExtra("model_supplement_type_id", uri.getQueryParameter("type_id"))
        intent.putExtra("model_supplement_device_id", uri.getQueryParameter("device_id"))
        intent.addFlags(page.intentFlag)
        val packageName = context.packageName
        // setPackage limits resolution of the action string to components inside this app's own
        // package.
        intent.setPackage(packageName)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }
}
