/*
 * Pairs a name with a value, both strings, fixed at construction because the class has no setters.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JSONField;

/**
 * One name/value argument of a device operation request.
 */
public class OperArgs {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "value")
    private String value;

    /**
     * Takes both values as given; a null for either is stored and later prints as 'null'.
     */
    public OperArgs(String name, String value) {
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
        return "OperArgs{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
