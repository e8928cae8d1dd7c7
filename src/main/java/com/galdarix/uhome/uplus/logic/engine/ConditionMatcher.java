/*
 * Decides whether a logic-engine trigger or a pending condition is met. Triggers are checked
 * against device cautions by name and against current attributes by expected string values, with
 * numeric comparison for STEP-typed attributes. Pending conditions are checked against the
 * attribute map of an incoming device command, with the broker supplying the device's stored value
 * when kDifferentValue is listed. In the private helpers, OR picks the OR variant and any other
 * operator falls to the AND variant.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Operator;
import com.galdarix.uhome.uplus.logic.model.PendingCondition;
import com.galdarix.uhome.uplus.logic.model.Trigger;
import com.galdarix.uhome.uplus.logic.model.ValueRange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class ConditionMatcher {


    /**
     * Returns false for a null trigger or one with neither alarm names nor conditions. With only
     * one of the two present, just that part is tested; with both, AND needs both parts, OR needs
     * either, and any other operator gives false. Example: alarms ["E1"], no conditions, operator
     * OR, and a caution named E1 gives true through the alarm check.
     */
    static boolean match(Trigger trigger, Map<String, Attribute> values, List<Caution> cautions) {
        if (trigger == null) {
            return false;
        }

        List<String> alarmNames = trigger.getAlarmNames();

        Map<String, String[]> conditions = trigger.getConditions();

        boolean a = isEmpty(alarmNames);

        boolean b = isEmpty(conditions);

        if (a && b) {
            return false;
        }

        if (a) {
            return match(trigger.getOperator(), conditions, values);
        }

        if (b) {
            return match(trigger.getOperator(), alarmNames, cautions);
        }

        if (trigger.getOperator() == Operator.AND) {
            return match(trigger.getOperator(), trigger.getAlarmNames(), cautions)
                && match(trigger.getOperator(), trigger.getConditions(), values);
        } else if (trigger.getOperator() == Operator.OR) {
            return match(trigger.getOperator(), trigger.getAlarmNames(), cautions)
                || match(trigger.getOperator(), trigger.getConditions(), values);
        }

        return false;
    }

    /**
     * The command's attribute map stands in for the current attributes, and the broker is passed
     * on so kDifferentValue can compare against the device's stored value.
     */
    static boolean match(PendingCondition condition, UpDeviceCommand upDeviceCommand, LogicEngineBroker broker) {
        return match(
            broker,
            condition.getOperator(),
            condition.getCommands(),
            upDeviceCommand.attributes()
        );
    }

    /**
     * Сверяет список тревог откликов на операцию с тем, что указан в событии матчинга.
     *
     * @param operator  оператор
     * @param alarmList список тревог отклика (у сообщения)
     * @param cautions  список тревог события
     * @return результат сравнения
     */
    private static boolean match(Operator operator, List<String> alarmList, List<Caution> cautions) {
        // If either side has no alarms, the result is no match, even when the kAnyDeviceAlarm
        // marker is listed.
        if (isEmpty(alarmList) || isEmpty(cautions)) {return false;}
        if (operator == Operator.OR) {
            return matchOr(alarmList, cautions);
        } else {
            return matchAnd(alarmList, cautions);
        }
    }

    /**
     * Проверят, соответствуют ли "параметры" события "атрибутам(актуальным)" устройства
     *
     * @param operator   оператор
     * @param conditions ожидаемые условия
     * @param attributes актуальные атрибуты устройства
     * @return результат проверки
     */
    private static boolean match(Operator operator, Map<String, String[]> conditions, Map<String, Attribute> attributes) {
        return operator == Operator.OR ? matchOr(conditions, attributes) : matchAnd(conditions, attributes);
    }

    private static boolean match(LogicEngineBroker broker, Operator operator, Map<String, String[]> conditions, Map<String, String> attributes) {
        return operator == Operator.OR ? matchOr(broker, conditions, attributes) : matchAnd(broker, conditions, attributes);
    }

    /**
     * Every named alarm, with the marker removed, must appear among the caution names; with the
     * marker also listed, the cautions must outnumber the named alarms as well. Example:
     * ["kAnyDeviceAlarm","E1"] against cautions E1,E2 gives E1 found and 2 > 1, so true; against
     * E1 alone, 1 > 1 fails.
     */
    private static boolean matchAnd(List<String> alarmList, List<Caution> cautions) {
        boolean a = alarmList.contains("kAnyDeviceAlarm");
        boolean result;

        // Caution names go into an array for the array-based contains helper; a null name stays in
        // the array and never equals an alarm.
        String[] fromCautions = new String[cautions.size()];

        {
            int i = 0;
            for (Caution caution : cautions) {
                fromCautions[i] = caution.getName();
                i += 1;
            }
        }

        String[] fromAlarmList = getStrictCautionNames(alarmList);

        // сравнивает список тревог движка с тем, что прислало устройство
        result = contains(fromCautions, fromAlarmList);

        if (result && a) {
            // @ToDo: почему проверяется только на факт увеличения количества полученных тревог относительно имеющихся
            result = fromCautions.length > fromAlarmList.length;
        }

        return result;
    }

    /**
     * Each condition key must exist among the attributes with a typed value range, or the whole
     * check fails. kAnyValue accepts any current value, STEP attributes compare numerically so
     * "25" matches "25.0", and other types need an exact string match.
     */
    private static boolean matchAnd(Map<String, String[]> conditions, Map<String, Attribute> attributes) {
        if (isEmpty(conditions) || isEmpty(attributes)) {
            return false;
        }

        for (Map.Entry<String, String[]> item : conditions.entrySet()) {
            String key = item.getKey();

            String[] values = item.getValue();

            Attribute attribute = attributes.get(key);

            if (attribute == null || attribute.getValueRange() == null || attribute.getValueRange().getType() == null) {
                return false;
            }

            if (contains(values, "kAnyValue")) {
                continue;
            }

            if (attribute.getValueRange().getType().equals(ValueRange.Type.STEP)) {
                if (!numericContains(values, attribute.getValue())) {
                    return false;
                }
            } else {
                if (!contains(values, attribute.getValue())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Every key must hold. With kDifferentValue, the command's value must differ from the broker's
     * stored value for that attribute. Otherwise the command's value must be listed, and a key
     * absent from the command fails because contains rejects null.
     */
    private static boolean matchAnd(LogicEngineBroker broker, Map<String, String[]> conditions, Map<String, String> attributes) {
        for (Map.Entry<String, String[]> item : conditions.entrySet()) {
            String key = item.getKey();

            String[] values = item.getValue();

            String remote = attributes.get(key);

            if (contains(values, "kDifferentValue")) {
                if (CommonHelper.equals(remote, broker.getDeviceAttributeByName(key).value())) {
                    return false;
                }
            } else {
                if (!contains(values, remote)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * With the marker, any caution at all matches; otherwise one non-blank caution name equal to
     * any named alarm is enough.
     */
    private static boolean matchOr(List<String> alarmList, List<Caution> cautions) {
        boolean a = alarmList.contains("kAnyDeviceAlarm");
        if (a) {
            return cautions.size() > 0;
        } else {
            List<String> list = new ArrayList<>();
            for (Caution caution : cautions) {
                String cautionName = caution.getName();
                if (CommonHelper.isBlank(cautionName)) {
                    continue;
                }

                list.add(cautionName);
            }

            for (String alarm : getStrictCautionNames(alarmList)) {
                if (list.contains(alarm)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Keys missing from the attributes or lacking a typed value range are skipped rather than
     * failing, and the first satisfied key returns true.
     */
    private static boolean matchOr(Map<String, String[]> conditions, Map<String, Attribute> attributes) {
        if (isEmpty(conditions) || isEmpty(attributes)) {
            return false;
        }

        for (Map.Entry<String, String[]> item : conditions.entrySet()) {
            String propertyName = item.getKey();

            String[] expected = item.getValue();

            Attribute attribute = attributes.get(propertyName);

            if (attribute == null || attribute.getValueRange() == null || attribute.getValueRange().getType() == null) {
                continue;
            }

            if (contains(expected, "kAnyValue")) {
                return true;
            }

            if (attribute.getValueRange().getType().equals(ValueRange.Type.STEP)) {
                if (numericContains(expected, attribute.getValue())) {
                    return true;
                }
            } else {
                if (contains(expected, attribute.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The first key that holds returns true. A kDifferentValue key holds when the command value
     * differs from the broker's stored value; any other key holds when the command value is
     * listed.
     */
    private static boolean matchOr(LogicEngineBroker broker, Map<String, String[]> conditions, Map<String, String> attributes) {
        for (Map.Entry<String, String[]> item : conditions.entrySet()) {
            String key = item.getKey();

            String[] values = item.getValue();

            String remote = attributes.get(key);

            if (contains(values, "kDifferentValue")) {
                if (!CommonHelper.equals(remote, broker.getDeviceAttributeByName(key).value())) {
                    return true;
                }
            } else {
                if (contains(values, remote)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Exact, case-sensitive membership; a null array or null probe is never contained.
     */
    private static boolean contains(String[] all, String one) {
        if (one == null || all == null) {
            return false;
        }

        for (String item : all) {
            if (one.equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses BigDecimal.compareTo, which ignores scale, so "1.50" equals "1.5". Entries that
     * CommonHelper reports as blank or non-numeric are skipped, and such a probe fails outright.
     */
    private static boolean numericContains(String[] all, String one) {
        if (all == null || one == null || CommonHelper.isBlank(one) || !CommonHelper.isNumeric(one)) {
            return false;
        }

        BigDecimal current = new BigDecimal(one);

        for (String item : all) {
            if (CommonHelper.isBlank(item) || !CommonHelper.isNumeric(item)) {
                continue;
            }

            if (current.compareTo(new BigDecimal(item)) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when every element of some is in all. An empty all fails even for an empty some,
     * while an empty some against a non-empty all passes.
     */
    private static boolean contains(String[] all, String[] some) {
        if (all == null || all.length == 0) {
            return false;
        }

        if (some == null) {
            return false;
        }

        for (String item : some) {
            if (!contains(all, item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The array is one slot shorter when the marker is present, so ["kAnyDeviceAlarm","E1","E2"]
     * yields ["E1","E2"].
     */
    private static String[] getStrictCautionNames(List<String> alarmList) {
        String[] alarmArray = new String[
            alarmList.contains("kAnyDeviceAlarm") ?
                alarmList.size() - 1 :
                alarmList.size()];

        int i = 0;
        for (String alarm : alarmList) {
            if ("kAnyDeviceAlarm".equals(alarm)) {
                continue;
            }

            alarmArray[i] = alarm;
            i += 1;
        }

        return alarmArray;
    }

    private static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    private static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
