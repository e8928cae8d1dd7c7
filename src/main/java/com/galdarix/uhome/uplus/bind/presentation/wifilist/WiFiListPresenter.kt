/*
 * Loads nearby Wi-Fi scan results on an IO thread, drops blank and "U-" SSIDs, sorts the rest into
 * three priority groups, and hands the list to the view on the main thread. start shows the first
 * list and caches product and binding info from DeviceBindDataCache. Every analytics method then
 * builds an event map from that cached state through fireAnalytics. start should run first: the
 * page-appear, help, add-manually and choose-Wi-Fi events read productInfo and bindingInfo without
 * reloading them, so before start their fields are left out.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifilist

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.data.preference.WifiPersistence
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.is5GWifi
import com.galdarix.uhome.uplus.bind.util.isConnectAP
import com.galdarix.uhome.uplus.bind.util.isNoPasswordWifi
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * wifi 列表界面的Presenter类，用于处理wifi列表选择时的业务。
 *
 */
class WiFiListPresenter(private val context: Context, private val view: WiFiListContract.View) : WiFiListContract.Presenter {

    /**
     * Set only by start and never cleared; once set, fireAnalytics adds it to every event this
     * presenter sends.
     */
    var info: String? = null
    val category: String = "ChangeNetworkSetPage"
    var productInfo: ProductInfo? = null
    var bindingInfo: BindingInfo? = null

    init {
        // The presenter registers itself with the view when it is built, so the view can call back
        // without any other wiring.
        view.setPresenter(this)
    }

    /**
     * 加载并展示排序后的wifi列表，读取缓存的产品和绑定信息；
     * 手动选择入口且为BLE或SoftAP配网时，记录埋点info
     */
    override fun start() {
        // The list arrives later through a main-thread callback, so the cache reads below do not
        // wait for the scan.
        getWiFiList {
            view.showWifiList(sort(it))
        }
        this.productInfo = DeviceBindDataCache.getInstance().productInfo
        this.bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        // info is set only when both checks pass, meaning a manual-choice entrance with a BLE or
        // SoftAP bind type; otherwise it keeps its earlier value, which starts as null.
        if (bindingInfo?.entranceType == BindingInfo.EntranceType.MANUALCHOOSE) {
            if ((productInfo?.haiGeekConfigBindType == ConfigType.BLE.type) || (productInfo?.haiGeekConfigBindType == ConfigType.SOFTAP.type)) {
                this.info = "WiFi in Advance"
            }
        }
    }

    /**
     * 重新获取wifi列表并刷新界面
     */
    override fun refresh() {
        getWiFiList {
            view.refreshWifiList(sort(it))
        }
    }

    /**
     * 对wifi列表分组排序：已保存密码且信号较好的wifi在前，其余2.4G有密码的wifi居中，
     * 5G、无密码及设备热点wifi在后，每组内按信号强度降序排列
     *
     * @param wifiInfoList 获取到的wifi列表
     * @return 排序后的WiFi列表
     */
    private fun sort(wifiInfoList: List<FreBssidBean>): List<FreBssidBean> {
        val tmpList: MutableList<FreBssidBean> = mutableListOf()
        val tmpListY: MutableList<FreBssidBean> = mutableListOf()
        val tmpListG: MutableList<FreBssidBean> = mutableListOf()
        val wifiList: MutableList<FreBssidBean> = mutableListOf()

        wifiInfoList.forEach({
            if (!is5GWifi(it) && !isNoPasswordWifi(it)) {
                // A device hotspot goes to the last group even when it is 2.4G and has a password.
                if (!isConnectAP(it.ssid)) {
                    // With 3 levels the result is 0 to 2, so the check below passes only for the
                    // strongest bucket.
                    val calculateSignalLevel = WifiManager.calculateSignalLevel(it.level, 3)
                    // A saved password counts only if it is not blank; a saved but weak network
                    // falls into the middle group.
                    if (!WifiPersistence.getPassword(it.ssid).isBlank() && calculateSignalLevel >= 2) {
                        tmpListY.add(it)
                    } else {
                        tmpList.add(it)
                    }
                } else {
                    tmpListG.add(it)
                }

            } else {
                tmpListG.add(it)
            }

        })
        // Comparing o2 to o1 sorts by level in descending order, so levels of -40 and -70 put -40
        // first.
        tmpListY.sortWith(Comparator { o1, o2 -> o2.getLevel().compareTo(o1.getLevel()) })
        tmpList.sortWith(Comparator { o1, o2 -> o2.getLevel().compareTo(o1.getLevel()) })
        tmpListG.sortWith(Comparator { o1, o2 -> o2.getLevel().compareTo(o1.getLevel()) })
        // Each bean lands in exactly one group, so the result has the same size as the input, in
        // the order Y, middle, G.
        wifiList.addAll(tmpListY)
        wifiList.addAll(tmpList)
        wifiList.addAll(tmpListG)
        return wifiList
    }

