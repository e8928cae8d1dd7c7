/*
 * Returns true only when the cached bindingInfo's entranceType is MANUALCHOOSE or SCANQRCODE,
 * compared by reference; a null type or any other type gives false.
 */
package com.galdarix.uhome.uplus.bind.util

import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo

/**
 * 检测当前入口类型
 * 这里面有区分手动选品or扫码
 */
fun isManualOrScanEntrance(): Boolean {
    val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
    return bindingInfo.entranceType != null && (bindingInfo.entranceType === BindingInfo.EntranceType.MANUALCHOOSE
            || bindingInfo.entranceType === BindingInfo.EntranceType.SCANQRCODE)
}
