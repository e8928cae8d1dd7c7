/*
 * Holds one BLE advertisement report for an unbound device. Each field is filled from the JSON key
 * named in its JSONField annotation. In place of a device id it carries machineID and its int
 * type, machineIDType. getNotifyHandler returns a new BleAdvUnboundHandler on every call, and
 * toString prints all nine fields.
 */
package com.galdarix.uhome.search.json.notify;

import app.notify.BleAdvUnboundHandler;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 未绑定设备的蓝牙广播上报
 */
public class DeviceBleAdvUnboundNotify extends BasicNotify {
    
    /**
     * 是否重复广播包
     */
    @JSONField(name = "isDupAdv")
    private int mDupAdv;
    
    /**
     * 广播的company id
     */
    @JSONField(name = "companyId")
    private String mCompanyId;
    
    /**
     * 蓝牙设备名称
     */
    @JSONField(name = "name")
    private String mName;
    
    /**
     * 广播码ID
     */
    @JSONField(name = "machineID")
    private String mMachineID;
    
    /**
     * 广播码类型
     */
    @JSONField(name = "machineIDType")
    private int mMachineIDType;
    
    /**
     * 蓝牙地址
     */
    @JSONField(name = "bleDevId")
    private String mBleDevId;
    
    /**
     * 协议名称
     */
    @JSONField(name = "protocol")
    private String mProtocol;
    
    /**
     * 协议版本
     */
    @JSONField(name = "protVers")
    private String mProtVers;
    
    /**
     * 产品型号
     */
    @JSONField(name = "productCode")
    private String mProductCode;
    
    public String getBleDevId() {
        return mBleDevId;
    }
    
    public String getCompanyId() {
        return mCompanyId;
    }
    
    public int getDupAdv() {
        return mDupAdv;
    }
    
    /**
     * May be null when the machineID key is absent, since the field keeps Java's default.
     */
    public String getMachineID() {
        return mMachineID;
    }
    
    public int getMachineIDType() {
        return mMachineIDType;
    }
    
    public String getName() {
        return mName;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // A new handler per call, so each report is handled with its own instance.
        return new BleAdvUnboundHandler();
    }

    public String getProductCode() {
        return mProductCode;
    }
    
    public String getProtVers() {
        return mProtVers;
    }
    
    public String getProtocol() {
        return mProtocol;
    }
    
    /**
     * Setters store their arguments as given, including null, with no trimming or validation.
     */
    public void setBleDevId(String mBleDevId) {
        this.mBleDevId = mBleDevId;
    }
    
    public void setCompanyId(String mCompanyId) {
        this.mCompanyId = mCompanyId;
    }
    
    public void setDupAdv(int mDupAdv) {
        this.mDupAdv = mDupAdv;
    }
    
    public void setMachineID(String mMachineID) {
        this.mMachineID = mMachineID;
    }
    
    public void setMachineIDType(int mMachineIDType) {
        this.mMachineIDType = mMachineIDType;
    }
    
    public void setName(String mName) {
        this.mName = mName;
    }
    
    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }
    
    public void setProtocol(String mProtocol) {
        this.mProtocol = mProtocol;
    }
    
    public void setProtVers(String mProtVers) {
        this.mProtVers = mProtVers;
    }

    @Override
    public String toString() {
        // mMachineIDType is wrapped in quotes here even though it is an int, so it prints like a
        // string in the output.
        return "DeviceBleAdvUnboundNotify{" +
                "mDupAdv=" + mDupAdv +
                ", mCompanyId='" + mCompanyId + '\'' +
                ", mName='" + mName + '\'' +
                ", mMachineID='" + mMachineID + '\'' +
                ", mMachineIDType='" + mMachineIDType + '\'' +
                ", mBleDevId='" + mBleDevId + '\'' +
                ", mProtocol='" + mProtocol + '\'' +
                ", mProtVers='" + mProtVers + '\'' +
                ", mProductCode='" + mProductCode + '\'' +
                '}';
    }
}
