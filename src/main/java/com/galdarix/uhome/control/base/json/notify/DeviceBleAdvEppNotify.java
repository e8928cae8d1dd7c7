/*
 * Holds a notification with thirteen values read from JSON, among them module, name, device ids,
 * company id, long product code, EPP type and value list, protocol data, unique id and the
 * isDupAdv value. getNotifyHandler passes it to a new DeviceBleAdvEppHandler on each call. The
 * fields carry an m prefix while the JSON keys and accessor names drop it, so the annotation is
 * what links each key to its field.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.KeyValueItem;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.List;

import app.listener.DeviceBleAdvEppHandler;

public class DeviceBleAdvEppNotify extends BasicNotify {
    @JSONField(name = "module")
    private String mModule;
    @JSONField(name = "name")
    private String mName;
    @JSONField(name = "devId")
    private String mDevId;
    @JSONField(name = "uplusId")
    private String mUplusId;
    @JSONField(name = "companyId")
    private String mCompanyId;
    @JSONField(name = "longProductCode")
    private String mLongProductCode;
    /**
     * The EPP type and protocol version are kept as raw ints from eppType and protVers.
     */
    @JSONField(name = "eppType")
    private int mEppType;
    @JSONField(name = "protVers")
    private int mProtVers;
    @JSONField(name = "protocol")
    private String mProtocol;
    /**
     * A long, matching the alarm notification rather than the String uniqueId of the attribute
     * notification.
     */
    @JSONField(name = "uniqueId")
    private long mUniqueId;
    /**
     * The JSON key isDupAdv lands in mDupAdv as an int, and the accessors are getDupAdv and
     * setDupAdv, without the is prefix.
     */
    @JSONField(name = "isDupAdv")
    private int mDupAdv;
    @JSONField(name = "bleDevId")
    private String mBleDevId;
    /**
     * Starts null until set, so getEppValue can return null.
     */
    @JSONField(name = "eppValue")
    private List<KeyValueItem> mEppValue;


    public String getBleDevId() {
        return mBleDevId;
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    public String getDevId() {
        return mDevId;
    }

    public int getDupAdv() {
        return mDupAdv;
    }

    public int getEppType() {
        return mEppType;
    }

    public List<KeyValueItem> getEppValue() {
        return mEppValue;
    }

    public String getLongProductCode() {
        return mLongProductCode;
    }

    public String getModule() {
        return mModule;
    }

    public String getName() {
        return mName;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new DeviceBleAdvEppHandler();
    }

    public int getProtVers() {
        return mProtVers;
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

    public void setBleDevId(String mBleDevId) {
        this.mBleDevId = mBleDevId;
    }

    public void setCompanyId(String mCompanyId) {
        this.mCompanyId = mCompanyId;
    }

    public void setDevId(String mDevId) {
        this.mDevId = mDevId;
    }

    public void setDupAdv(int mDupAdv) {
        this.mDupAdv = mDupAdv;
    }

    public void setEppType(int mEppType) {
        this.mEppType = mEppType;
    }

    public void setEppValue(List<KeyValueItem> mEppValue) {
        this.mEppValue = mEppValue;
    }

    public void setLongProductCode(String mLongProductCode) {
        this.mLongProductCode = mLongProductCode;
    }

    public void setModule(String mModule) {
        this.mModule = mModule;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setProtVers(int mProtVers) {
        this.mProtVers = mProtVers;
    }

    public void setProtocol(String mProtocol) {
        this.mProtocol = mProtocol;
    }

    public void setUniqueId(long mUniqueId) {
        this.mUniqueId = mUniqueId;
    }

    public void setUplusId(String mUplusId) {
        this.mUplusId = mUplusId;
    }

    @Override
    public String toString() {
        // Only six of the thirteen fields are printed. The other ids, the protocol data and the
        // unique id are left out, and the text ends with a space after the brace.
        return "DeviceBleAdvEppNotify{" +
                "mModule=" + mModule +
                ", mName=" + mName +
                ", mDevId=" + mDevId +
                ", mLongProductCode=" + mLongProductCode +
                ", mEppType=" + mEppType +
                ", mEppValue=" + mEppValue +
                "} ";
    }
}
