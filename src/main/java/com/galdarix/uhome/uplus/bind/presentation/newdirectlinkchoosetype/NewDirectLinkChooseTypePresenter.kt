/*
 * Decides which page follows the user's connection choice. It uses the shared DeviceBindDataCache
 * product info and the devices that DiscoveryManager has found. When a device is found, its id and
 * bind type are written into the bind data before the view opens the next page; otherwise the view
 * shows guidance or a hint dialog.
 */
package com.galdarix.uhome.uplus.bind.presentation.newdirectlinkchoosetype

import android.content.Context
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.checkIgnoreWifiPage
import com.galdarix.uhome.uplus.bind.util.saveBindInfoEntranceType
import com.galdarix.uhome.uplus.bind.util.updateBindTypeWithProductInfo
import com.galdarix.uhome.uplus.bind.util.updateDeviceIdWithProductInfo
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType

class NewDirectLinkChooseTypePresenter(
    private val view: NewDirectLinkChooseTypeContract.View,
    val context: Context
) : NewDirectLinkChooseTypeContract.Presenter {
    /**
     * Read once at construction, so this holds the object the cache had then;
     * chooseNetWorkCableBind writes it back to the cache.
     */
    var productInfo: ProductInfo = DeviceBindDataCache.getInstance().productInfo
    var bindingInfo: BindingInfo = DeviceBindDataCache.getInstance().bindingInfo
    
    init {
        // Registers with the view in the constructor, so creating the presenter is enough to wire
        // the pair.
        view.setPresenter(this)
    }

    override fun chooseWifiBind() {
        // checkIgnoreWifiPage receives both callbacks. The first picks the bind progress or
        // guidance page from the discovered devices; the second opens the Wi-Fi connect page.
        checkIgnoreWifiPage(context, {
            val bleOrSoftApDisInfoList = DiscoveryManager.getInstance()
                .getBleOrSoftApDisInfoList(productInfo)
            // Only the first discovered entry is used. Its device id and config type become the
            // bind target, and the entrance is recorded as MANUAL_TO_SELF_DISCOVERY.
            if (bleOrSoftApDisInfoList != null) {
                val deviceId = bleOrSoftApDisInfoList[0].deviceId
                updateDeviceIdWithProductInfo(deviceId)
                val configType = bleOrSoftApDisInfoList[0].configType
                updateBindTypeWithProductInfo(configType)
                saveBindInfoEntranceType(BindingInfo.EntranceType.MANUAL_TO_SELF_DISCOVERY)
                view.jumpBindProgressPage()
            } else {
                view.jumpBindGuidancePage()
            }
        }, { view.jumpWifiConnectPage() })
    }

    override fun chooseNetWorkCableBind() {
        val disInfoListByPro = DiscoveryManager.getInstance()
                .getDisInfoListByPro(
                        DiscoverDeviceConfigType.NEW_DIRECT_LINK_KEY,
                        productInfo)
        // With no device found for the NEW_DIRECT_LINK_KEY type, only the dialog is shown and no
        // bind data changes.
        if (disInfoListByPro.size == 0) {
            view.showNoDeviceHintDialog()
        } else {
            val info = disInfoListByPro[0]
            val deviceId = info.deviceId
            updateDeviceIdWithProductInfo(deviceId)
            // Sets the bind type and takes the Wi-Fi name from the first device's hotspot name,
            // then stores productInfo back in the cache so the key page reads these values.
            productInfo.iotFindBindType = "NEW_DIRECT_LINK_KEY"
            productInfo.wifiName = info.hotSpotName
            DeviceBindDataCache.getInstance().productInfo = productInfo
            view.jumpNewDirectLinkKeyPage()
        }
    }

    /**
     * Nothing to load when the screen starts.
     */
    override fun start() {}
}
