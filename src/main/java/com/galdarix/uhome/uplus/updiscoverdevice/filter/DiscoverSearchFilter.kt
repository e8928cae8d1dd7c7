/*
 * Matches discovered devices against a search, field by field.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.filter

import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverSearchInfo

class DiscoverSearchFilter {

    /**
     * Every field set in the search must equal the device's; fields left null match anything.
     */
    fun filter(searchInfo: DiscoverSearchInfo, devInfo: DiscoverDevInfo): Boolean {
        // For example, a search with only deviceId "A" matches every device whose id is "A",
        // whatever its product code or hotspot. Comparisons are equals, so matching is
        // case-sensitive.
        return (searchInfo.deviceId == null || searchInfo.deviceId == devInfo.deviceId) &&
                (searchInfo.productCode == null || searchInfo.productCode == devInfo.productCode) &&
                (searchInfo.hotSpotName == null || searchInfo.hotSpotName == devInfo.hotSpotName) &&
                (searchInfo.hotSpotPrefix == null || searchInfo.hotSpotPrefix == devInfo.hotSpotPrefix) &&
                (searchInfo.configType == null || searchInfo.configType == devInfo.configType)
    }
}
