/*
 * Describes which values an attribute may take, parsed from JSON into up to four shapes: lists of
 * boolean or enum values, and an int or double range. Variant.fromJson hands each part to the
 * nested types' fromJson, each of which returns null for a null object. Which shapes are present
 * depends only on which keys the JSON carries; nothing here checks that exactly one is set.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 上报要求中属性的可取值：布尔或枚举列表，或者整数、小数范围。
 */
public class Variant implements Serializable {

    /**
     * 布尔取值。
     */
    public static class BoolList implements Serializable {
        private boolean stdValue;

        public boolean isStdValue() {
            return stdValue;
        }

        public static BoolList fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            BoolList item = new BoolList();
            // A missing or non-boolean stdValue reads as false, so an absent value cannot be told
            // apart from an explicit false.
            item.stdValue = UPJSONParser.optBoolean(jsonObject, "stdValue", false);
            return item;
        }
    }

    /**
     * 枚举取值。
     */
    public static class EnumList implements Serializable {
        private String stdValue;

        public String getStdValue() {
            return stdValue;
        }

        public static EnumList fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            EnumList item = new EnumList();
            // stdValue is null when the key is missing or JSON null.
            item.stdValue = UPJSONParser.optString(jsonObject, "stdValue");
            return item;
        }
    }

    /**
     * 小数范围（含两端）。
     */
    public static class DoubleStep implements Serializable {
        private double minValue;
        private double maxValue;

        public double getMinValue() {
            return minValue;
        }

        public double getMaxValue() {
            return maxValue;
        }

        public static DoubleStep fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            DoubleStep step = new DoubleStep();
            // Either bound that is missing or not numeric reads as 0, so {"minValue": 5} gives the
            // range 5 to 0.
            step.minValue = UPJSONParser.optDouble(jsonObject, "minValue", 0);
            step.maxValue = UPJSONParser.optDouble(jsonObject, "maxValue", 0);
            return step;
        }
    }

    /**
     * 整数范围（含两端）。
     */
    public static class IntStep implements Serializable {
        private int minValue;
        private int maxValue;

        public int getMinValue() {
            return minValue;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public static IntStep fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            IntStep step = new IntStep();
            // As in DoubleStep, a missing bound is 0: {"maxValue": 10} gives the range 0 to 10.
            step.minValue = UPJSONParser.optInt(jsonObject, "minValue", 0);
            step.maxValue = UPJSONParser.optInt(jsonObject, "maxValue", 0);
            return step;
        }
    }

    /**
     * boolList and enumList are null when their key is missing, which differs from the empty list
     * an empty JSON array gives.
     */
    private List<BoolList> boolList;
    private List<EnumList> enumList;
    private DoubleStep doubleStep;
    private IntStep intStep;

    public List<BoolList> getBoolList() {
        return boolList;
    }

    public List<EnumList> getEnumList() {
        return enumList;
    }

    public DoubleStep getDoubleStep() {
        return doubleStep;
    }

    public IntStep getIntStep() {
        return intStep;
    }

    public static Variant fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Variant variant = new Variant();
        // Array entries that are not JSON objects reach BoolList.fromJson as null and are dropped,
        // so [{"stdValue": true}, 1] yields a one-item list.
        variant.boolList = UPJSONParser.optList(jsonObject, "boolList", BoolList::fromJson);
        variant.enumList = UPJSONParser.optList(jsonObject, "enumList", EnumList::fromJson);
        // optJSONObject gives null for a missing or non-object value, and the nested fromJson
        // passes that null through.
        variant.doubleStep = DoubleStep.fromJson(UPJSONParser.optJSONObject(jsonObject, "doubleStep"));
        variant.intStep = IntStep.fromJson(UPJSONParser.optJSONObject(jsonObject, "intStep"));
        return variant;
    }
}
