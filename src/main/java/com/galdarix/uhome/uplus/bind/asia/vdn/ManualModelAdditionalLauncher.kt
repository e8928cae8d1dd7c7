/*
 * Opens the model supplement screen for the one https URL this launcher claims. launchPage does
 * nothing unless both context and page are non-null. createIntent reads type_id and device_id from
 * the page's origin URL and carries them as extras. It also adds the page's intent flags and VDN
 * bundle before the intent is started.
 */
package com.galdarix.uhome.uplus.bind.asia.vdn

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

/**
 * Opens ManualModelAdditionalActivity for the model supplement page.
 */
class ManualModelAdditionalLauncher : PageLauncher {
    companion object{
        private const val TARGET_URL  = "https://app.example/uplussea/bind/deviceaddmodeladditional.html"
    }

    override fun launchPage(context: Context?, page: Page?) {
        if (page != null && context != null) {
            context.startActivity(createIntent(context, page))
        }
    }

    override fun getHandledPaths(): MutableMap<String, MutableList<String>> {
        return mutableMapOf(
            Pair("https", mutableListOf(TARGET_URL))
        )
    }

    private fun createIntent(context: Context, page: Page): Intent {
        val intent = Intent("com.galdarix.uhome.uplus.bind.presentation.modeladditional.ManualModelAdditionalActivity")
        // A query parameter missing from the origin URL comes back null and is stored as a null
        // extra.
        val hideUri: Uri = Uri.parse(page.originUrl)
        val q_type_id = hideUri.getQueryParameter("type_id")
        val q_device_id = hideUri.getQueryParameter("device_id")
        intent.putExtra("model_supplement_type_id", q_type_id);
        intent.putExtra("model_supplement_device_id", q_device_id)
        //set launch flags
        intent.addFlags(page.intentFlag)
        // Restricting the action-based intent to this app's package keeps it from resolving to
        // another app's activity.
        intent.setPackage(context.packageName)
        //set extra bundle
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }
}
