package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

/**
 * switch的状态枚举
 */
public enum SwitchState {
    /**
     * Carried by SwitchStateResult, whose state stays null until it is set.
     */
    UNKNOWN,/**未知*/
    ON,/**开*/
    OFF/**关*/
}
