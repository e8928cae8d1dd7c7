/*
 * Groups an event name and type with the list of attributes it carries; nothing is validated, so
 * any field may be null.
 */
package com.galdarix.uhome.control.base.api;

import java.util.List;

public class DeviceEvent {
    private String mName;
    private String mType;
    private List<DeviceAttribute> attrs;

    /**
     * The list is stored as given, not copied, so later changes the caller makes show through
     * getAttrs.
     */
    public DeviceEvent(String mName, String mType, List<DeviceAttribute> attrs) {
        this.mName = mName;
        this.mType = mType;
        this.attrs = attrs;
    }

    public List<DeviceAttribute> getAttrs() {
        return attrs;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public void setAttrs(List<DeviceAttribute> attrs) {
        this.attrs = attrs;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        return "DeviceEvent{" +
                "mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                ", attrs=" + attrs +
                '}';
    }
}
