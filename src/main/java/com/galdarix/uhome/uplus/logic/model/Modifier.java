/*
 * Pairs a trigger with a list of actions and with a priority used for ordering; the action list is
 * never null after fromJson.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 修正器：触发条件满足时执行其动作。按优先级从小到大执行。
 */
public class Modifier implements Comparable<Modifier>, Serializable {

    private int priority;
    private Trigger trigger;
    private List<Action> actions = new ArrayList<>();

    public int getPriority() {
        return priority;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public List<Action> getActions() {
        return actions;
    }

    @Override
    public int compareTo(Modifier other) {
        // Equal priorities compare as 0, so their relative order depends on the sort that is used.
        return Integer.compare(priority, other.priority);
    }

    @Override
    public String toString() {
        return "Modifier{priority=" + priority + ", trigger=" + trigger + ", actions=" + actions + '}';
    }

    public static Modifier fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Modifier modifier = new Modifier();
        // A missing priority sorts as 0.
        modifier.priority = UPJSONParser.optInt(jsonObject, "priority", 0);
        modifier.trigger = Trigger.fromJson(UPJSONParser.optJSONObject(jsonObject, "trigger"));
        List<Action> actions = UPJSONParser.optList(jsonObject, "actions", Action::fromJson);
        // A null from optList keeps the empty default list.
        if (actions != null) {
            modifier.actions = actions;
        }
        return modifier;
    }
}
