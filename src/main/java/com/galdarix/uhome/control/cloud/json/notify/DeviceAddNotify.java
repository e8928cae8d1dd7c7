/*
 * Describes a device-added push, with one JSON key bound to each field. The fields cover identity
 * and type, versions, bind time and mode, online flag, model and module, offline and state codes,
 * hardware data and an auxiliary-config capability. The online flag is the only field with
 * conversions: it is stored as a boolean but can be read as 1/0 through getOnline and written from
 * an int through setIntOnline, next to the plain isOnline/setOnline pair. Handling goes through
 * DeviceAddHandler.getInstance(), whereas the sibling notify classes build a new handler per call.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.DeviceAddHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceAddNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "typeId")
    private String typeId;
    @JSONField(name = "keyVer")
    private String keyVer;
    @JSONField(name = "configVer")
    private String configVer;
    /**
     * Kept as a long; this class fixes neither its unit nor its epoch.
     */
    @JSONField(name = "bindTime")
    private long bindTime;
    @JSONField(name = "configureBindingMode")
    private String configureBindingMode;
    /**
     * The JSON key is "isOnline" while the field is online. This one boolean backs both the
     * boolean accessors and the 1/0 accessors below.
     */
    @JSONField(name = "isOnline")
    private boolean online;

    @JSONField(name = "modelShortID")
    private String modelShortID;
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "offlineCode")
    private String offlineCode;
    @JSONField(name = "protoVer")
    private String protoVer;
    @JSONField(name = "stateCode")
    private int stateCode;
    @JSONField(name = "hwVer")
    private String hwVer;
    @JSONField(name = "hwPlatform")
    private String hwPlatform;

    /**
     * Despite the is- prefix this is an int, not a boolean, and its getter is
     * getIsAuxConfigCapability.
     */
    @JSONField(name = "isAuxConfigCapability")
    private int isAuxConfigCapability;


    public long getBindTime() {
        return bindTime;
    }

    public String getConfigVer() {
        return configVer;
    }

    public String getConfigureBindingMode() {
        return configureBindingMode;
    }

    public String getDevId() {
        return devId;
    }

    public String getHwPlatform() {
        return hwPlatform;
    }

    public String getHwVer() {
        return hwVer;
    }

    public int getIsAuxConfigCapability() {
        return isAuxConfigCapability;
    }

    public String getKeyVer() {
        return keyVer;
    }

    public String getModelShortID() {
        return modelShortID;
    }

    public String getModule() {
        return module;
    }

    /**
     * The other notify classes construct a new handler each time, but this one returns whatever
     * DeviceAddHandler.getInstance() provides.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return DeviceAddHandler.getInstance();
    }

    public String getOfflineCode() {
        return offlineCode;
    }

    /**
     * Turns the stored boolean into 1 for true and 0 for false.
     */
    public int getOnline() {
        return online ? 1 : 0;
    }

    public String getProtoVer() {
        return protoVer;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    public void setConfigVer(String configVer) {
        this.configVer = configVer;
    }

    public void setConfigureBindingMode(String configureBindingMode) {
        this.configureBindingMode = configureBindingMode;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setHwPlatform(String hwPlatform) {
        this.hwPlatform = hwPlatform;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    /**
     * Only exactly 1 counts as online; 0, 2 and -1 all store false. For example, after
     * setIntOnline(2), getOnline returns 0, not 2.
     */
    public void setIntOnline(int online) {
        if (online == 1) {
            this.online = true;
        } else {
            this.online = false;
        }
    }

    public void setIsAuxConfigCapability(int isAuxConfigCapability) {
        this.isAuxConfigCapability = isAuxConfigCapability;
    }

    public void setKeyVer(String keyVer) {
        this.keyVer = keyVer;
    }

    public void setModelShortID(String modelShortID) {
        this.modelShortID = modelShortID;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOfflineCode(String offlineCode) {
        this.offlineCode = offlineCode;
    }

    /**
     * Boolean counterpart of setIntOnline; both write the same field, so the later call wins.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setProtoVer(String protoVer) {
        this.protoVer = protoVer;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
