/*
 * Holds one BLE advertisement report for a bound device. Each field is filled from the JSON key
 * named in its JSONField annotation. Compared with the unbound report, it carries devId in place
 * of machineID and machineIDType. getNotifyHandler returns a new BleAdvBoundHandler on every call,
 * and toString prints all eight fields.
 */
package com.galdarix.uhome.search.json.notify;

import app.notify.BleAdvBoundHandler;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 已绑定设备的蓝牙广播上报
 */
public class DeviceBleAdvBoundNotify extends BasicNotify {
    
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
     * 设备ID
     */
    @JSONField(name = "devId")
    private String devId;
    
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
    
    /**
     * bleDevId holds the Bluetooth address, kept apart from the devId returned by getDevId.
     */
    public String getBleDevId() {
        return mBleDevId;
    }
    
    public String getCompanyId() {
        return mCompanyId;
    }
    
    public String getDevId() {
        return devId;
    }
    
    /**
     * isDupAdv arrives as an int, not a boolean, and is returned unchanged. Callers must choose
     * their own truth test.
     */
    public int getDupAdv() {
        return mDupAdv;
    }
    
    public String getName() {
        return mName;
    }
    
    @Override
    public NotifyHandler getNotifyHandler() {
        // Builds a new handler per call, so reports never share handler state.
        return new BleAdvBoundHandler();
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
     * Setter parameters reuse the m-prefixed field names, so the this qualifier is what makes the
     * assignment reach the field.
     */
    public void setBleDevId(String mBleDevId) {
        this.mBleDevId = mBleDevId;
    }
    
    public void setCompanyId(String mCompanyId) {
        this.mCompanyId = mCompanyId;
    }
    
    public void setDevId(String devId) {
        this.devId = devId;
    }
    
    public void setDupAdv(int mDupAdv) {
        this.mDupAdv = mDupAdv;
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
        // mDupAdv is printed unquoted, and the strings are quoted. A null field prints as 'null'
        // inside quotes.
        return "DeviceBleAdvUnboundNotify{" +
                "mDupAdv=" + mDupAdv +
                ", mCompanyId='" + mCompanyId + '\'' +
                ", mName='" + mName + '\'' +
                ", devId='" + devId + '\'' +
                ", mBleDevId='" + mBleDevId + '\'' +
                ", mProtocol='" + mProtocol + '\'' +
                ", mProtVers='" + mProtVers + '\'' +
                ", mProductCode='" + mProductCode + '\'' +
                '}';
    }
}
