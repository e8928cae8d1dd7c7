/*
 * Holds one int error number from a response, with a getter, a setter and a toString that prints
 * it.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to ConfigGetSmartlinkErrNoReq: the error of the last smart-link configuration.
 */
public class ConfigGetSmartlinkErrNoResp extends BasicResp {

    /**
     * Defaults to 0, so an unset value reads the same as an explicit 0.
     */
    @JSONField(name = "smartlinkErrNo")
    private int smartlinkErrNo;

    public int getSmartlinkErrNo() {
        return smartlinkErrNo;
    }

    public void setSmartlinkErrNo(int smartlinkErrNo) {
        this.smartlinkErrNo = smartlinkErrNo;
    }

    @Override
    public String toString() {
        return "ConfigGetSmartlinkErrNoResp{smartlinkErrNo=" + smartlinkErrNo + '}';
    }
}
