/*
 * Chooses between a device-list screen and a no-device screen from the product info held in
 * DeviceBindDataCache. start() splits the cached real devices into online and offline lists or,
 * when there are none, builds a highlighted hint and a model-name list for the view. A gateway
 * selected in the view is written back into that same cached product info.
 */
package com.galdarix.uhome.uplus.bind.presentation.gateway

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceRealInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StringReplace
import com.galdarix.uhome.uplus.bind.util.isDeviceOnline

class GatewayListPresenter(val view: GatewayListContract.View,
                           val context: Context) : GatewayListContract.Presenter {
    private lateinit var productInfo: ProductInfo
    private var hasDevice = false

    init {
        view.setPresenter(this)
        view.initView()
    }

    override fun start() {
        productInfo = DeviceBindDataCache.getInstance().productInfo
        hasDevice = !productInfo.realList.isNullOrEmpty()
        if (hasDevice) {
            val onlineDevices = arrayListOf<MainDeviceRealInfo>()
            val offlineDevices = arrayListOf<MainDeviceRealInfo>()
            // 分离在线和离线设备信息
            productInfo.realList?.forEach { gateway ->
                if (isDeviceOnline(gateway.deviceId)) {
                    // Each cached entry's isOnline flag is overwritten in place, so later readers
                    // of the cache see the status found here. Input order is kept inside each
                    // list.
                    gateway.isOnline = true
                    onlineDevices.add(gateway)
                } else {
                    gateway.isOnline = false
                    offlineDevices.add(gateway)
                }
            }
            view.showDeviceListView(onlineDevices, offlineDevices)
        } else {
            // A null model list is treated as empty, which gives an empty model list and a hint
            // with no colored span.
            view.showNoDeviceView(getSpanString(productInfo.modelList ?: arrayListOf()), getSupportGatewayModels(productInfo.modelList ?: arrayListOf()))
        }
    }

    private fun cacheSelectGatewayInfo(gatewayInfo: MainDeviceRealInfo) {
        // Reads the cache directly, so this does not depend on start() having set productInfo.
        DeviceBindDataCache.getInstance().productInfo.readDevice = gatewayInfo
    }

    override fun onSelectModel(gatewayInfo: MainDeviceRealInfo) {
        // 缓存选择的网关信息
        cacheSelectGatewayInfo(gatewayInfo)
    }

    private fun getGatewayString(modelList: List<MainDeviceModelInfo>): String {
        val sb = StringBuilder()
        modelList.forEach {
            if (!it.model.isNullOrBlank()) {
                // Null or blank models are skipped, and each kept model is followed by the
                // separator: A1, blank, B2 gives A1、B2、 before the trim below.
                sb.append(it.model).append("、")
            }
        }
        // Removes the trailing separator; the guard covers the case where no model was kept.
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.toString()
    }

    private fun getSupportGatewayModels(modelList: List<MainDeviceModelInfo>): List<String> {
        val models = arrayListOf<String>()
        modelList.forEach {
            // Unlike getGatewayString, this drops only null models, so blank ones still appear in
            // the list.
            it.model?.let { model ->
                models.add(model)
            }
        }
        return models
    }

    private fun getSpanString(modelList: List<MainDeviceModelInfo>): SpannableStringBuilder {
        val gatewayString = getGatewayString(modelList)
        val origin = StringReplace.replace(LanguageManager.getHintText("gw_no_device_content",R.string.gw_no_device_content, context), gatewayString)
        val spannableStringBuilder = SpannableStringBuilder(origin)
        // Colors the first occurrence of the joined models in the final text. It is skipped when
        // there are no models, where indexOf would give an empty span at 0.
        if (gatewayString.isNotEmpty()) {
            val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue))
            spannableStringBuilder.setSpan(foregroundColorSpan, spannableStringBuilder.indexOf(gatewayString),
                    spannableStringBuilder.indexOf(gatewayString) + gatewayString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStringBuilder
    }

}
