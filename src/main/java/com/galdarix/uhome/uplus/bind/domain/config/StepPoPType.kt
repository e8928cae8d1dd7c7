/*
 * Names the pop-up kinds shown during configuration steps; each constant carries the string type
 * that identifies it.
 */
package com.galdarix.uhome.uplus.bind.domain.config

/**
 *分配页面-分配步骤弹框类型
 */
enum class StepPoPType(val type: String) {

    SELF_CHECKED_HAIGEEK("Selfchecked_Haigeek"),

    SELF_CHECKED_DEFAULT("Selfchecked_Default"),

    FOUND("Found"),

    MANUALLY_CONNECTION("ManualConnection"),

    CONFIG_PAGE_SEARCH("ConfigPageSearch"),
    BACK_GROUND("background"),

    ;

}
