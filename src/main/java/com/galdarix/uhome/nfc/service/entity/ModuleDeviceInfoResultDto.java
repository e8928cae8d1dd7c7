/*
 * Carries module and device details parsed from JSON as eleven string fields, with one plain
 * getter and setter per field. Each field is bound by a JSONField annotation to a key spelled
 * exactly like the field. Nothing is validated or defaulted, so every field starts null and stays
 * null when its key is missing from the input. The deviceId and typeId keys are spelled the same
 * as in the other result classes of this package.
 */
package com.galdarix.uhome.nfc.service.entity;

import com.galdarix.library.json.annotation.JSONField;

public class ModuleDeviceInfoResultDto {

    /**
     * The explicit names repeat the field names, which keeps the JSON keys fixed even if a Java
     * field is renamed.
     */
    @JSONField(name = "appTypeCode")
    private String appTypeCode;
    @JSONField(name = "appTypeName")
    private String appTypeName;
    @JSONField(name = "channel")
    private String channel;
    @JSONField(name = "deviceId")
    private String deviceId;
    @JSONField(name = "hardwareType")
    private String hardwareType;
    /**
     * The key uses the short form hardwareVers, and softwareVers below uses the same short form; a
     * longer spelling in the input would not match and would leave these fields null.
     */
    @JSONField(name = "hardwareVers")
    private String hardwareVers;
    @JSONField(name = "moduleType")
    private String moduleType;
    @JSONField(name = "productCode")
    private String productCode;
    @JSONField(name = "softwareType")
    private String softwareType;
    @JSONField(name = "softwareVers")
    private String softwareVers;
    @JSONField(name = "typeId")
    private String typeId;

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getHardwareVers() {
        return hardwareVers;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getSoftwareVers() {
        return softwareVers;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setHardwareVers(String hardwareVers) {
        this.hardwareVers = hardwareVers;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public void setSoftwareVers(String softwareVers) {
        this.softwareVers = softwareVers;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
