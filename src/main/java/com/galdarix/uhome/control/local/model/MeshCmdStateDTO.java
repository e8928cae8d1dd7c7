/*
 * Holds a mesh command code together with an OTA state and result code, as three ints bound to
 * JSON keys of the same names.
 */
package com.galdarix.uhome.control.local.model;

import com.galdarix.library.json.annotation.JSONField;

public class MeshCmdStateDTO {

    /**
     * The fields are public and also have accessors, so code can write them without going through
     * the setters; each unset field reads 0.
     */
    @JSONField(name = "cmd")
    public int cmd;

    @JSONField(name = "otaState")
    public int otaState;


    @JSONField(name = "otaCode")
    public int otaCode;

    public int getCmd() {
        return cmd;
    }

    public int getOtaCode() {
        return otaCode;
    }

    public int getOtaState() {
        return otaState;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setOtaCode(int otaCode) {
        this.otaCode = otaCode;
    }

    public void setOtaState(int otaState) {
        this.otaState = otaState;
    }

    @Override
    public String toString() {
        return "MeshCmdStateDTO{" +
                "cmd=" + cmd +
                ", otaState=" + otaState +
                ", otaCode=" + otaCode +
                '}';
    }
}
