/*
 * Opens the Wi-Fi settings dialog activity for its web path, after the scan start-up inherited
 * from BasePageLauncher. While building the intent, it looks up the product's appTypeName in
 * memory storage, keyed by the prono query parameter. It then places a new ProductInfo holding
 * only that name into DeviceBindDataCache before the activity starts.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifidialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper
import org.json.JSONObject

/**
 * launch controller for WifiDialogActivity
 */
class QCWifiConnectDialogLauncher : BasePageLauncher() {

    /**
     * Prefix of the storage key; for example, product code ABC gives the key productInfo-ABC.
     */
    private val PRODUCT_INFO_KEY = "productInfo-"

    companion object {
        private const val TARGET_URL: String =
                "https://app.example/app/bind/wifisettingalert.html"
    }

    override fun launchPage(context: Context?, page: Page?) {
        // This runs before the null check, so scans start even when context or page is null and no
        // activity opens.
        super.launchPage(context, page)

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
        val origin = Uri.parse(page.getOriginUrl())
        val prono = origin.getQueryParameter("prono")
        loggerClient.info(
            "BindingDevice QCWifiConnectDialogLauncher  createIntent proNo={} ",
            prono
        )
        val intent = Intent("com.galdarix.uhome.uplus.bind.presentation.wifidialog.WifiDialogActivity")
        // A new ProductInfo is assigned to the cache, so only appTypeName is set on it and other
        // fields keep their defaults.
        val productInfo = ProductInfo()
        productInfo.appTypeName = getAppTypeNameFromStorage(prono)
        DeviceBindDataCache.getInstance().productInfo = productInfo
        intent.addFlags(page.getIntentFlag())
        intent.setPackage(context.packageName)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }

    private fun getAppTypeNameFromStorage(productCode: String?): String {
        // A null, empty or whitespace-only code skips the storage lookup and yields an empty name.
        if (productCode.isNullOrBlank()) {
            return ""
        }
        val key = PRODUCT_INFO_KEY + productCode
        return try {
            val memoryString = UpStorageInjection.getStorage()
                .getMemoryString(key, null)
            // A missing entry becomes an empty JSON string, which JSONObject rejects. That
            // exception, like a missing appTypeName key, is caught below and gives an empty name.
            JSONObject(memoryString ?: "")
                .getString("appTypeName")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
