/*
 * Root of a parsed device config: fromJson(String) builds a JSONObject and hands it to
 * fromJson(JSONObject). That method reads each section with UPJSONParser.optList and the matching
 * model parser. The first three sections keep their empty-list initializers when parsing yields
 * null, so readers can iterate them directly; the other four take whatever optList returns.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备配置资源（逻辑引擎的物模型）：属性、告警、组命令、拆分器、修正器、补丁与业务功能。
 * 属性、告警与组命令缺省为空列表；拆分器、修正器、补丁与业务功能缺省为 null。
 */
public class DeviceConfig implements Serializable {

    private List<Attribute> attributes = new ArrayList<>();
    private List<Caution> cautions = new ArrayList<>();
    private List<GroupCommand> groupCommands = new ArrayList<>();
    private List<Splitter> splitters;
    private List<Modifier> modifiers;
    private List<Constraint> constraints;
    private List<BusinessAttr> businessAttr;

    /**
     * Returns the stored list itself, so changes made by callers show up in this config.
     */
    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<Caution> getCautions() {
        return cautions;
    }

    public List<GroupCommand> getGroupCommands() {
        return groupCommands;
    }

    public List<Splitter> getSplitters() {
        return splitters;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public List<Constraint> getConstraints() {
        return constraints;
    }

    public List<BusinessAttr> getBusinessAttr() {
        return businessAttr;
    }

    public static DeviceConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DeviceConfig config = new DeviceConfig();
        List<Attribute> attributes = UPJSONParser.optList(jsonObject, "attributes", Attribute::fromJson);
        // Only a non-null result replaces the default, so a null from optList leaves an empty
        // list.
        if (attributes != null) {
            config.attributes = attributes;
        }
        List<Caution> cautions = UPJSONParser.optList(jsonObject, "cautions", Caution::fromJson);
        if (cautions != null) {
            config.cautions = cautions;
        }
        List<GroupCommand> groupCommands = UPJSONParser.optList(jsonObject, "groupCommands", GroupCommand::fromJson);
        if (groupCommands != null) {
            config.groupCommands = groupCommands;
        }
        // There is no such guard here, so these four lists can be null.
        config.splitters = UPJSONParser.optList(jsonObject, "splitters", Splitter::fromJson);
        config.modifiers = UPJSONParser.optList(jsonObject, "modifiers", Modifier::fromJson);
        config.constraints = UPJSONParser.optList(jsonObject, "constraints", Constraint::fromJson);
        config.businessAttr = UPJSONParser.optList(jsonObject, "businessAttr", BusinessAttr::fromJson);
        return config;
    }

    /**
     * Parses the text of a device config resource.
     */
    public static DeviceConfig fromJson(String json) throws JSONException {
        // Malformed text throws JSONException from the JSONObject constructor instead of returning
        // null.
        return fromJson(new JSONObject(json));
    }
}
