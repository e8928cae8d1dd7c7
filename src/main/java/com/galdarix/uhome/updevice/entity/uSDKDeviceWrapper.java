/*
 * Bundles a device's attributes, cautions, sub-device info and its connection, online, fault,
 * network, Bluetooth and sleep states into one mutable holder. Builder collects the same fields
 * through chained setters, and build copies each one into a new wrapper. Lists are handed over by
 * reference, so a wrapper and its builder share them, and later changes to such a list show in
 * both. Every field can still be set on the wrapper after building. Unset fields stay null, except
 * offlineDays, which is 0.
 */
package com.galdarix.uhome.updevice.entity;

import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;

import java.util.List;

/**
 * 设备包裹类
 * <p>使用Builder模式，来简化构造过程.</p>
 */
public class uSDKDeviceWrapper {
    /**
     * Null unless set; readers must check before iterating.
     */
    private List<UpDeviceAttribute> attributeList;

    private List<UpDeviceCaution> cautionList;

    private List<UpDeviceBaseInfo> subDevInfoList;
    //离线标识
    private UpDeviceOfflineCause offlineCause;
    //离线天数
    private int offlineDays;
    //配网的流程
    private UpDeviceOnlyConfigState onlyConfigState;
    //连接方式
    private UpDeviceConnection connection;
    //设备运行状态
    private UpDeviceControlState controlState;
    //端故障信息码
    private Integer faultInformationCode;
    //设备真实在离线状态
    private UpDeviceRealOnline realOnlineStatus;
    //设备真实在离线状态 V2
    private UpDeviceRealOnlineV2 realOnlineStateV2;
    //设备网络强度
    private DeviceNetworkLevel networkLevel;
    /**
     * Reuses the connection type for the Bluetooth link, kept apart from the main connection
     * field.
     */
    private UpDeviceConnection bleState;
    private UpDeviceSleepState sleepState;

    public UpDeviceOfflineCause getOfflineCause() {
        return offlineCause;
    }

    public void setOfflineCause(UpDeviceOfflineCause offlineCause) {
        this.offlineCause = offlineCause;
    }

    /**
     * Returns 0 both when never set and when explicitly set to 0; the two cases cannot be told
     * apart.
     */
    public int getOfflineDays() {
        return offlineDays;
    }

    public void setOfflineDays(int offlineDays) {
        this.offlineDays = offlineDays;
    }

    public UpDeviceOnlyConfigState getOnlyConfigState() {
        return onlyConfigState;
    }

    public void setOnlyConfigState(UpDeviceOnlyConfigState onlyConfigState) {
        this.onlyConfigState = onlyConfigState;
    }

    public UpDeviceConnection getConnection() {
        return connection;
    }

    public void setConnection(UpDeviceConnection connection) {
        this.connection = connection;
    }

    public UpDeviceControlState getControlState() {
        return controlState;
    }

    public void setControlState(UpDeviceControlState controlState) {
        this.controlState = controlState;
    }

    public Integer getFaultInformationCode() {
        return faultInformationCode;
    }

    public void setFaultInformationCode(Integer faultInformationCode) {
        this.faultInformationCode = faultInformationCode;
    }

    public UpDeviceRealOnline getRealOnlineStatus() {
        return realOnlineStatus;
    }

    public void setRealOnlineStatus(UpDeviceRealOnline realOnlineStatus) {
        this.realOnlineStatus = realOnlineStatus;
    }

    public UpDeviceRealOnlineV2 getRealOnlineStateV2() {
        return realOnlineStateV2;
    }

    public void setRealOnlineStateV2(UpDeviceRealOnlineV2 realOnlineStateV2) {
        this.realOnlineStateV2 = realOnlineStateV2;
    }

    public DeviceNetworkLevel getNetworkLevel() {
        return networkLevel;
    }

    public void setNetworkLevel(DeviceNetworkLevel networkLevel) {
        this.networkLevel = networkLevel;
    }

    public UpDeviceConnection getBleState() {
        return bleState;
    }

    public void setBleState(UpDeviceConnection bleState) {
        this.bleState = bleState;
    }

    public UpDeviceSleepState getSleepState() {
        return sleepState;
    }

