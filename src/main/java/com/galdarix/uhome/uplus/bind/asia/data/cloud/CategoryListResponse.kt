/*
 * Models the category list reply: besides the common response fields it carries an md5 and a list
 * of groupings, each holding app types with name, code and icon strings. All fields default to
 * null and stay null when absent from the reply.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.galdarix.uhome.upcloud.common.CommonResponse

class CategoryListResponse : CommonResponse() {
    var data: DeviceCategoryData? = null

    inner class DeviceCategoryData {
        var md5: String? = null
        var categoryGroupings: List<DeviceCategoryGroupings>? = null

        inner class DeviceCategoryGroupings {
            var categoryGrouping: String? = null
            var categoryGroupingFl: String? = null
            var appTypeNames: List<DeviceAppTypeNames>? = null

            inner class DeviceAppTypeNames {
                var appTypeName: String? = null
                var appTypeNameFl: String? = null
                var appTypeCode: String? = null
                var appTypeIcon: String? = null
            }
        }
    }
}
