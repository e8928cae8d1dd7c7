package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

/**
 * 协议类型枚举
 */
public enum ProtocolType {
    /**
     * Selects which radio a switch query, switch-on or settings jump applies to.
     */
    WIFI,/** wifi*/
    CELL,/** 蜂窝*/
    BLE
}
