/*
 * Lists the moments at which a device lookup can be triggered, each carrying its string type
 * value.
 */
package com.galdarix.uhome.uplus.bind.domain.config

/**
 * 设备查找 时机类型
 */
enum class DeviceFindTimingType(val type: String) {

    BACKGROUND("background"),

    END_STEP("endstep"),

    SELF_CHECKED("selfchecked"),

    AP("AP"),

    DISCOVER("discover"),

    MANUALLY("manually"),
    
    MANUALLY_RETURN("manualReturn"),

    OTHER("other")

}
