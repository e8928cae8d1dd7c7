/*
 * A plain bean holding what the mesh bind call posts for one device. It stores whatever its
 * setters are given and checks nothing.
 */
package com.galdarix.uhome.mesh.http;

import java.util.List;

/**
 * What the mesh bind call posts for one device.
 */
public class DeviceBindParm {

    private String deviceId;
    private String meshDevKey;
    private String typeId;
    private String meshNetId;
    private String gatewayDeviceId;
    /**
     * familyId has a setter but no getter; every other field here has both.
     */
    private String familyId;
    private String upVers;
    /**
     * upgrade and channel are ints, so a value that was never set reads as 0.
     */
    private int upgrade;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show up
     * here.
     */
    private List<Module> modules;
    private String productCode;
    private int channel;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMeshDevKey() {
        return meshDevKey;
    }

    public void setMeshDevKey(String meshDevKey) {
        this.meshDevKey = meshDevKey;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getMeshNetId() {
        return meshNetId;
    }

    public void setMeshNetId(String meshNetId) {
        this.meshNetId = meshNetId;
    }

    public String getGatewayDeviceId() {
        return gatewayDeviceId;
    }

    public void setGatewayDeviceId(String gatewayDeviceId) {
        this.gatewayDeviceId = gatewayDeviceId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUpVers() {
        return upVers;
    }

    public void setUpVers(String upVers) {
        this.upVers = upVers;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
