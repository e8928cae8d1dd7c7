/*
 * Decides where a failed device binding goes next, and reports page views and clicks to Firebase.
 * Product and binding data come from the DeviceBindDataCache singleton and are first read at
 * construction. retry() re-reads both: it stores the fresh productInfo in the field but keeps the
 * fresh bindingInfo only in a local. Both analytics methods build a string map from the fields,
 * adding most keys only when their source is non-null, and hand the map to
 * FireBaseTraceTool.trace. Navigation results reach the screen only through the view callbacks.
 */
package com.galdarix.uhome.uplus.bind.presentation.failure

import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.config.IotFindBindType
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.timestampToDate

/**
 * Each retry call ends in exactly one navigation call on the view.
 */
class BindFailedPresenter(private val view: BindFailedContract.View) :
    BindFailedContract.Presenter {

    /**
     * Sent as the category value in both the view event and the click event.
     */
    private val category: String = "Connectionfailed"

    // 获取数据
    private var productInfo: ProductInfo
    /**
     * Fixed at construction. retry reads a newer copy into a local, so the analytics methods keep
     * reporting the value read in init.
     */
    private val bindingInfo: BindingInfo

    init {
        // The view receives this presenter before productInfo and bindingInfo are read from the
        // cache, so those fields are ready only once the constructor returns.
        view.setPresenter(this)
        productInfo = DeviceBindDataCache.getInstance().productInfo
        bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
    }

    companion object{
        const val click_retry = "Retry"
        const val click_cancel = "Cancel"
        const val click_close = "close"
    }

    /**
     * Checks are made in order. The radar and alert entrances go home. Otherwise, a BLE or SOFTAP
     * config type (case-insensitive) with a manual, manual-to-self-discovery or QR entrance opens
     * the Wi-Fi page. QC_ONLY_CONFIG_NETWORK either opens the Wi-Fi page or closes everything. Any
     * other case goes to the steps page. Example: a SCANQRCODE entrance with a null
     * haiGeekConfigBindType fails the first test and goes to the steps page.
     */
    override fun retry() {
        // This local copy shadows the field, so the field keeps its construction-time value.
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        // Stored in the field, so later analytics calls report this refreshed product.
        productInfo = DeviceBindDataCache.getInstance().productInfo
        //    雷达绑定／雷达配网 -> 返回HomePage
        if(bindingInfo.entranceType == BindingInfo.EntranceType.RADAR
            || bindingInfo.entranceType == BindingInfo.EntranceType.ALERT
            || bindingInfo.entranceType == BindingInfo.EntranceType.QC_BIND_ALERT
            || bindingInfo.entranceType == BindingInfo.EntranceType.QC_BIND_RADAR
        ){
            //  结绑页面 -> 新首页 跳转
            view.jumpHomePage()
        }else{
            //  接入层的 config
            if (productInfo.haiGeekConfigBindType != null &&
                (productInfo.haiGeekConfigBindType.equals(ConfigType.BLE.type, ignoreCase = true) || productInfo.haiGeekConfigBindType.equals(ConfigType.SOFTAP.type, ignoreCase = true)) &&
                (bindingInfo.entranceType == BindingInfo.EntranceType.MANUALCHOOSE ||
                bindingInfo.entranceType == BindingInfo.EntranceType.MANUAL_TO_SELF_DISCOVERY ||
                bindingInfo.entranceType == BindingInfo.EntranceType.SCANQRCODE)) {
                //  跳转WIFI页面
                val h5Data = HashMap<String,String>()
                // The map is always empty in this branch.
                view.jumpWifiPage(h5Data)
            } else if(bindingInfo.entranceType == BindingInfo.EntranceType.QC_ONLY_CONFIG_NETWORK){
                // Only a count of exactly 0 opens the Wi-Fi page; any other value, negative ones
                // included, closes all bind pages.
                if (bindingInfo.onlyConfigNetworkNums==0){
                    val h5Data = HashMap<String,String>()
                    // Tells the Wi-Fi page which page sent it, using this failure page's id.
                    h5Data["referUrl"] = BindPageId.PAGE_FINISH_BINDFAILED.pageId
                    h5Data["wifiPageFromType"] = "wifiPageFromH5"
                    // Null values become empty strings because the map holds only non-null
                    // strings.
                    h5Data["deviceId"] = productInfo.deviceId?:""
                    h5Data["prodNo"] = productInfo.productNo?:""
                    h5Data["deviceName"] = bindingInfo.deviceName?:""
                    view.jumpWifiPage(h5Data)
                }else{
                    view.finishAllPage()
                }
            }
            else {
                //  跳转配置准备页面
                view.jumpStepsPage()
            }
        }
    }

    /**
     * Always sends category, entrance and info. The other keys appear only when their source is
     * non-null, and status also needs a non-empty error code.
     */
    override fun firebaseAnalyticsPageAppear(errorCode: String?) {
        val parma: HashMap<String, String> = HashMap()
        parma["category"] = category
        if (productInfo.appTypeName != null) {
            parma["content_type"] = productInfo.appTypeName!!
        }

        if (productInfo.model != null) {
            parma["model"] = productInfo.model!!
        }

        if (productInfo.productNo != null) {
            parma["content_id"] = productInfo.productNo!!
        }

        if (productInfo.haiGeekConfigBindType != null) {
            parma["bindtype"] = productInfo.haiGeekConfigBindType!!
        }

        parma["entrance"] =
            FireBaseTraceTool.getEntrance(bindingInfo.entranceType, true)

        if (!errorCode.isNullOrEmpty()) {
            parma["status"] = errorCode
        }

        val iotFindBindType = productInfo.iotFindBindType
        // A BLE iot type maps to a net value of BLE and SOFTAP maps to WIFI. Any other non-blank
        // value sends no net key.
        if (!iotFindBindType.isNullOrBlank()) {
            if (productInfo.iotFindBindType.equals(ConfigType.BLE.type, ignoreCase = true)) {
                parma["net"] = IotFindBindType.BLE.type
            } else if (productInfo.iotFindBindType.equals(ConfigType.SOFTAP.type, ignoreCase = true)) {
                parma["net"] = IotFindBindType.WIFI.type
            }
        }

        if (bindingInfo.realBindType != null) {
            parma["bindtypeDetail"] = bindingInfo.realBindType!!
        }
        parma["info"] = bindingInfo.deviceFindTiming.type

        // Sent under the event name DeviceBind_View; clicks are sent as DeviceBind_Click.
        FireBaseTraceTool.trace("DeviceBind_View", parma)

    }

    /**
     * Sends category and operate_time, plus label and the product fields when they are non-null.
     * No binding data is included.
     */
    override fun firebaseAnalyticsClick(label: String?) {
        val parma: HashMap<String, String> = HashMap()
        parma["category"] = category

        if (label != null) {
            parma["label"] = label
        }

        if (productInfo.appTypeName != null) {
            parma["content_type"] = productInfo.appTypeName!!
        }

        if (productInfo.model != null) {
            parma["model"] = productInfo.model!!
        }


        if (productInfo.productNo != null) {
            parma["content_id"] = productInfo.productNo!!
        }
        // The timestamp is taken when the click is reported and formatted by timestampToDate.
        parma["operate_time"] = timestampToDate(System.currentTimeMillis())

        FireBaseTraceTool.trace("DeviceBind_Click", parma)

    }

    /**
     * Does nothing; the cached data is loaded in init.
     */
    override fun start() {

    }
}
