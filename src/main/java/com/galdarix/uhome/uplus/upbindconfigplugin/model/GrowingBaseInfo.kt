/*
 * Holds the tracking fields for one binding flow, each a nullable string that stays null until a
 * caller sets it. toString prints all fourteen fields in one line, so a log entry shows the whole
 * record.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.model

class GrowingBaseInfo {

    /**
     * 追踪快照id
     */
    var traceID: String? = null
    /**
     * 配网方式
     */
    var bindtype: String? = null
    /**
     * 配网入口
     */
    var entrance: String? = null
    /**
     * 子品牌
     */
    var appTypeCode: String? = null
    /**
     * 大类
     */
    var devicetype: String? = null
    /**
     * 型号
     */
    var model: String? = null
    /**
     * 设备编号
     */
    var devno: String? = null
    /**
     * 资源类型
     */
    var resType: String? = null
    /**
     * 二级入口
     */
    var entranceL2: String? = null
    /**
     * 角色类型
     */
    var roleType: String? = null
    /**
     * 设备id
     */
    var deviceId: String? = null
    /**
     * 配网来源
     */
    var eventSource: String? = null
    /**
     * 页面类型
     */
    var pageType: String? = null
    /**
     * 点位
     */
    var itemId: String? = null

    /**
     * Fields that were never set print as the text null instead of being left out. A field added
     * to the class must also be added here by hand to appear in logs.
     */
    override fun toString(): String {
        return "GrowingBaseInfo(traceID=$traceID, bindtype=$bindtype, entrance=$entrance, appTypeCode=$appTypeCode, devicetype=$devicetype, model=$model, devno=$devno, resType=$resType, entranceL2=$entranceL2, roleType=$roleType, deviceId=$deviceId, eventSource=$eventSource, pageType=$pageType, itemId=$itemId)"
    }
}
