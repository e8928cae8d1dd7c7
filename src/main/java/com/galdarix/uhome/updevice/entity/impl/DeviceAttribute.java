/*
 * Immutable name and value pair implementing UpDeviceAttribute, with getters under both naming
 * styles, and value-based equality and a readable string form.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;

import java.util.Objects;

/**
 * 设备属性：名称与值。
 */
public class DeviceAttribute implements UpDeviceAttribute {

    private final String name;
    private final String value;

    public DeviceAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String value() {
        return value;
    }

    /**
     * Equality and hashCode both use name and value, so two attributes with the same name but
     * different values are unequal; null fields compare equal through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, an instance of a subclass never equals a
        // plain DeviceAttribute.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceAttribute that = (DeviceAttribute) o;
        return Objects.equals(name, that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return "DeviceAttribute{name='" + name + "', value='" + value + "'}";
    }
}
