/*
 * Merges three sets of device data (scan/config info, device info, quick-control info) into one
 * object identified by a temp id, a device id and a mac. refresh() copies each non-empty id into
 * the sub-objects, and it refuses any temp id or device id that conflicts with one already held.
 * mObservable is handed to QCDeviceInfo at construction and also receives observers through
 * registerDataSetObserver. clone() is shallow: the clone shares mDeviceInfo and mObservable with
 * the source but gets its own copies of the scan and quick-control info.
 */
package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.observer.DeviceInfoObservable;
import com.galdarix.uhome.usdk.base.api.observer.DeviceInfoObserver;

import java.util.Objects;

/**
 * @Desc 合并之后的设备信息类
 */
public class UHomeDeviceInfo implements Cloneable {

    /** 基础信息（名称、图片等） */
    private ConfigurableDeviceInfo mScanInfo;
    /** 设备相关信息（消息相关、标准控制相关等） */
    private final DeviceInfo mDeviceInfo;
    /** 快速控制管理类 */
    private QCDeviceInfo mQCDeviceInfo;

    /** 内部观察者接口，用于receiver各种通知 */
    private final DeviceInfoObservable mObservable = new DeviceInfoObservable();

    // ============================ 设备基本信息 ============================
    /** sdk内部的唯一标识 */
    private String deviceTmpId;
    /** 设备唯一标志 */
    private String deviceId;
    /** wif Mac Addr */
    private String mac;

    /** 扫描应用配置信息绑定时使用 */
    private String typeId;

    /* 标识绑定无须配置网络的过程是否正常结束 */
    private volatile boolean isBindWithoutWifiNotFinished;

    /**
     * The fields are set before refresh runs, so every id matches itself and isInvalidId never
     * rejects here. For example, with ("t1", "", "m1"), both sub-objects get temp id t1, the scan
     * info gets devId and wifiMac m1, and no devId is set on mDeviceInfo.
     */
    UHomeDeviceInfo(String deviceTmpId, String deviceId, String mac) {
        this.deviceTmpId = deviceTmpId;
        this.deviceId = deviceId;
        this.mac = mac;

        mScanInfo = new ConfigurableDeviceInfo();
        mDeviceInfo = new DeviceInfo();
        mQCDeviceInfo = new QCDeviceInfo(mObservable);

        refresh(deviceTmpId, deviceId, mac);
    }

