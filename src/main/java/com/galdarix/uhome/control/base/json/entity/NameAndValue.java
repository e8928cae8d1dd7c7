/*
 * Pairs a name string with a value string, set only through the constructor and read through
 * getters, in the same shape as OperArgs.
 */
package com.galdarix.uhome.control.base.json.entity;

import com.galdarix.library.json.annotation.JSONField;

/**
 * One name/value entry of a BLE advert value.
 */
public class NameAndValue {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "value")
    private String value;

    public NameAndValue(String name, String value) {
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
    public String toString() {
        // Quotes both parts, so new NameAndValue("a", "1") prints NameAndValue{name='a',
        // value='1'}.
        return "NameAndValue{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
