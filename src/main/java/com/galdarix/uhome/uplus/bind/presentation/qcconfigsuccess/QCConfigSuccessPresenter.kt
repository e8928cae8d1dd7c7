/*
 * Builds the parameter map for the device detail page from the product and binding data held in
 * DeviceBindDataCache, then hands it to the view's jumpDeviceDetailPage. Both cached values are
 * read once, when the presenter is constructed.
 */
package com.galdarix.uhome.uplus.bind.presentation.qcconfigsuccess

import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.appCurrentLan

class QCConfigSuccessPresenter(private val view: QCConfigSuccessContract.View): QCConfigSuccessContract.Presenter {

    /**
     * Kotlin runs init blocks and property initializers in declaration order. So the view receives
     * the presenter before productInfo and bindingInfo are read from the cache.
     */
    init {
        view.setPresenter(this)
    }

    private var productInfo: ProductInfo = DeviceBindDataCache.getInstance().productInfo

    private val bindingInfo: BindingInfo = DeviceBindDataCache.getInstance().bindingInfo

    override fun start() {

    }

    override fun createDetailPageUrl() {
        val detailMap = HashMap<String, String>()
        detailMap["deviceId"] = bindingInfo.deviceId
        detailMap["deviceName"] = bindingInfo.deviceName
        // Optional product fields are added only when non-null. For example, a null model leaves
        // no "model" key at all rather than an empty value.
        productInfo.model?.let {
            detailMap["model"] = it
        }
        productInfo.productNo?.let {
            detailMap["prodNo"] = it
        }
        productInfo.currentTypeId?.let {
            detailMap["typeId"] = it
        }
        detailMap["isOwner"] = "1"
        detailMap["showClean"] = "0"//是否展示部品清销，0不展示
        detailMap["warrantyCardUrl"] = ""//保修卡
        detailMap["bindSuccess"] = "1"
        appCurrentLan?.let {
            detailMap["language"] = it
        }
        view.jumpDeviceDetailPage(detailMap)
    }


}
