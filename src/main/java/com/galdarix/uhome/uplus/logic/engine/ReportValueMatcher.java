/*
 * Checks whether a report value's property constraints hold for the device's current attributes,
 * which are fetched by name from the broker. AND requires every property to hold, and any other
 * relation is treated as OR, which requires one. Each property is tested by data type: bool and
 * enum by membership in a list of standard values, int and double by an inclusive min–max range. A
 * null report value or an empty property list counts as matched.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.Operator;
import com.galdarix.uhome.uplus.logic.model.ReportValue;
import com.galdarix.uhome.uplus.logic.model.Variant;

import java.util.List;

/**
 * 事件模型之模型匹配器, 检测reportValue是否匹配设备当前属性
 */

public class ReportValueMatcher {
    private final static String DATATYPE_DOUBLE = "double";
    private final static String DATATYPE_INT = "int";
    private final static String DATATYPE_BOOL = "bool";
    private final static String DATATYPE_ENUM = "enum";

    /**
     * A null report value imposes no constraint, so it matches.
     */
    public static boolean match(ReportValue reportValue, LogicEngineBroker broker) {
        if (reportValue == null) {
            return true;
        }
        Log.logger().info("start match, reportValue:{}", reportValue.toString());
        return match(reportValue.getRelation(), reportValue.getProperty(), broker);
    }

    /**
     * Only AND selects the all-must-hold path; a null or any other operator falls to OR.
     */
    private static boolean match(Operator operator, List<ReportValue.Property> property, LogicEngineBroker broker) {
        if (operator == Operator.AND) {
            return matchAnd(property, broker);
        }
        return matchOr(property, broker);
    }

    /**
     * Returns on the first property that holds, and false if none do.
     */
    private static boolean matchOr(List<ReportValue.Property> property, LogicEngineBroker broker) {
        if (property == null || property.isEmpty()) {
            return true;
        }
        boolean targetValue = false;
        for (ReportValue.Property value : property) {
            String type = value.getDataType();
            String valueName = value.getName();
            Variant variant = value.getVariants();
            targetValue = checkContains(type, broker.getDeviceAttributeByName(valueName), variant);
            if (targetValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false on the first property that fails.
     */
    private static boolean matchAnd(List<ReportValue.Property> property, LogicEngineBroker broker) {
        if (property == null || property.isEmpty()) {
            return true;
        }
        boolean targetValue = false;
        for (ReportValue.Property value : property) {
            String type = value.getDataType();
            String valueName = value.getName();
            Variant variant = value.getVariants();
            targetValue = checkContains(type, broker.getDeviceAttributeByName(valueName), variant);
            if (!targetValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Missing variants or attribute, an unlisted data type, or any exception while parsing all
     * give false. For example, a non-numeric value under int fails to parse. Exceptions are
     * logged, not thrown, and a null data type makes the switch throw, which is caught the same
     * way.
     */
    private static boolean checkContains(String type, UpDeviceAttribute value, Variant variants) {
        boolean contains = false;
        Log.logger().info("checkContains, dataType:{}, value:{}, variant:{}", type, value, variants);
        if (variants == null || value == null) {
            return contains;
        }
        try {
            switch (type) {
                case DATATYPE_BOOL:
                    contains = checkBoolList(variants.getBoolList(), value);
                    break;
                case DATATYPE_ENUM:
                    contains = checkEnumList(variants.getEnumList(), value);
                    break;
                case DATATYPE_DOUBLE:
                    contains = checkDoubleStep(variants.getDoubleStep(), value);
                    break;
                case DATATYPE_INT:
                    contains = checkIntStep(variants.getIntStep(), value);
                    break;
                default:
                    break;
                //keep this for other type
            }
        } catch (Exception e) {
            Log.logger().error("checkContains error, info:{}", e.toString());
        }
        Log.logger().info("checkContains, return contains:{}", contains);
        return contains;
    }

    /**
     * Inclusive range: with min 16.0 and max 30.0, "30" parses to 30.0 and matches, while "30.5"
     * does not.
     */
    private static boolean checkDoubleStep(Variant.DoubleStep doubleStep, UpDeviceAttribute value) throws Exception {
        boolean contains = false;
        if (doubleStep == null || value == null) {
            return contains;
        }
        double max = doubleStep.getMaxValue();
        double min = doubleStep.getMinValue();
        double targetDetail = Double.parseDouble(value.value());
        contains = targetDetail >= min && targetDetail <= max;
        return contains;
    }

    /**
     * Same inclusive check on integers; a decimal string such as "20.5" throws on parsing and ends
     * as false in checkContains.
     */
    private static boolean checkIntStep(Variant.IntStep intStep, UpDeviceAttribute value) throws Exception {
        boolean contains = false;
        if (intStep == null || value == null) {
            return contains;
        }
        int max = intStep.getMaxValue();
        int min = intStep.getMinValue();
        int targetDetail = Integer.parseInt(value.value());
        contains = targetDetail >= min && targetDetail <= max;
        return contains;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so every other text is compared
     * as false.
     */
    private static boolean checkBoolList(List<Variant.BoolList> boolList, UpDeviceAttribute value) throws Exception {
        boolean contains = false;
        if (boolList == null || value == null) {
            return contains;
        }
        boolean targetDeatail = Boolean.parseBoolean(value.value());
        for (Variant.BoolList list : boolList) {
            if (list.isStdValue() == targetDeatail) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Compares the current value exactly, case-sensitively, against each standard value.
     */
    private static boolean checkEnumList(List<Variant.EnumList> enumList, UpDeviceAttribute value) throws Exception {
        boolean contains = false;
        if (enumList == null || value == null) {
            return contains;
        }
        String targetDetail = value.value();
        for (Variant.EnumList list : enumList) {
            if (list.getStdValue().equals(targetDetail)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
}
