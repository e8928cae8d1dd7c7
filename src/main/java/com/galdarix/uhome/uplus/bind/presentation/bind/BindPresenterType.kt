/*
 * Turns a bind-type string into a factory that builds the presenter for a given view and context.
 * Each constant carries a ConfigType, and getPresenterType matches an incoming string against each
 * constant's configType.type before the caller invokes create. Most constants always build one
 * fixed presenter. BLE instead reads product and binding info from DeviceBindDataCache, discovery
 * state from DiscoveryManager and the Bluetooth adapter state. From these it picks a QC-only, QC,
 * BLE, BLE-plus-SoftAP or SoftAP presenter, and on the BLE and SoftAP outcomes it writes
 * realBindType into the cached binding info.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.updateQCBindTypeWithBindingInfo
import com.galdarix.uhome.usdk.api.uSDKDeviceManager
import com.galdarix.uhome.usdk.base.api.DeviceControlState
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice

enum class BindPresenterType(val configType: ConfigType) {

    DIRECT_LINK(ConfigType.DIRECTLINK) {
        override fun <V> create(context: Context, v: V): BindContract.Presenter where V : BindContract.View {
            loggerClient.debug("BindingDevice BindPresenterType  DIRECT_LINK")
            return DirectBindPresenter(v, context)
        }
    },

    SCAN_CODE(ConfigType.SCAN_CODE) {
        override fun <V> create(context: Context, v: V): BindContract.Presenter where V : BindContract.View {
            loggerClient.debug("BindingDevice BindPresenterType  SCAN_CODE")
            return ScanCodeBindPresenter(v, context)
        }
    },

    SMART_LINK(ConfigType.SMARTLINK) {
        override fun <V> create(context: Context, v: V): BindContract.Presenter where V : BindContract.View {
            loggerClient.debug("BindingDevice BindPresenterType  SMART_LINK")
            return SmartLinkBindPresenter(v, context)
        }
    },

    SOFT_AP(ConfigType.SOFTAP) {
        override fun <V : BindContract.View> create(context: Context, v: V): BindContract.Presenter {
            loggerClient.debug("BindingDevice BindPresenterType  SOFT_AP")
            return SoftAPBindPresenter(v, context)
        }
    },

    SMART_AP(ConfigType.SMARTAP) {
        override fun <V : BindContract.View> create(context: Context, v: V): BindContract.Presenter {
            loggerClient.debug("BindingDevice BindPresenterType  SMART_AP")
            return SmartAPBindPresenter(v, context)
        }
    },

    BLE(ConfigType.BLE) {
        override fun <V : BindContract.View> create(context: Context, v: V): BindContract.Presenter {
            loggerClient.debug("BindingDevice BindPresenterType  BLE&SoftAP")
            val productInfo = DeviceBindDataCache.getInstance().productInfo
            val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
            val discoveryInfo = DiscoveryManager.getInstance().getDiscoverInfoByDevId(productInfo.deviceId)
            val uSDKDevice = uSDKDeviceManager.getSingleInstance().getDevice(productInfo.deviceId)
            // This check runs before any controllable-state test, and productInfo.deviceId must be
            // non-null on this path because of the !! below.
            if (DiscoveryManager.getInstance().isQCBindWithoutWifiState(uSDKDevice)) {
                loggerClient.debug("BindingDevice BindPresenterType QCOnlyConfigWifiPresenter")
                return QCOnlyConfigWifiPresenter(v, context, productInfo.deviceId!!)
            }
            // isQCState is true only when discovery info exists and its control status is one of
            // the three controllable states; missing info or a null status gives false.
            val isQCState = discoveryInfo?.controlStatus?.let {
                (it == DeviceControlState.CONTROLLABLE
                        || it == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
                        || it == DeviceControlState.CONTROLLABLE_NEW_FLOW)
            } ?: false
            loggerClient.debug("BindingDevice BindPresenterType QCBindPresenter  isQCState  $isQCState  isQCBindDeviceType ${bindingInfo.isQCBindDeviceType}")
            // discoveryInfo cannot be null inside this branch, because isQCState is only true when
            // it is non-null.
            if (isQCState && bindingInfo.isQCBindDeviceType) {
                loggerClient.debug("BindingDevice BindPresenterType QCBindPresenter  discoveryInfo = $discoveryInfo")
                return QCBindPresenter(v, context, discoveryInfo!!.deviceId)
            } else {
                // When either check fails, updateQCBindTypeWithBindingInfo(false) runs before the
                // non-QC paths are tried.
                updateQCBindTypeWithBindingInfo(false)
            }
            // The device is looked up from up to three sources in order: discovery by device id,
            // BLE discovery by product number, then BLE discovery by wifiName. The first non-null
            // result wins, and a null productNo or wifiName skips that lookup.
            var device: ConfigurableDevice? = null
            if (discoveryInfo != null) {
                device = discoveryInfo.device
                loggerClient.debug("BindingDevice BindPresenterType deviceId device = $device")
            }
            if (device == null) {
                val discoverInfo = productInfo.productNo?.let { DiscoveryManager.getInstance().getBLEDiscoveryInfoByProdNo(it) }
                if (discoverInfo != null) {
                    device = discoverInfo.device
                    loggerClient.debug("BindingDevice BindPresenterType productNo device = $device")
                }
            }
            if (device == null) {
                val discoverInfoBlue = productInfo.wifiName?.let { DiscoveryManager.getInstance().getBLEDiscoverInfoByHotName(it) }
                if (discoverInfoBlue != null) {
                    device = discoverInfoBlue.device
                    loggerClient.debug("BindingDevice BindPresenterType wifiName device = $device")
                }
            }
            // getDefaultAdapter returns null on hardware without Bluetooth, so both BLE outcomes
            // need an adapter that exists and is enabled.
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled) {
                if (device != null) {
                    loggerClient.debug("BindingDevice BindPresenterType BlePresenter")
                    DeviceBindDataCache.getInstance().bindingInfo.realBindType = ConfigType.BLE.type
                    return BlePresenter(v, context, device)
                } else {
                    // This path leaves realBindType unchanged, unlike the BLE and SoftAP outcomes.
                    loggerClient.debug("BindingDevice BindPresenterType BleAndSoftApPresenter")
                    return BleAndSoftApPresenter(v, context)
                }
            }
            // Reached when Bluetooth is missing or off, even if a device was found above.
            loggerClient.debug("BindingDevice BindPresenterType SoftAPBindPresenter")
            DeviceBindDataCache.getInstance().bindingInfo.realBindType = ConfigType.SOFTAP.type
            return SoftAPBindPresenter(v, context)
        }
    };

    companion object {

        /**
         * Linear scan with exact, case-sensitive string equality; the first constant in
         * declaration order wins, and an unknown or empty string returns null.
         */
        fun getPresenterType(bindType: String): BindPresenterType? {
            for (type in values()) {
                if (type.configType.type == bindType) {
                    return type
                }
            }
            return null
        }
    }

    abstract fun <V : BindContract.View> create(context: Context, v: V): BindContract.Presenter
}
