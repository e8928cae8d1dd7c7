/*
 * Holds a trigger parsed from JSON: an operator, a list of alarm names and a map from attribute
 * name to allowed value strings. Only fromJson fills the fields.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 修正器的触发条件：告警名称与属性取值条件，以及两者之间的关系。
 */
public class Trigger implements Serializable {

    private Operator operator;
    private List<String> alarmNames;
    private Map<String, String[]> conditions;

    public Operator getOperator() {
        return operator;
    }

    public List<String> getAlarmNames() {
        return alarmNames;
    }

    public Map<String, String[]> getConditions() {
        return conditions;
    }

    @Override
    public String toString() {
        // Only the condition names are printed; conditions is non-null for objects built by
        // fromJson.
        return "Trigger{operator=" + operator + ", alarmNames=" + alarmNames + ", conditions=" + conditions.keySet() + '}';
    }

    public static Trigger fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Trigger trigger = new Trigger();
        // A missing operator, or a text that names no Operator constant, falls back to
        // Operator.AND; Enum.valueOf matches names exactly, case included.
        trigger.operator = UPJSONParser.optEnum(jsonObject, "operator", Operator.class, Operator.AND);
        trigger.alarmNames = UPJSONParser.optStringList(jsonObject, "alarmNames");
        // Keeps the JSON key order; a missing key gives an empty map, and a value that is not an
        // array maps to null.
        trigger.conditions = UPJSONParser.optStringArrayMap(jsonObject, "conditions");
        return trigger;
    }
}
