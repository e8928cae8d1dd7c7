/*
 * Wraps one device's UHomeDeviceInfo record from UHomeDeviceManager and exposes its fields through
 * getters and setters. The constructor picks the lookup key in this order: the parent device id,
 * then the cached BLEKeyEntity for bleDevId, then devId. It either reuses or creates the manager's
 * record, then keeps the DeviceInfo and QCDeviceInfo views of that record. Most accessors read or
 * write those views, while devId, deviceTmpId and parentDevId live only on this object.
 */
package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseDeviceInfo {
    private String devId;
    private String deviceTmpId;
    private String parentDevId;
    final UHomeDeviceManager mDeviceManager;
    /**
     * Assigned once at the end of the constructor from mUHomeDeviceInfo and never reassigned
     * afterwards, like mQCDeviceInfo.
     */
    private DeviceInfo mDeviceInfo;
    private UHomeDeviceInfo mUHomeDeviceInfo;
    private QCDeviceInfo mQCDeviceInfo;

    protected BaseDeviceInfo(String devId,
                             String parentDevId,
                             String deviceTmpId,
                             String bleDevId) {
        this.devId = devId;
        this.deviceTmpId = deviceTmpId;
        mDeviceManager = UHomeDeviceManager.getInstance();
        if(!TextUtils.isEmpty(parentDevId)) {   //有父设备id时，使用父设备id作为key
            this.parentDevId = parentDevId;
            // On this path bleDevId is not consulted at all.
            getUHomeDeviceInfoByKey(parentDevId, deviceTmpId);
        } else {
            BLEKeyEntity keyEntity = BLEKeyEntity.getBLEKeyEntity(bleDevId);
            if(keyEntity != null) {     //已有蓝牙key，按其设备id和mac获取或新建设备信息
                String keyDevId = keyEntity.getDeviceId();
                if(TextUtils.isEmpty(keyDevId) && TextUtils.isEmpty(deviceTmpId)) { //keyDevId，deviceTmpId均无数据，用devId获取设备信息
                    keyDevId = devId;
                }
                // The key entity's device id takes precedence over devId. For example, if the
                // entity holds "A", the record is requested for "A" even when devId differs. If
                // the entity has no id but deviceTmpId is set, devId is not passed either.
                mUHomeDeviceInfo = mDeviceManager.newIfAbsent(deviceTmpId, keyDevId, keyEntity.getMac());
            } else {        //使用devId作为key
                getUHomeDeviceInfoByKey(devId, deviceTmpId);
            }
        }
        // Relies on one of the branches above having set mUHomeDeviceInfo; both views are fetched
        // here once rather than on each getter call.
        mDeviceInfo = mUHomeDeviceInfo.getDeviceInfo();
        mQCDeviceInfo = mUHomeDeviceInfo.getQCDeviceInfo();

    }

    /**
     * Sets mUHomeDeviceInfo instead of returning it. An existing record is refreshed with the temp
     * id and key and an empty third argument; a missing one is created by the manager.
     */
    private void getUHomeDeviceInfoByKey(String key, String deviceTmpId) {
        UHomeDeviceInfo uHomeDeviceInfo = mDeviceManager.getInfoByKey(key);
        if(uHomeDeviceInfo == null) {   //无，新建设备key， 数据
            mUHomeDeviceInfo = mDeviceManager.newIfAbsent(deviceTmpId, key);
        } else {        //有，更新数据
            uHomeDeviceInfo.refresh(deviceTmpId, key, "");
            mUHomeDeviceInfo = uHomeDeviceInfo;
        }
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public String getMyGroupDevId() {
        return mDeviceInfo.getBleMeshInfo().getMyGroupDevId();
    }

    public String getUplusId() {
        return mDeviceInfo.getUplusId();
    }

    public void setUplusId(String uplusId) {
        mDeviceInfo.setUplusId(uplusId);
    }

    /**
     * 返回设备id，可能为空
     */
    public String getDeviceIdOrNull() {
        return devId;
    }

    /**
     * Falls back in order devId, the record's MAC, then deviceTmpId. For example, with devId null,
     * MAC empty and temp id "T9", the result is "T9"; if all three are empty, the result is empty
     * or null.
     */
    public String getDevId() {
        String result = getDeviceIdOrNull();
        if(TextUtils.isEmpty(result)) {
            result = getWifiMac();      //如果获取到了mac，deviceId等于mac地址
            if(TextUtils.isEmpty(result))
                result = getDeviceTmpId();
        }
        return result;
    }

    /**
     * Changes only this object's field; the shared record and the key it was found by stay as they
     * were.
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public String getWifiMac() {
        return mUHomeDeviceInfo.getMac();
    }

    public void setIp(String ip) {
        mDeviceInfo.getLocalInfo().setIpv4(ip);
    }

    public String getIp() {
        return mDeviceInfo.getLocalInfo().getIpv4();
    }

    public void setPort(int port) {
        mDeviceInfo.getLocalInfo().setPort(port);
    }

    public int getPort() {
        return mDeviceInfo.getLocalInfo().getPort();
    }

    public void setSharedPort(int sharedPort) {
        mDeviceInfo.getLocalInfo().setSharedPort(sharedPort);
    }

    public int getSharedPort() {
        return mDeviceInfo.getLocalInfo().getSharedPort();
    }

    public void setBusy(boolean busy) {
        mDeviceInfo.getLocalInfo().setBusy(busy);
    }

    public boolean isBusy() {
        return false;
    }

    public DeviceType getDeviceType() {
        return mDeviceInfo.getDeviceType();
    }

    public int getMiddleType() {
        return mDeviceInfo.getMiddleType();
    }

    public String getSoftwareType() {
        return mDeviceInfo.getLocalInfo().getSoftwareType();
    }

    public String getSpecialId() {
        return mDeviceInfo.getSpecialId();
    }

    public boolean isUpdateAble() {
        return mDeviceInfo.isUpdatable();
    }

    public int getAccessoryWifi() {
        return mDeviceInfo.getBleInfo().getAccessoryWifi();
    }

    public String getProductCode() {
        return mDeviceInfo.getProductCode();
    }

    /**
     * 是否为蓝牙mesh组
     * @return boolean
     */
    public boolean isGroup() {
        return mDeviceInfo.getBleMeshInfo().isGroup();
    }

    public int getChannel() {
        return mDeviceInfo.getChannel();
    }

    public int isAuxConfigCapability() {
        return mDeviceInfo.getIsAuxConfigCapability();
    }

    public String getProtocolVers() {
        String protocolVers = mDeviceInfo.getLocalInfo().getProtocolVers();
        // Returns an empty string whenever StringUtil.isNotBlank rejects the stored value;
        // otherwise it returns the value unchanged.
        return !StringUtil.isNotBlank(protocolVers) ? "" : protocolVers;
    }

    public UHomeDeviceInfo getUHomeDeviceInfo() {
        return mUHomeDeviceInfo;
    }

    protected DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public int isOnline() {
        return mDeviceInfo.getCloudInfo().getIsOnline();
    }

    public void setOnline(int isOnline) {
        mDeviceInfo.getCloudInfo().setIsOnline(isOnline);
    }

    public DeviceControlState getControlState() {
        return mQCDeviceInfo.getControlState();
    }

    public String getTraceId() {
        return mQCDeviceInfo.getQcTraceId();
    }

    public int getGroupAbility() {
        return mDeviceInfo.getGroupAbility();
    }

    public int getGroupRole() {
        return mDeviceInfo.getGroupRole();
    }

    public int isCouldAttrAlarmVers() {
        return mDeviceInfo.getCloudInfo().getCloudAttrAlarmVers();
    }

    public List<String> getGroupDevIds() {
        String[] groupIds = mDeviceInfo.getGroupIds();
        // A non-empty result is a fixed-size list over a clone, so changes to it never reach the
        // stored array. A null or empty array gives a new modifiable ArrayList instead.
        if(groupIds != null && groupIds.length > 0)
            return Arrays.asList(groupIds.clone());
        else
            return new ArrayList<>();
    }

    public boolean isVirtualGroup() {
        return mDeviceInfo.isVirtualGroup();
    }

    /**
     * 获取HRDP设备模型
     */
    public HRDPDevModel getHrdpDeviceModel() {
        return mDeviceInfo.getHrdpInfo().getDeviceModel();
    }

    @Override
    public String toString() {
        // Reads the id from mDeviceInfo, not the local devId field, so after setDevId the printed
        // id can differ from getDevId.
        return "BaseDeviceInfo{" +
            "mDevId=" + mDeviceInfo.getDevId() +
            ", mUplusId=" + mDeviceInfo.getUplusId() +
            ", mIp=" + mDeviceInfo.getLocalInfo().getIpv4() +
            ", mPort=" + mDeviceInfo.getLocalInfo().getPort() +
            ", mSharedPort=" + mDeviceInfo.getLocalInfo().getSharedPort() +
            ", mTypeInfo=" + mDeviceInfo.getTypeInfo() +
            ", mBusy=" + mDeviceInfo.getLocalInfo().isBusy() +
            ", mProductCode=" + mDeviceInfo.getProductCode() +
            ", cloudAttrAlarmVers=" + isCouldAttrAlarmVers() +
            '}';
    }
}
