/*
 * Holds a return code string and an array of DeviceTokenInfo entries, and has no toString of its
 * own.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Cloud reply with the device token list; retCode "00000" means success.
 */
public class DeviceTokenInfoList {

    @JSONField(name = "retCode")
    private String retCode;

    /**
     * The getter returns the array and the setter stores it as given; it stays null until set and
     * may be empty.
     */
    @JSONField(name = "tokenList")
    private DeviceTokenInfo[] tokenList;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public DeviceTokenInfo[] getTokenList() {
        return tokenList;
    }

    public void setTokenList(DeviceTokenInfo[] tokenList) {
        this.tokenList = tokenList;
    }
}
