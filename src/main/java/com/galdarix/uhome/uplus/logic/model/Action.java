/*
 * Parsed from one entry of a modifier's action list. fromJson fills every field and the class has
 * no setters, so an action keeps its parsed values.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 修正器的动作：改写一个属性的默认值（D）、取值范围（V）与可写性（W），rewriteFields 列出要改写的字段。
 */
public class Action implements Serializable {

    private String name;
    private String rewriteFields;
    private String defaultValue;
    private ValueRange valueRange;
    private boolean writable;

    public String getName() {
        return name;
    }

    public String getRewriteFields() {
        return rewriteFields;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public ValueRange getValueRange() {
        return valueRange;
    }

    /**
     * Named getWritable rather than isWritable, unlike Attribute.
     */
    public boolean getWritable() {
        return writable;
    }

    @Override
    public String toString() {
        return "Action{name='" + name + "', rewriteFields='" + rewriteFields + "', defaultValue='" + defaultValue
                + "', writable=" + writable + ", valueRange=" + valueRange + '}';
    }

    public static Action fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Action action = new Action();
        action.name = UPJSONParser.optString(jsonObject, "name");
        action.rewriteFields = UPJSONParser.optString(jsonObject, "rewriteFields");
        action.defaultValue = UPJSONParser.optString(jsonObject, "defaultValue");
        action.valueRange = ValueRange.fromJson(UPJSONParser.optJSONObject(jsonObject, "valueRange"));
        // A missing writable key parses as true, so an action that does not rewrite W still
        // carries true.
        action.writable = UPJSONParser.optBoolean(jsonObject, "writable", true);
        return action;
    }
}
