/*
 * Maps attribute names to arrays of accepted values and joins them with an operator; parsing
 * defaults the operator to AND.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

/**
 * 补丁的待下发指令条件：指令中属性的取值，以及它们之间的关系。条件复杂度即条件的个数。
 */
public class PendingCondition implements Comparable<PendingCondition>, Serializable {

    private Operator operator;
    private Map<String, String[]> commands;

    public Operator getOperator() {
        return operator;
    }

    public Map<String, String[]> getCommands() {
        return commands;
    }

    public int getConditionComplexity() {
        // A null map counts as zero conditions; a map with the keys mode and temp counts as 2.
        return commands == null ? 0 : commands.size();
    }

    /**
     * Orders by complexity only, so conditions of equal complexity compare as equal.
     */
    @Override
    public int compareTo(PendingCondition other) {
        return Integer.compare(getConditionComplexity(), other.getConditionComplexity());
    }

    @Override
    public String toString() {
        // Only the keys are printed, because arrays would print as a type and a hash.
        return "PendingCondition{operator=" + operator + ", commands=" + (commands == null ? null : commands.keySet()) + '}';
    }

    public static PendingCondition fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PendingCondition condition = new PendingCondition();
        condition.operator = UPJSONParser.optEnum(jsonObject, "operator", Operator.class, Operator.AND);
        // getConditionComplexity tolerates a null map here.
        condition.commands = UPJSONParser.optStringArrayMap(jsonObject, "commands");
        return condition;
    }
}
