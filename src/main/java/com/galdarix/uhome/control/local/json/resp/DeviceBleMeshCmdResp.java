/*
 * Adds one string field, args, to the base device reply. It is read raw under the JSON key args
 * and left for the caller to parse.
 */
package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to a BLE mesh command; args holds the command's result.
 */
public class DeviceBleMeshCmdResp extends BasicDeviceResp {

    @JSONField(name = "args")
    private String args;

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    @Override
    public String toString() {
        // The base reply's toString is prefixed, so logs show the shared fields next to args.
        return "DeviceBleMeshCmdResp{" +
                super.toString() +
                ", args='" + args + '\'' +
                '}';
    }
}
