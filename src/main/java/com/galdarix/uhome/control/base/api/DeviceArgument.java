/*
 * Holds a name/value pair for a device operation and checks each part when it is set.
 */
package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

public class DeviceArgument {
    private String mName;
    private String mValue;

    /**
     * Leaves name and value null, because the setter checks are skipped.
     */
    public DeviceArgument() {
    }

    public DeviceArgument(String name, String value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * TextUtils.isEmpty rejects both null and "" for the name.
     */
    public void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("DeviceArgument name must not be empty!");
        }
        this.mName = name;
    }

    /**
     * Only null is rejected, so an empty string is a valid value.
     */
    public void setValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("DeviceArgument value must not be null!");
        }
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "DeviceArgument{" +
                "mName=" + mName +
                ", mValue=" + mValue +
                '}';
    }
}
