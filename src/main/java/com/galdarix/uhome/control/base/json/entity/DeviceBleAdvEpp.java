/*
 * Carries the BleAdv EPP data for one device: string ids, a long unique id, a type code and a list
 * of NameAndValue entries, plus product code, protocol and BLE device id, as a plain mutable bean
 * with no checks.
 */
package com.galdarix.uhome.control.base.json.entity;

import java.util.List;

public class DeviceBleAdvEpp {

    /**
     * EPP_TYPE_ATTR and EPP_TYPE_ALARM are the two named values for mEppType; setEppType stores
     * any int, and an unset type reads 0, which matches neither.
     */
    public static final int EPP_TYPE_ATTR = 1;

    public static final int EPP_TYPE_ALARM = 2;

    private String mDevId;

    private String mUplusId;

    private long mUniqueId;

    private int mEppType;

    private List<NameAndValue> mEppValue;

    private String mLongProduceCode;

    private String mProtocol;

    private String mBleDevId;

    public String getBleDevId() {
        return mBleDevId;
    }

    public String getDevId() {
        return mDevId;
    }

    public int getEppType() {
        return mEppType;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's contents;
     * setEppValue likewise keeps the caller's list rather than a copy.
     */
    public List<NameAndValue> getEppValue() {
        return mEppValue;
    }

    public String getLongProduceCode() {
        return mLongProduceCode;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public long getUniqueId() {
        return mUniqueId;
    }

    public String getUplusId() {
        return mUplusId;
    }

    public void setBleDevId(String bleDevId) {
        this.mBleDevId = bleDevId;
    }

    public void setDevId(String devId) {
        this.mDevId = devId;
    }

    public void setEppType(int eppType) {
        this.mEppType = eppType;
    }

    public void setEppValue(List<NameAndValue> eppValue) {
        this.mEppValue = eppValue;
    }

    public void setLongProduceCode(String longProduceCode) {
        this.mLongProduceCode = longProduceCode;
    }

    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    public void setUniqueId(long uniqueId) {
        this.mUniqueId = uniqueId;
    }

    public void setUplusId(String uplusId) {
        this.mUplusId = uplusId;
    }

    /**
     * Prints the ids, unique id, type and values only; mLongProduceCode, mProtocol and mBleDevId
     * are left out.
     */
    @Override
    public String toString() {
        return "DeviceBleAdvEpp{" +
                "mDevId=" + mDevId +
                ", mUplusId=" + mUplusId +
                ", mUniqueId=" + mUniqueId +
                ", mEppType=" + mEppType +
                ", mEppValue=" + mEppValue +
                '}';
    }
}
