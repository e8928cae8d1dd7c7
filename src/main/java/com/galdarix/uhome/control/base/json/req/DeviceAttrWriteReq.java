/*
 * Adds an attribute name and a value, both strings, to BasicOpReq and returns a literal protocol
 * string; it matches DeviceAttrReadReq except for the extra value.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Writes one attribute of a device.
 * <p>
 * 使用 protocol 值为 'device_attr_write_req'
 */
public class DeviceAttrWriteReq extends BasicOpReq {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "value")
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value is a string, so a number must be passed as its text, e.g. "26"; no type or range
     * check is made.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String protocol() {
        return "device_attr_write_req";
    }

    @Override
    public String toString() {
        return "DeviceAttrWriteReq{" +
                super.toString() +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
