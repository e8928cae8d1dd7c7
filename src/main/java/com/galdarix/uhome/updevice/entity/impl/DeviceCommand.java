/*
 * Mutable command built from an optional group name and an ordered map of attribute names to
 * values; attributes can be added one at a time or merged from a map.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceCommand;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 设备命令：组命令名称（单命令时为空）与按加入顺序保存的属性名、值。attributes 与 getAttributes
 * 返回命令自己的映射，修改会改变命令。
 */
public class DeviceCommand implements UpDeviceCommand {

    private String groupName;
    /**
     * LinkedHashMap keeps insertion order; putting an existing name again replaces its value but
     * keeps its first position, e.g. putting a=1, b=2, then a=3 gives {a=3, b=2}.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public DeviceCommand() {
    }

    public DeviceCommand(String groupName, Map<String, String> attributes) {
        this.groupName = groupName;
        // A null map leaves the command with no attributes, because putAttributes ignores null.
        putAttributes(attributes);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void putAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void putAttributes(Map<String, String> map) {
        if (map != null) {
            attributes.putAll(map);
        }
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Set<String> getAttrNameSet() {
        // Returns a copy of the names in insertion order, so changing the set does not change the
        // command.
        return new LinkedHashSet<>(attributes.keySet());
    }

    @Override
    public String groupName() {
        return groupName;
    }

    @Override
    public Map<String, String> attributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "DeviceCommand{groupName='" + groupName + "', attributes=" + attributes + "}";
    }
}
