/*
 * Routes bind-flow page requests either to a screen of this app, opened by an action intent
 * limited to its own package, or to a URL opened through VirtualDomain. The id-based goToPage
 * first asks mapPageAction for a fully qualified action. A non-empty action starts an activity
 * with the parameters as string extras. Any id without an action instead has a device redirect URL
 * built on an io thread, which is then opened on the main thread, and the callback is told whether
 * this worked. The URL-based methods pass straight to VirtualDomain.
 */
package com.galdarix.uhome.uplus.bind.asia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galdarix.uhome.uplus.bind.protocol.BindIntentProgressCallback
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.IBindIntent
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.vdn.PageResultListener
import com.galdarix.uhome.vdn.VirtualDomain
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindIntentImpl : IBindIntent {

    override fun goToPage(
        bindPageId: BindPageId,
        activity: Activity?,
        parameters: Map<String, String?>?,
        callback: BindIntentProgressCallback?,
        requestCode: Int
    ) {

        // An empty action means the id is not mapped to a screen and falls through to URL routing.
        val action = mapPageAction(bindPageId)
        if (action.isNotEmpty()) {
            // 界面跳转
            activity?.goToPageForAction(action, parameters, requestCode)
            return
        }

        // The io-thread lambda reads this shallow copy instead of the caller's map.
        val newParameters = mutableMapOf<String, String?>()
        parameters?.let { newParameters.putAll(it) }

        // 拼接 参数
        // 页面跳转
        Observable.just(isDetailPage(bindPageId))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                // The URL comes only from the copied parameters.
                createDetailPageUrl(newParameters)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url ->
                getLoggerClient().info("BindingDevice BindIntentImpl goToPage  onNext")
                // Success is reported on the main thread before navigation is started.
                callback?.callback(BindIntentProgressCallback.PROGRESS_SUCCESS)
                VirtualDomain.getInstance().goToPage(url)
            }, {
                // Any error raised while building the URL lands here and is reported as failure.
                getLoggerClient().info("BindingDevice BindIntentImpl goToPage error={}", it.message)
                callback?.callback(BindIntentProgressCallback.PROGRESS_FAILURE)
            })
    }

    override fun gotoPageForResult(url: String, callback: PageResultListener?) {
        VirtualDomain.getInstance().goToPageForResult(url, callback)
    }

    /**
     * Only the url is used; the other arguments have no effect here.
     */
    override fun goToPage(
        url: String,
        activity: Activity?,
        parameters: Map<String, String?>?,
        callback: BindIntentProgressCallback?,
        requestCode: Int
    ) {
        VirtualDomain.getInstance().goToPage(url)
    }

    private fun Activity.goToPageForAction(
        action: String,
        parameters: Map<String, String?>?,
        requestCode: Int = 0
    ) {
        val intent = getIntent(parameters)
        intent.action = action
        // Limiting the intent to this app's package means the action can only resolve to one of
        // its own activities.
        intent.`package` = packageName
        // A requestCode of 0, which is the default, starts the activity without expecting a
        // result.
        if (requestCode != 0) {
            startActivityForResult(intent, requestCode)
        } else {
            startActivity(intent)
        }
    }

    /**
     * Null parameters give an empty Intent; null values are stored as null String extras under
     * their keys.
     */
    private fun getIntent(parameters: Map<String, String?>?): Intent {
        val intent = Intent()
        parameters?.let {
            it.entries.forEach { entry ->
                intent.putExtra(entry.key, entry.value)
            }
        }
        return intent
    }

    /**
     * Returns the full action name, or an empty string for ids that are routed by URL. For
     * example, PAGE_BIND_BINDING gives
     * "com.galdarix.uhome.uplus.bind.presentation.bind.BindActivity".
     */
    private fun mapPageAction(bindPageId: BindPageId) : String {
        // Each branch yields a suffix relative to the presentation package, and ids not listed
        // give "".
        val action = when(bindPageId) {
            BindPageId.PAGE_HOME_BINDHOME-> ".asiahome.AsiaHomeActivity"
            BindPageId.PAGE_MODEL_MANUALSELECTMODEL->".model.SelectModelActivity"
            BindPageId.PAGE_SEARCH_SEARCHPAGE->".model.SearchModelActivity"
            BindPageId.PAGE_STEP_STEPS->".configsteps.StepsActivity"
            BindPageId.PAGE_WIFI_WIFICONNECT->".wifi.WifiConnectActivity"
            BindPageId.PAGE_BIND_BINDING->".bind.BindActivity"
            BindPageId.PAGE_FINISH_BINDFINISH->".finish.BindFinishActivity"
            BindPageId.PAGE_FINISH_BINDFAILED->".failure.BindFailedActivity"
            BindPageId.PAGE_MODELADDITIONAL_SUPPLEMENT->".modeladditional.ManualModelAdditionalActivity"
            BindPageId.PAGE_GATEWAY_LIST->".gateway.GatewayListActivity"
            BindPageId.PAGE_RADAR_LIST->".discoverlist.DiscoverListActivity"
            BindPageId.PAGE_BIND_DEV_SCAN-> ".qrcode.DevScanActivity"
            BindPageId.PAGE_NEAR_BIND_GUIDE-> ".nearguide.NearBindGuideActivity"
            BindPageId.PAGE_NEW_DIRECT_LINK_KEY-> ".newdirectlinkkey.NewDirectLinkKeyActivity"
            BindPageId.PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE-> ".newdirectlinkchoosetype.NewDirectLinkChooseTypeActivity"
            BindPageId.PAGE_ONLY_CONFIG_NETWORK_SUCCESS-> ".qcconfigsuccess.QCConfigSuccessActivity"
            else -> ""
        }
        // For example, ".wifi.WifiConnectActivity" becomes
        // "com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectActivity".
        return if (action.isNotEmpty()) {
            "com.galdarix.uhome.uplus.bind.presentation$action"
        } else {
            action
        }
    }

    private fun isDetailPage(pageId: BindPageId): Boolean {
        return pageId == BindPageId.PAGE_DEVICE_DETAIL
    }

    /**
     * A missing deviceId, deviceName, language or prodNo becomes ""; model and typeId have no
     * default.
     */
    private fun createDetailPageUrl(parameters: Map<String, String?>) : String {
        val devicemac = parameters["deviceId"] ?: ""
        val deviceName = parameters["deviceName"] ?: ""
        val model = parameters["model"]
        val typeId = parameters["typeId"]
        val language = parameters["language"] ?: ""
        val prodNo = parameters["prodNo"] ?: ""

        // Each value is percent-encoded before being substituted, so a deviceName "My AC" appears
        // as "My%20AC", and bindSuccess is always 1.
        val url = "http://device.example/deviceRedirect.html?devicemac=%s&deviceName=%s&model=%s&typeid=%s&language=%s&prodNo=%s&bindSuccess=%s"
            .format(
                Uri.encode(devicemac), Uri.encode(deviceName),
                Uri.encode(model), Uri.encode(typeId), Uri.encode(language), Uri.encode(prodNo),
                1
            )
        return url
    }

}