    public void setSleepState(UpDeviceSleepState sleepState) {
        this.sleepState = sleepState;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this wrapper.
     */
    public List<UpDeviceBaseInfo> getSubDevInfoList() {
        return subDevInfoList;
    }

    public void setSubDevInfoList(List<UpDeviceBaseInfo> subDevInfoList) {
        this.subDevInfoList = subDevInfoList;
    }

    /**
     * Same sharing rule as the other list getters: the stored reference is returned.
     */
    public List<UpDeviceAttribute> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(List<UpDeviceAttribute> attributeList) {
        this.attributeList = attributeList;
    }

    public List<UpDeviceCaution> getCautionList() {
        return cautionList;
    }

    public void setCautionList(List<UpDeviceCaution> cautionList) {
        this.cautionList = cautionList;
    }

    /**
     * 设备包裹类构造器类
     *
     */
    public static class Builder {
        private List<UpDeviceAttribute> attributeList;

        private List<UpDeviceCaution> cautionList;

        private List<UpDeviceBaseInfo> subDevInfoList;

        //离线标识
        private UpDeviceOfflineCause offlineCause;
        //离线天数
        private int offlineDays;
        //配网的流程
        private UpDeviceOnlyConfigState onlyConfigState;
        //连接方式
        private UpDeviceConnection connection;
        //设备运行状态
        private UpDeviceControlState controlState;
        //端故障信息码
        private Integer faultInformationCode;
        //设备真实在离线状态
        private UpDeviceRealOnline realOnlineStatus;
        /**
         * Held separately from realOnlineStatus; build copies both, so each can be set without
         * affecting the other.
         */
        private UpDeviceRealOnlineV2 realOnlineStateV2;
        //设备网络强度
        private DeviceNetworkLevel networkLevel;
        private UpDeviceConnection bleState;
        private UpDeviceSleepState sleepState;

        /**
         * Each setter returns the same builder, so calls chain; setting a field twice keeps the
         * last value.
         */
        public Builder setOfflineCause(UpDeviceOfflineCause offlineCause) {
            this.offlineCause = offlineCause;
            return this;
        }

        public Builder setOfflineDays(int offlineDays) {
            this.offlineDays = offlineDays;
            return this;
        }

        public Builder setOnlyConfigState(UpDeviceOnlyConfigState onlyConfigState) {
            this.onlyConfigState = onlyConfigState;
            return this;
        }

        public Builder setConnection(UpDeviceConnection connection) {
            this.connection = connection;
            return this;
        }

        public Builder setControlState(UpDeviceControlState controlState) {
            this.controlState = controlState;
            return this;
        }

        /**
         * Passing null leaves the built wrapper's fault code null.
         */
        public Builder setFaultInformationCode(Integer faultInformationCode) {
            this.faultInformationCode = faultInformationCode;
            return this;
        }

        public Builder setRealOnlineStatus(UpDeviceRealOnline realOnlineStatus) {
            this.realOnlineStatus = realOnlineStatus;
            return this;
        }

        public Builder setRealOnlineStateV2(UpDeviceRealOnlineV2 realOnlineStateV2) {
            this.realOnlineStateV2 = realOnlineStateV2;
            return this;
        }

        public Builder setNetworkLevel(DeviceNetworkLevel networkLevel) {
            this.networkLevel = networkLevel;
            return this;
        }

        public Builder setBleState(UpDeviceConnection bleState) {
            this.bleState = bleState;
            return this;
        }

        public Builder setSleepState(UpDeviceSleepState sleepState) {
            this.sleepState = sleepState;
            return this;
        }

        /**
         * Keeps the caller's list reference rather than copying it.
         */
        public Builder setSubDevInfoList(List<UpDeviceBaseInfo> subDevInfoList) {
            this.subDevInfoList = subDevInfoList;
            return this;
        }

        public Builder setAttributeList(List<UpDeviceAttribute> attributeList) {
            this.attributeList = attributeList;
            return this;
        }

        public Builder setCautionList(List<UpDeviceCaution> cautionList) {
            this.cautionList = cautionList;
            return this;
        }

        /**
         * Creates a fresh wrapper on each call and leaves the builder unchanged, so one builder
         * can produce several wrappers; those wrappers then share the same list instances.
         */
        public uSDKDeviceWrapper build() {
            uSDKDeviceWrapper wrapper = new uSDKDeviceWrapper();
            // A nested class can reach the wrapper's private fields, so values are copied directly
            // without the wrapper's setters.
            wrapper.offlineCause = this.offlineCause;
            wrapper.offlineDays = this.offlineDays;
            wrapper.onlyConfigState = this.onlyConfigState;
            wrapper.connection = this.connection;
            wrapper.controlState = this.controlState;
            wrapper.faultInformationCode = this.faultInformationCode;
            wrapper.realOnlineStatus = this.realOnlineStatus;
            wrapper.realOnlineStateV2 = this.realOnlineStateV2;
            wrapper.networkLevel = this.networkLevel;
            wrapper.bleState = this.bleState;
            wrapper.sleepState = this.sleepState;
            // The three lists are assigned by reference, so the builder and the built wrapper
            // point at the same list objects.
            wrapper.subDevInfoList = this.subDevInfoList;
            wrapper.attributeList = this.attributeList;
            wrapper.cautionList = this.cautionList;
            return wrapper;
        }
    }

}