    /**
     * 获取Wi-Fi列表，过滤掉ssid为空和以U-开头的wifi
     *
     * @param l  回调函数
     */
    private fun getWiFiList(l: (List<FreBssidBean>) -> Unit) {
        // The empty string only triggers the chain; the scan runs on the IO scheduler.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { s ->
                val wifiBeans = mutableListOf<FreBssidBean>()
                val freBssidBeans = WifiHelper.getFreBssidBeans(WeakReference(context).get())
                wifiBeans.addAll(freBssidBeans)
                // The list is flattened into single beans so the filter can test each SSID, then
                // toList gathers the survivors again.
                Observable.fromIterable(wifiBeans)
            }.filter { bean ->
                !TextUtils.isEmpty(bean.ssid.trim()) && !bean.ssid.startsWith("U-")
            }.toList()
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The error consumer does nothing, so a failed scan leaves the view as it was and
                // never calls l.
                l(it)
            }, Consumer {

            })
    }

    /**
     * WIFI选择页展示事件
     */
    override fun fireAnalyticsPageAppear() {
        // Only this event carries entrance and bindtype; the click events pass null for both and
        // add an operate time instead.
        fireAnalytics(null, productInfo?.appTypeName, productInfo?.model, FireBaseTraceTool.getEntrance(bindingInfo?.entranceType), productInfo?.haiGeekConfigBindType, null, null, "DeviceBind_View")
    }

    /**
     * “刷新”按钮点击事件
     */
    override fun fireAnalyticsRefreshClick() {
        // Close and refresh reload productInfo from the cache before sending, while help,
        // add-manually and choose-Wi-Fi use the value stored by start.
        productInfo = DeviceBindDataCache.getInstance().productInfo
        fireAnalytics("refresh", productInfo?.appTypeName, productInfo?.model, null, null, null, timestampToDate(System.currentTimeMillis()), "DeviceBind_Click")
    }

    /**
     * “关闭”按钮点击事件
     */
    override fun fireAnalyticsClose() {
        productInfo = DeviceBindDataCache.getInstance().productInfo
        fireAnalytics("close", productInfo?.appTypeName, productInfo?.model, null, null, null, timestampToDate(System.currentTimeMillis()), "DeviceBind_Click")
    }

    /**
     * “帮助”按钮点击事件
     */
    override fun fireAnalyticsHelpClick() {
        fireAnalytics("help", productInfo?.appTypeName, productInfo?.model, null, null, null, timestampToDate(System.currentTimeMillis()), "DeviceBind_Click")
    }

    /**
     * "手动添加"按钮的点击事件
     */
    override fun fireAnalyticsAddManuallyClick() {
        fireAnalytics("add manually", productInfo?.appTypeName, productInfo?.model, null, null, null, timestampToDate(System.currentTimeMillis()), "DeviceBind_Click")
    }

    /**
     * 选择WIFI按钮的点击事件
     *
     * @param ssid 所选WIFI的ssid
     */
    override fun fireAnalyticsChooseWifi(ssid: String) {
        // The chosen SSID becomes the label, and the action is always "Support WiFi".
        fireAnalytics(ssid, productInfo?.appTypeName, productInfo?.model, null, null, "Support WiFi", timestampToDate(System.currentTimeMillis()), "DeviceBind_Click")
    }

    /**
     * 埋点上报
     *
     * @param label         点击的按钮或所选WIFI的ssid
     * @param contentType   设备类型名称
     * @param model         设备的型号
     * @param entrance      入口
     * @param bindtype      配网绑定类型
     * @param action        Respond events
     * @param operatetime   Operation time
     * @param eventId       埋点事件ID
     */
    private fun fireAnalytics(label: String?, contentType: String?, model: String?, entrance: String?, bindtype: String?, action: String?, operatetime: String?, eventId: String) {
        // category is always present; each other key is added only when its value is non-null, so
        // absent data leaves the key out instead of sending an empty value.
        val map: MutableMap<String, String> = HashMap()
        map["category"] = category
        label?.let { map["label"] = label }
        contentType?.let { map["content_type"] = contentType }
        model?.let { map["model"] = model }
        entrance?.let { map["entrance"] = entrance }
        bindtype?.let { map["bindtype"] = bindtype }
        // info is read when the event is sent, so events fired before start lack this key.
        info?.let { map["info"] = info as String }
        action?.let { map["action"] = action }
        operatetime?.let { map["operate_time"] = operatetime }
        FireBaseTraceTool.trace(eventId, map)
    }
}
