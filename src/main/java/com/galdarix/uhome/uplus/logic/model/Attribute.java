/*
 * Holds both the parsed configuration of one device attribute and its live state: fromJson fills
 * the configured fields, while value is only set later through setValue. Setters exist for name,
 * defaultValue, value, valueRange and writable, so these can be rewritten at runtime, and clone
 * gives a copy that can be changed without touching the original.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 设备属性的配置与当前状态：名称、设备上报用的编码、默认值、当前（显示）值、取值范围、
 * 是否可写与可见，以及操作类型（含 "I" 可单独下发，含 "G" 可在组命令中下发）。
 */
public class Attribute implements Cloneable, Serializable {

    private String name;
    /**
     * One attribute can map to several report codes, so this is an array.
     */
    private String[] code;
    private String desc;
    private String defaultValue;
    /**
     * Not read from JSON, so it stays null until setValue is called.
     */
    private String value;
    private ValueRange valueRange;
    private boolean writable;
    private boolean visible;
    private String operationType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the internal array itself, so writing into it changes this attribute.
     */
    public String[] getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ValueRange getValueRange() {
        return valueRange;
    }

    public void setValueRange(ValueRange valueRange) {
        this.valueRange = valueRange;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getOperationType() {
        return operationType;
    }

    /**
     * The clone has its own value range, so changing its range leaves this attribute alone.
     */
    @Override
    public Attribute clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference; Strings and booleans need nothing more, but
        // the array and the range stay shared until they are replaced below.
        Attribute clone = (Attribute) super.clone();
        // Copying the array keeps edits to a clone's codes from reaching the original.
        clone.code = code != null ? code.clone() : null;
        clone.valueRange = valueRange != null ? valueRange.clone() : null;
        return clone;
    }

    @Override
    public String toString() {
        return "Attribute{name='" + name + "', code=" + Arrays.toString(code) + ", value='" + value
                + "', defaultValue='" + defaultValue + "', writable=" + writable + ", visible=" + visible
                + ", operationType='" + operationType + "', valueRange=" + valueRange + '}';
    }

    /**
     * Attributes are writable and visible unless the JSON says otherwise.
     */
    public static Attribute fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Attribute attribute = new Attribute();
        attribute.name = UPJSONParser.optString(jsonObject, "name");
        attribute.code = UPJSONParser.optStringArray(jsonObject, "code");
        attribute.desc = UPJSONParser.optString(jsonObject, "desc");
        attribute.defaultValue = UPJSONParser.optString(jsonObject, "defaultValue");
        attribute.valueRange = ValueRange.fromJson(UPJSONParser.optJSONObject(jsonObject, "valueRange"));
        attribute.writable = UPJSONParser.optBoolean(jsonObject, "writable", true);
        attribute.visible = UPJSONParser.optBoolean(jsonObject, "visible", true);
        // operationType is kept as the raw string; its letters are not checked here.
        attribute.operationType = UPJSONParser.optString(jsonObject, "operationType");
        return attribute;
    }
}
