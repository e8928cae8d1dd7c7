package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

/**
 * APConnector builds WEP and WPA keys; every other value gets an open network.
 */
public enum Security {
    NONE, /* 无加密 */
    WEP, /* WEP加密 */
    WPA, /* WPA加密 */
    EAP, /* 暂时没有 */
    ERROR,/* 暂时没有 */
}
