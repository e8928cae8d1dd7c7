/*
 * One attribute entry in a business function's command. setValueRange is the only setter, so the
 * range is the one field that can be replaced after parsing.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 业务功能中的一个属性：名称、取值类型（1 固定值，2 取设备上报值，3 用户填写）、首选值与取值范围。
 */
public class BusinessAttrName implements Cloneable, Serializable {

    private String name;
    private String valueType;
    private String defaultValue;
    private ValueRange valueRange;

    public String getName() {
        return name;
    }

    public String getValueType() {
        return valueType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public ValueRange getValueRange() {
        return valueRange;
    }

    public void setValueRange(ValueRange valueRange) {
        this.valueRange = valueRange;
    }

    @Override
    public BusinessAttrName clone() throws CloneNotSupportedException {
        BusinessAttrName clone = (BusinessAttrName) super.clone();
        // Cloning the range means edits made through a copy's range do not reach the parsed entry.
        clone.valueRange = valueRange != null ? valueRange.clone() : null;
        return clone;
    }

    @Override
    public String toString() {
        // valueRange is left out of the printed form.
        return "BusinessAttrName{name='" + name + "', valueType='" + valueType + "', defaultValue='" + defaultValue + "'}";
    }

    public static BusinessAttrName fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        BusinessAttrName attrName = new BusinessAttrName();
        attrName.name = UPJSONParser.optString(jsonObject, "name");
        // valueType is stored without being checked against the documented values.
        attrName.valueType = UPJSONParser.optString(jsonObject, "valueType");
        attrName.defaultValue = UPJSONParser.optString(jsonObject, "defaultValue");
        attrName.valueRange = ValueRange.fromJson(UPJSONParser.optJSONObject(jsonObject, "valueRange"));
        return attrName;
    }
}