    /**
     * Returns false and changes nothing when the new temp id or device id is non-empty and differs
     * from a non-empty stored value. The mac is never checked, so a different non-empty mac
     * overwrites the old one. For example, a stored deviceId "A" with a new "B" returns false,
     * while a new "" keeps "A".
     */
    public boolean refresh(String deviceTmpId, String deviceId, String mac) {
        if (isInvalidId(deviceTmpId, this.deviceTmpId) || isInvalidId(deviceId, this.deviceId)) {
            return false;
        }

        if (!TextUtils.isEmpty(deviceTmpId)) {
            this.deviceTmpId = deviceTmpId;
            mScanInfo.setDeviceTmpId(deviceTmpId);
            mDeviceInfo.setDeviceTmpId(deviceTmpId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            this.deviceId = deviceId;
            mDeviceInfo.setDevId(deviceId);
        }
        if (!TextUtils.isEmpty(mac)) {
            this.mac = mac;
            // The mac is written into the scan info twice, once as its devId and once as its
            // wifiMac.
            mScanInfo.setDevId(mac);
            mScanInfo.setWifiMac(mac);
        }
        return true;
    }

    /**
     * 是否是无效的id，已存在ID和新ID都有效情况下，不等即为无效
     *
     * @param newId 新ID
     * @param oldId 已存在ID
     * @return true if is invalid, otherwise valid
     */
    private boolean isInvalidId(String newId, String oldId) {
        // An empty value on either side counts as valid. For example, ("x", null) and (null, "x")
        // both return false, and only ("x", "y") returns true.
        return !TextUtils.isEmpty(newId) && !TextUtils.isEmpty(oldId) && !Objects.equals(newId, oldId);
    }

    /**
     * 注册观察者
     *
     * @param observer  观察者
     */
    public void registerDataSetObserver(DeviceInfoObserver observer) {
        if (observer == null) {
            // 忽略空的
            return;
        }
        // Any exception from registration is swallowed, so the caller gets no sign that
        // registration failed.
        try {
            mObservable.registerObserver(observer);
        } catch (Exception e) {
            // 忽略
        }
    }

    /**
     * 取消注册观察者
     *
     * @param observer  观察者
     */
    public void unregisterDataSetObserver(DeviceInfoObserver observer) {
        if (observer == null) {
            // 忽略空的
            return;
        }
        try {
            mObservable.unregisterObserver(observer);
        } catch (Exception e) {
            // 忽略
        }
    }

    /**
     * 通知指定类型的数据变化
     *
     * @param type 待通知的数据类型
     */
    public void notifyDataSetChanged(int type) {
        mObservable.notifyChanged(type);
    }

    /**
     * 通知所有数据变化
     */
    public void notifyAllDataSetChanged() {
        mObservable.notifyChanged(100);
    }

    /** @return 获得基础信息（名称、图片等） */
    public ConfigurableDeviceInfo getConfigurableInfo() {
        return mScanInfo;
    }

    /** @return 获得设备相关信息（消息相关、标准控制相关等） */
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    /**
     * 获取稳定id
     *
     * @return deviceId or mac or tmpId
     */
    public String getValidDevIdOrMac() {
        // 先deviceId,再mac，最后tmpId
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else if (!TextUtils.isEmpty(mac)) {
            return mac;
        } else {
            // Reached only when both deviceId and mac are empty, and the temp id is returned even
            // if it is empty too.
            return deviceTmpId;
        }
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
        // The type id is also pushed into the scan info as its uplus id, keeping the two in step.
        mScanInfo.setUplusId(typeId);
    }

    /**
     * The controller is set on the existing QCDeviceInfo, so the returned object is the same one
     * that getQCDeviceInfo returns.
     */
    public QCDeviceInfo initializeQCController(QCDeviceController controller) {
        mQCDeviceInfo.setQCDeviceController(controller);
        return mQCDeviceInfo;
    }

    /**
     * A non-zero accessory wifi value always gives false. Otherwise a channel value of 0 gives
     * true, and any other value gives the result of DeviceChannel.contains(channels, 2).
     */
    public boolean isPureBLEDevice() {
        int channels = mDeviceInfo.getChannel();
        int wifi = mDeviceInfo.getBleInfo().getAccessoryWifi();
        if (wifi != 0) {
            return false;
        }
        if (channels == 0) {
            return true;
        }
        return DeviceChannel.contains(channels, 2);
    }

    public QCDeviceInfo getQCDeviceInfo() {
        return mQCDeviceInfo;
    }

    public boolean isBindWithoutWifiNotFinished() {
        return isBindWithoutWifiNotFinished;
    }

    public void setBindWithoutWifiNotFinished(boolean bindWithoutWifiNotFinished) {
        isBindWithoutWifiNotFinished = bindWithoutWifiNotFinished;
    }


    /**
     * 是否支持tlv报文
     *
     * @return true-支持
     */
    public boolean isSupportTlv() {
        // True if any one of the cloud, local or BLE info reports TLV support. The checks stop at
        // the first one that does.
        return getDeviceInfo().getCloudInfo().isSupportTlv() ||
                getDeviceInfo().getLocalInfo().isSupportTlv() ||
                getDeviceInfo().getBleInfo().isSupportTlv();
    }

    /**
     * super.clone copies references, so the final mDeviceInfo and the observable stay shared, and
     * only scan and quick-control info are replaced. If CloneNotSupportedException is caught, it
     * is logged and null is returned.
     */
    @Override
    public UHomeDeviceInfo clone() {
        UHomeDeviceInfo info = null;
        try {
            info = (UHomeDeviceInfo) super.clone();
            info.mScanInfo = mScanInfo.clone();
            info.mQCDeviceInfo = mQCDeviceInfo.clone();
        } catch (CloneNotSupportedException e) {
            uSDKLogger.e("Clone configure device info error", e);
        }
        return info;
    }

    @Override
    public String toString() {
        // hashCode is not overridden here, so the printed value is the identity hash, which tells
        // apart objects that carry the same ids.
        return "UHomeDeviceInfo{"
                + "hashCode=" + hashCode()
                + ", name=" + mScanInfo.getName()
                + ", deviceTmpId='" + deviceTmpId + '\''
                + ", deviceId='" + deviceId + '\''
                + ", mac='" + mac + '\''
                + '}';
    }
}
