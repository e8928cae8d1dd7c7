/*
 * Parsed from a constraint's additionalCommands object: a merge type plus the commands it applies.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 补丁指令与它们和原指令的合并方式：替换、放在前面、放在后面。
 */
public class AdditionalCommands implements Serializable {

    /**
     * 合并方式。
     */
    public enum MergeType {
        REPLACE,
        PREPEND,
        APPEND
    }

    private MergeType mergeType;
    private List<Command> commands;

    public MergeType getMergeType() {
        return mergeType;
    }

    public List<Command> getCommands() {
        return commands;
    }

    @Override
    public String toString() {
        return "AdditionalCommands{mergeType=" + mergeType + ", commands=" + commands + '}';
    }

    public static AdditionalCommands fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AdditionalCommands additionalCommands = new AdditionalCommands();
        // APPEND is the fallback passed to optEnum.
        additionalCommands.mergeType = UPJSONParser.optEnum(jsonObject, "mergeType", MergeType.class, MergeType.APPEND);
        // Command.fromJson uses the two-argument constructor, so every parsed patch command counts
        // as manual.
        additionalCommands.commands = UPJSONParser.optList(jsonObject, "commands", Command::fromJson);
        return additionalCommands;
    }
}
