/*
 * Drives the page that connects the phone to the device's Wi-Fi. It registers itself with the view
 * when constructed, passes device info to the view, chooses where a rebind goes, and reports page
 * events to Firebase. Every analytics call reads the shared product and binding info from
 * DeviceBindDataCache, so that cache must be filled before these calls run. Most events go through
 * one private helper that adds the page category and leaves out null fields. A foreground
 * listener, registered under a caller-chosen key, logs on each return to the foreground whether
 * the phone's current SSID matches the product's Wi-Fi name.
 */
package com.galdarix.uhome.uplus.bind.presentation.connectap

import android.content.Context

import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo.EntranceType
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.interfaceutil.ForegroundSwitchListener
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.timestampToDate

class ConnectApPresenter(private val mContext: Context, private val mView: ConnectApContract.View) :
    ConnectApContract.Presenter {

    /**
     * Sent as the "category" value of every event this presenter reports, pop-up clicks included.
     */
    private val category = "ConnectWifiPage"

    /**
     * The view gets this presenter at construction, so no separate setPresenter call is needed.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    /**
     * Wraps the two values in a new ConnectApInfo on each call before handing it to the view.
     */
    override fun updateAppInfos(appType: String, hotCode: String) {
        val info: ConnectApInfo = ConnectApInfo(appType, hotCode)
        mView.updateViews(info)
    }

    override fun afreshBind() {
        val entranceType = DeviceBindDataCache.getInstance().getBindingInfo().getEntranceType()
        // Radar and alert entrances, in both the plain and QC variants, return to the home page.
        // Every other entrance goes back to the smart network setup step page.
        if (entranceType == EntranceType.RADAR ||
            entranceType == EntranceType.ALERT ||
            entranceType == EntranceType.QC_BIND_ALERT ||
            entranceType == EntranceType.QC_BIND_RADAR
        ) {
            //跳转到首页
            mView.switchToHomePage()
        } else {
            //回到智能配网步骤界面
            mView.switchToStepPage()
        }
    }

    /**
     * Page-view event: sends content type, model, entrance and bind type, with no label, time or
     * status.
     */
    override fun firebaseAnalyticsPageAppear() {
        val productInfo = DeviceBindDataCache.getInstance().getProductInfo()
        val bindingInfo = DeviceBindDataCache.getInstance().getBindingInfo()
        firebaseAnalytics(
            null,
            productInfo.appTypeName,
            productInfo.model,
            FireBaseTraceTool.getEntrance(bindingInfo.getEntranceType()),
            productInfo.haiGeekConfigBindType,
            null,
            null,
            "DeviceBind_View"
        )
    }

    /**
     * Click event for the connect button. The label embeds the product name, so an appTypeName of
     * "Fridge" gives "Connect Fridge Wi-Fi", and operate_time carries the click time.
     */
    override fun firebaseAnalyticsConnectClick() {
        val productInfo = DeviceBindDataCache.getInstance().getProductInfo()
        firebaseAnalytics(
            "Connect " + productInfo.appTypeName + " Wi-Fi",
            productInfo.appTypeName,
            productInfo.model,
            null,
            null,
            timestampToDate(System.currentTimeMillis()),
            null,
            "DeviceBind_Click"
        )
    }

    /**
     * Uses the same event id as the connect click and is told apart by the "close" label.
     */
    override fun firebaseAnalyticsBackClick() {
        val productInfo = DeviceBindDataCache.getInstance().getProductInfo()
        firebaseAnalytics(
            "close",
            productInfo.appTypeName,
            productInfo.model,
            null,
            null,
            timestampToDate(System.currentTimeMillis()),
            null,
            "DeviceBind_Click"
        )
    }

    /**
     * Pop-up clicks skip the map helper and go straight to FireBaseTraceTool with this page's
     * category.
     */
    override fun fireAnalyticsPopClick(contentTitle: String, contentText: String?, label: String) {
        FireBaseTraceTool.fireAnalyticsPopClick(category, contentTitle, contentText, label)
    }

    override fun registerForegroundSwitchListener(key: String) {
        BindLifecycleManager.registerForegroundSwitchListener(key, object : ForegroundSwitchListener {
            override fun change(isFrontDesk: Boolean) {
                // Only the switch back to the foreground is logged; moving to the background is
                // ignored.
                if (!isFrontDesk) {
                    return
                }
                val productInfo = DeviceBindDataCache.getInstance().getProductInfo()
                val bindingInfo = DeviceBindDataCache.getInstance().getBindingInfo()
                val ssid = WifiHelper.getSsid(mContext)
                // Codes: "0" when the product Wi-Fi name or SSID is missing or the SSID is empty,
                // "1" when the SSID starts with the product's Wi-Fi name, and "2" otherwise. For
                // example, a wifiName of "U-AC" with an SSID of "U-AC-1234" gives "1", and with
                // "Home" gives "2".
                val isSameWifi: String
                if (productInfo.wifiName == null || ssid == null || ssid.length == 0) {
                    isSameWifi = "0"
                } else {
                    // This is a prefix match, so an SSID with extra text after the product name
                    // still counts as the same network. The !! is reached only after the null
                    // check above.
                    isSameWifi = if (ssid.startsWith(productInfo.wifiName!!)) {
                        "1"
                    } else {
                        "2"
                    }
                }
                // Logged under its own event id, with isSameWifi carried in the status field.
                firebaseAnalytics(
                    null,
                    productInfo.appTypeName,
                    productInfo.model,
                    FireBaseTraceTool.getEntrance(bindingInfo.getEntranceType()),
                    productInfo.haiGeekConfigBindType,
                    null,
                    isSameWifi,
                    "AppChangePage_View"
                )
            }
        })
    }

    /**
     * The key must match the one given to registerForegroundSwitchListener; a null key throws
     * NullPointerException here.
     */
    override fun removeForegroundSwitchListener(key: String?) {
        BindLifecycleManager.removeForegroundSwitchListener(key!!)
    }


    /**
     * Builds the event payload. Category is always present, and every other field is added only
     * when it is non-null, so an omitted parameter leaves its key out of the map.
     */
    private fun firebaseAnalytics(
        label: String?,
        contentType: String?,
        model: String?,
        entrance: String?,
        bindType: String?,
        operateTime: String?,
        status: String?,
        eventId: String
    ) {
        val map = HashMap<String, Any>()
        map["category"] = category
        checkNull(map, label, "label")
        checkNull(map, contentType, "content_type")
        checkNull(map, model, "model")
        checkNull(map, entrance, "entrance")
        checkNull(map, bindType, "bindtype")
        checkNull(map, operateTime, "operate_time")
        checkNull(map, status, "status")
        FireBaseTraceTool.trace(eventId, map)
    }

    /**
     * Skips nulls instead of storing them, because the map's values are non-null Any.
     */
    private fun checkNull(map: HashMap<String, Any>, value: String?, key: String) {
        if (value != null) {
            map[key] = value
        }
    }


}
