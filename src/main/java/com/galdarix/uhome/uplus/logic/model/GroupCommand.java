/*
 * A named set of attribute names, parsed from config and looked up by the engine helpers either by
 * name or by the attributes it covers.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组命令：名称、下发给设备的编码（为空时用名称）与组内的属性名。
 */
public class GroupCommand implements Cloneable, Serializable {

    private String name;
    private String code;
    /**
     * Starts empty, but fromJson replaces it with whatever optStringList returns.
     */
    private List<String> attrNameList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<String> getAttrNameList() {
        return attrNameList;
    }

    @Override
    public GroupCommand clone() throws CloneNotSupportedException {
        GroupCommand clone = (GroupCommand) super.clone();
        // A new list gives the clone its own membership, while the String elements can be shared.
        clone.attrNameList = new ArrayList<>(attrNameList);
        return clone;
    }

    @Override
    public String toString() {
        return "GroupCommand{name='" + name + "', code='" + code + "', attrNameList=" + attrNameList + '}';
    }

    public static GroupCommand fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        GroupCommand groupCommand = new GroupCommand();
        groupCommand.name = UPJSONParser.optString(jsonObject, "name");
        groupCommand.code = UPJSONParser.optString(jsonObject, "code");
        // Unlike DeviceConfig's lists there is no null guard, so the initial empty list is always
        // overwritten.
        groupCommand.attrNameList = UPJSONParser.optStringList(jsonObject, "attrNameList");
        return groupCommand;
    }
}
