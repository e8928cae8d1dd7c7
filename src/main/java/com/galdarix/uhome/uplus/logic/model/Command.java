/*
 * A name and value pair sent toward a device. The name and the manual flag are fixed at
 * construction, while the value can be replaced through setValue.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一条属性指令：属性名与（显示）值；手动指令由用户发出，会检查属性是否可写。
 */
public class Command implements Serializable {

    private final String name;
    private String value;
    private final boolean manual;

    public Command(String name, String value) {
        // Defaults to manual, so engine-generated commands need the three-argument form.
        this(name, value, true);
    }

    public Command(String name, String value, boolean manual) {
        this.name = name;
        this.value = value;
        this.manual = manual;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isManual() {
        return manual;
    }

    @Override
    public String toString() {
        return "Command{name='" + name + "', value='" + value + "', manual=" + manual + '}';
    }

    public static Command fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // Parsed commands are manual by way of the two-argument constructor.
        return new Command(UPJSONParser.optString(jsonObject, "name"), UPJSONParser.optString(jsonObject, "value"));
    }
}
