/*
 * Holds a mesh command code with OTA and upgrade flags and a whlVer string, each bound to a JSON
 * key of the same name.
 */
package com.galdarix.uhome.control.local.model;

import com.galdarix.library.json.annotation.JSONField;

public class MeshCmdWhlVerDTO {

    /**
     * As in MeshCmdStateDTO, the fields are public alongside their accessors, so direct writes
     * skip the setters. The int fields default to 0 and whlVer to null.
     */
    @JSONField(name = "cmd")
    public int cmd;

    @JSONField(name = "isOta")
    public int isOta;

    @JSONField(name = "whlVer")
    public String whlVer;

    /**
     * machineUpgrade and moduleUpgrade are separate ints, so one instance can mark the host, the
     * module, both or neither for upgrade.
     */
    @JSONField(name = "machineUpgrade")
    public int machineUpgrade;//是否主机升级

    @JSONField(name = "moduleUpgrade")
    public int moduleUpgrade; //是否模组升级

    public int getCmd() {
        return cmd;
    }

    public int getIsOta() {
        return isOta;
    }

    public int getMachineUpgrade() {
        return machineUpgrade;
    }

    public int getModuleUpgrade() {
        return moduleUpgrade;
    }

    public String getWhlVer() {
        return whlVer;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setIsOta(int isOta) {
        this.isOta = isOta;
    }

    public void setMachineUpgrade(int machineUpgrade) {
        this.machineUpgrade = machineUpgrade;
    }

    public void setModuleUpgrade(int moduleUpgrade) {
        this.moduleUpgrade = moduleUpgrade;
    }

    public void setWhlVer(String whlVer) {
        this.whlVer = whlVer;
    }

    @Override
    public String toString() {
        return "MeshCmdWhlVerDTO{" +
                "cmd=" + cmd +
                ", isOta=" + isOta +
                ", whlVer='" + whlVer + '\'' +
                ", machineUpgrade=" + machineUpgrade +
                ", moduleUpgrade=" + moduleUpgrade +
                '}';
    }
}
