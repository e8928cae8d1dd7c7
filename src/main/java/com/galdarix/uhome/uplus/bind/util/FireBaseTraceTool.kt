/*
 * Builds analytics events and sends them through UpEventTrace. The companion holds event names and
 * parameter keys, maps a binding entrance type to an entrance code string, cuts text parameters to
 * 100 characters and encodes the Wi-Fi, location and Bluetooth states as one compact string.
 * Nothing is stored here; getEntrance only reads the QC Wi-Fi flag from DeviceBindDataCache's
 * bindingInfo, which updateQCBindNeedWifiWithBindingInfo sets.
 */
package com.galdarix.uhome.uplus.bind.util

import android.content.Context
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.uptrace.UpEventTrace

class FireBaseTraceTool {

    companion object {

        /**
         * The limit is counted in String length, that is, UTF-16 code units.
         */
        private const val KEY_STRING_MAX_LENGTH = 100
        private const val KEY_ZERO = "0"
        private const val KEY_ONE = "1"

        /**
         * Entrance codes are reported as strings; the QC codes nest under "3.4" by appending ".1",
         * ".2" or ".3".
         */
        private const val ENTRANCE_FROM_OTHER = KEY_ZERO
        private const val ENTRANCE_FROM_SCAN = KEY_ONE
        private const val ENTRANCE_FROM_MANUAL = "2"
        private const val ENTRANCE_FROM_ALERT_VIEW = "3.1"
        private const val ENTRANCE_FROM_RADAR_VIEW = "3.2"
        private const val ENTRANCE_FROM_MANUAL_TO_SELF_DISCOVERY_VIEW = "3.3"

        // 卡存入口
        private const val ENTRANCE_QC_BIND_DEVICE = "3.4"

        // 卡存并需要配网入口
        private const val ENTRANCE_QC_BIND_DEVICE_NEED_WIFI = "3.4.1"

        // 卡存但不需要配网入口
        private const val ENTRANCE_QC_BIND_DEVICE_NOT_NEED_WIFI = "3.4.2"

        // 仅配网入口
        private const val ENTRANCE_QC_ONLY_CONFIG_WIFI = "3.4.3"

        // View 表示打开视图
        const val EVENT_NAME_VIEW = "DeviceBind_View"
        // Click 表示点击事件
        const val EVENT_NAME_CLICK = "DeviceBind_Click"

        // 弹开 GUI
        const val EVENT_NAME_POP_VIEW = "Popup_View"
        // 关闭 GUI,点击事件:
        const val EVENT_NAME_POP_CLICK = "Popup_Click"
        // 卡片 H5 打开
        const val EVENT_NAME_BINDING_LOGICAL_POINT = "BindingLogicalPoint_View"
        // APP 记录当前打开页面
        const val EVENT_NAME_APP_CHANGE_PAGE = "AppChangePage_View"

        const val KEY_CONTENT_ID = "content_id"
        // Popup_View_对话框标题
        const val KEY_CONTENT_TITLE = "content_title"
        // Popup_View_对话框中的文本内容
        const val KEY_CONTENT_TEXT = "content_text"
        // Popup_View_对话框类型
        const val KEY_CONTENT_TYPE = "content_type"
        // Popup_View_产品名称
        const val KEY_MODEL = "model"
        // Popup_View_产品类型
        const val KEY_APP_TYPE_CODE = "appTypeCode"
        // Popup_View_入口
        const val KEY_ENTRANCE = "entrance"
        // Popup_View_范围,H5定义
        const val KEY_WIFI_BAND_DUAL = "wifiBandDual"
        // Popup_View_wifi名称相同,H5定义
        const val KEY_WIFI_SSID_EQUAL = "wifiSSIDEqual"
        // 可用于对话框跳转后所在的 tag,用来标识点击的是什么按钮
        const val KEY_CATEGORY = "category"
        // Click 的提示标签
        const val KEY_LABEL = "label"
        // 返回值 0 表示弹出,1 表示手机取消了按钮，2 表示手机确定了按钮，其他值自行定义
        const val KEY_RES_TYPE = "res_type"
        // 点击事件的内容
        const val KEY_INFO = "info"

        // AppChangePage_View_进入该安全域前的页面 URL
        const val KEY_REFERER_URL = "referer_url"
        // AppChangePage_View_进入该页面中的业务说明
        const val KEY_ACTION = "action"

        const val KEY_URL = "url"
        const val KEY_STATUS = "status"
        const val KEY_RESPONSE = "response"
        // 页面停留的时间
        const val KEY_PAGE_STAY_TIME = "pageStayTime"

        // 网络状态:[无网络（无；2g；3g；4g；5g）:wifi]
        const val KEY_NET = "net"
        //wifi，location，BLE 蓝牙权限状态：[wifi状态（1/0）/判断wifi开关/ 定位服务开关（1/0）检测定位开关状态/定位权限（1/0）检测定位权限状态；蓝牙权限状态]
        const val KEY_PERMISSION = "permission"
        // 设备序列号
        const val KEY_DEV_NO = "devno"
        const val KEY_AMOUNT = "amount"
        // bindType名称
        const val KEY_BIND_TYPE = "bindtype"
        // bindtype详情
        const val KEY_BIND_TYPE_DETAIL = "bindtypeDetail"

        const val KEY_POSITION = "position"
        // 操作时间戳
        const val KEY_OPERATE_TIME = "operate_time"

        /**
         * The when covers null and every listed EntranceType and yields a code string. Example:
         * QC_BIND_RADAR with isNeedReportWifiStatus true and isQCBindNeedWifi false gives "3.4.2";
         * with isNeedReportWifiStatus false it gives "3.4" whatever the flag.
         */
        fun getEntrance(entranceType: BindingInfo.EntranceType?, isNeedReportWifiStatus: Boolean = false): String {
            return when (entranceType) {
                null -> ENTRANCE_FROM_OTHER
                BindingInfo.EntranceType.SCANQRCODE -> ENTRANCE_FROM_SCAN
                BindingInfo.EntranceType.MANUALCHOOSE -> ENTRANCE_FROM_MANUAL
                BindingInfo.EntranceType.ALERT -> ENTRANCE_FROM_ALERT_VIEW
                BindingInfo.EntranceType.RADAR -> ENTRANCE_FROM_RADAR_VIEW
                BindingInfo.EntranceType.MANUAL_TO_SELF_DISCOVERY -> ENTRANCE_FROM_MANUAL_TO_SELF_DISCOVERY_VIEW
                BindingInfo.EntranceType.QC_BIND_ALERT, BindingInfo.EntranceType.QC_BIND_RADAR -> getQcBindEntrance(isNeedReportWifiStatus)
                // Only-config-network reports "3.4.3" when Wi-Fi status is wanted, otherwise the
                // same plain "3.4" as the QC bind entrances.
                BindingInfo.EntranceType.QC_ONLY_CONFIG_NETWORK -> if (isNeedReportWifiStatus) ENTRANCE_QC_ONLY_CONFIG_WIFI else ENTRANCE_QC_BIND_DEVICE
            }
        }

        /**
         * The result depends on the cached bindingInfo at call time, so the need-Wi-Fi flag must
         * be set before tracing for the right sub-code.
         */
        private fun getQcBindEntrance(isNeedReportWifiStatus: Boolean): String {
            return if (isNeedReportWifiStatus)
                if (DeviceBindDataCache.getInstance().bindingInfo.isQCBindNeedWifi) ENTRANCE_QC_BIND_DEVICE_NEED_WIFI else ENTRANCE_QC_BIND_DEVICE_NOT_NEED_WIFI
            else ENTRANCE_QC_BIND_DEVICE
        }

        /**
         * Passes the event id and the map through unchanged; the map may be null.
         */
        fun trace(eventId: String, map: Map<String, Any?>?) {
            UpEventTrace.executeTrace(eventId, map)
        }

        /**
         * Only category is sent untruncated; the content text key is left out entirely when
         * contentText is null.
         */
        fun fireAnalyticsPopClick(category: String, contentTitle: String, contentText: String?, label: String) {
            val map = HashMap<String, Any>()
            map[KEY_CATEGORY] = category
            map[KEY_CONTENT_TITLE] = checkLength(contentTitle)
            map[KEY_LABEL] = checkLength(label)
            contentText?.let { map[KEY_CONTENT_TEXT] = checkLength(it) }
            trace(EVENT_NAME_POP_CLICK, map)
        }

        /**
         * Example: a 150-character text comes back as its first 100 characters; text of 100 or
         * fewer is returned as is.
         */
        fun checkLength(text: String): String {
            return if (text.length > KEY_STRING_MAX_LENGTH) {
                text.substring(0, KEY_STRING_MAX_LENGTH)
            } else {
                text
            }
        }

        /**
         * Builds three dot-separated segments: Wi-Fi switch, then location switch and location
         * permission as two digits, then Bluetooth switch and Bluetooth permission. Example: Wi-Fi
         * on, location on, location permission denied, Bluetooth off, Bluetooth permission granted
         * gives "wifi1.location10.bluetooth01".
         */
        fun getPermissionData(context: Context): String {
            val builder = StringBuilder()
            if (isWiFiOpened(context)) {
                builder.append("wifi1")
            } else {
                builder.append("wifi0")
            }
            if (checkOpenLocation(context)) {
                builder.append(".location1")
            } else {
                builder.append(".location0")
            }
            if (checkLocationPermission(context)) {
                builder.append("1")
            } else {
                builder.append("0")
            }
            if (isOpenBle()) {
                builder.append(".bluetooth1")
            } else {
                builder.append(".bluetooth0")
            }
            if (checkBluetoothPermission(context)) {
                builder.append("1")
            } else {
                builder.append("0")
            }
            return builder.toString()
        }
    }

}
