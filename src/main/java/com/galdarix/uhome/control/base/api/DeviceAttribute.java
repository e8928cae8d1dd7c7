/*
 * Represents one named device attribute value with an id, a timestamp, the strings opSn and
 * attrSn, and an opType field. The constructors chain, so each one first sets id and timestamp to
 * 0 and then applies the name and value checks. clone gives a field-by-field copy.
 */
package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

import java.io.Serializable;

public class DeviceAttribute implements Serializable, Cloneable {
    private String mName;
    private String mValue;

    private long mUniqueId;
    private long mTimeStamp;

    private String opSn;
    private String attrSn;

    private int opType;

    /**
     * Sets id and timestamp to 0; name and value stay null until set, since this constructor skips
     * their checks.
     */
    public DeviceAttribute() {
        setUniqueId(0);
        setTimeStamp(0);
    }

    /**
     * Name must be non-empty and value non-null, or an IllegalArgumentException is thrown.
     */
    public DeviceAttribute(String key, String value) {
        this();
        setName(key);
        setValue(value);
    }

    public DeviceAttribute(String key, String value, long id, long ts) {
        this(key, value);
        setUniqueId(id);
        setTimeStamp(ts);
    }

    public DeviceAttribute(String key, String value, long id, long ts, String attrSn) {
        this(key, value);
        setUniqueId(id);
        setTimeStamp(ts);
        setAttrSn(attrSn);
    }

    public String getAttrSn() {
        return attrSn;
    }

    public String getName() {
        return mName;
    }

    public String getOpSn() {
        return opSn;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public long getUniqueId() {
        return mUniqueId;
    }

    public String getValue() {
        return mValue;
    }

    public void setAttrSn(String attrSn) {
        this.attrSn = attrSn;
    }

    public void setName(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("DeviceAttribute name must not be empty!");
        }
        this.mName = key;
    }

    public void setOpSn(String opSn) {
        this.opSn = opSn;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public void setUniqueId(long uniqueId) {
        this.mUniqueId = uniqueId;
    }

    /**
     * An empty string passes; only null is refused.
     */
    public void setValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("DeviceAttribute value must not be null!");
        }
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "DeviceAttribute{" +
                "mName='" + mName + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mUniqueId=" + mUniqueId +
                ", mTimeStamp=" + mTimeStamp +
                ", opSn='" + opSn + '\'' +
                ", attrSn='" + attrSn + '\'' +
                '}';
    }

    /**
     * Every field is a String or a primitive, so the shallow copy from Object.clone shares nothing
     * mutable with the original.
     */
    @Override
    public DeviceAttribute clone() {
        try {
            return (DeviceAttribute) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Fallback copy built through the five-argument constructor, which checks name and value
        // again and sets name, value, id, timestamp and attrSn.
        return new DeviceAttribute(mName, mValue, mUniqueId, mTimeStamp, attrSn);
    }
}
