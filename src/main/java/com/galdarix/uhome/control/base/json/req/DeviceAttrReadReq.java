/*
 * Adds one attribute name to BasicOpReq and returns a literal protocol string; the name is stored
 * unchecked and stays null until set.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Reads one attribute of a device.
 * <p>
 * 使用 protocol 值为 'device_attr_read_req'
 */
public class DeviceAttrReadReq extends BasicOpReq {

    @JSONField(name = "name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String protocol() {
        return "device_attr_read_req";
    }

    @Override
    public String toString() {
        // Prints what BasicOpReq prints, then the name in single quotes.
        return "DeviceAttrReadReq{" +
                super.toString() +
                ", name='" + name + '\'' +
                '}';
    }
}
