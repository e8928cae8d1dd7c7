/*
 * One parsed patch rule: a pending condition, a report value requirement and the commands to add,
 * ordered against other constraints by priority. priority has no getter, so it is read only
 * through compareTo.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 补丁：待下发指令与设备上报都满足条件时，按合并方式补上附加指令。按优先级从小到大检查。
 */
public class Constraint implements Comparable<Constraint>, Serializable {

    private int priority;
    private PendingCondition pendingCondition;
    private ReportValue reportValue;
    private AdditionalCommands additionalCommands;

    public PendingCondition getPendingCondition() {
        return pendingCondition;
    }

    public ReportValue getReportValue() {
        return reportValue;
    }

    public AdditionalCommands getAdditionalCommands() {
        return additionalCommands;
    }

    @Override
    public int compareTo(Constraint other) {
        // Equal priorities compare as 0, so a stable sort such as Collections.sort keeps their
        // input order.
        return Integer.compare(priority, other.priority);
    }

    @Override
    public String toString() {
        return "Constraint{priority=" + priority + ", pendingCondition=" + pendingCondition + ", reportValue="
                + reportValue + ", additionalCommands=" + additionalCommands + '}';
    }

    public static Constraint fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Constraint constraint = new Constraint();
        // A missing priority counts as 0.
        constraint.priority = UPJSONParser.optInt(jsonObject, "priority", 0);
        // Each part's fromJson returns null for a null object, so parts absent from the JSON can
        // end up null.
        constraint.pendingCondition = PendingCondition.fromJson(UPJSONParser.optJSONObject(jsonObject, "pendingCondition"));
        constraint.reportValue = ReportValue.fromJson(UPJSONParser.optJSONObject(jsonObject, "reportValue"));
        constraint.additionalCommands = AdditionalCommands.fromJson(UPJSONParser.optJSONObject(jsonObject, "additionalCommands"));
        return constraint;
    }
}
