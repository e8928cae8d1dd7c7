/*
 * Groups the result codes and their Chinese messages for location requests, with most codes having
 * a same-named message.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.model

class LocationResult {
    object ErrCode {
        const val SUCCESS = "000000"
        const val POSITION_FAIL = "000001"
        const val FAILURE_CODE_H5 = "000002"
        const val NO_PERMISSION = "160001"
        const val GPS_NOT_ENABLED = "160002"
    }

    object ErrInfo {
        const val SUCCESS = "定位成功"
        const val POSITION_FAIL = "定位失败"
        /**
         * Format template whose %s slot takes the invalid parameter detail; it has no same-named
         * code.
         */
        const val FAILURE_INFO_ILLEGAL = "参数无效(%s)"
        const val NO_PERMISSION = "获取定位权限失败"
        const val GPS_NOT_ENABLED = "手机定位未开启"
    }
}
