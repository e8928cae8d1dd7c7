/*
 * Device response that reports module information: access type, hardware and software type and
 * version, machine id, and the module name. ModuleInfo holds the same strings, with the access
 * type named deviceAccessType there. This class adds module and binds every field to a JSON key of
 * its own name, and it declares no toString of its own.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

public class GetModuleInfoResp extends BasicDeviceResp {
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "accessType")
    private String accessType;
    /**
     * Hardware and software each arrive as a type and version pair of strings, and nothing here
     * parses or compares the version text.
     */
    @JSONField(name = "hardwareType")
    private String hardwareType;
    @JSONField(name = "hardwareVer")
    private String hardwareVer;
    @JSONField(name = "softwareType")
    private String softwareType;
    @JSONField(name = "softwareVer")
    private String softwareVer;
    @JSONField(name = "machineId")
    private String machineId;

    public String getAccessType() {
        return accessType;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getModule() {
        return module;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }
}
