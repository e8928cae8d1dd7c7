/*
 * Static helpers for the engine: copies of model objects that tolerate null, and linear lookups
 * that return the first match, or null or -1, instead of throwing. The lookups scan in list or
 * array order, so configuration order decides which of several matches wins.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.BusinessAttr;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.GroupCommand;
import com.galdarix.uhome.uplus.logic.model.ValueRange;

import java.util.Collection;
import java.util.List;

/**
 * 逻辑计算的工具：复制模型、查找组命令与列表取值项。
 */
final class LogicEngineUtils {

    private LogicEngineUtils() {
    }

    /**
     * Null for null or when the copy fails.
     */
    static Attribute clone(Attribute attribute) {
        // A failed copy is logged and turned into null, so callers must check the result even when
        // the argument is not null.
        try {
            return attribute == null ? null : attribute.clone();
        } catch (CloneNotSupportedException e) {
            Log.logger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same contract as the Attribute copy: a null argument or a failed copy gives null.
     */
    static Caution clone(Caution caution) {
        try {
            return caution == null ? null : caution.clone();
        } catch (CloneNotSupportedException e) {
            Log.logger().error(e.getMessage(), e);
            return null;
        }
    }

    static BusinessAttr clone(BusinessAttr businessAttr) {
        try {
            return businessAttr == null ? null : businessAttr.clone();
        } catch (CloneNotSupportedException e) {
            Log.logger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The first group command that holds every given attribute name, or null.
     */
    static GroupCommand getGroupCommandByAttrList(List<GroupCommand> groupCommands, Collection<String> attrNames) {
        // An empty name set yields null rather than matching the first group.
        if (groupCommands == null || attrNames == null || attrNames.isEmpty()) {
            return null;
        }
        for (GroupCommand groupCommand : groupCommands) {
            // containsAll lets a group hold extra attributes: with groups [G1 {a, b, c}, G2 {a,
            // b}] and names {a, b}, G1 is returned because it comes first.
            if (groupCommand != null && groupCommand.getAttrNameList().containsAll(attrNames)) {
                return groupCommand;
            }
        }
        return null;
    }

    static GroupCommand getGroupCommandByName(List<GroupCommand> groupCommands, String name) {
        // Names that CommonHelper.isBlank reports as blank never match.
        if (groupCommands == null || CommonHelper.isBlank(name)) {
            return null;
        }
        for (GroupCommand groupCommand : groupCommands) {
            if (groupCommand != null && CommonHelper.equals(groupCommand.getName(), name)) {
                return groupCommand;
            }
        }
        return null;
    }

    /**
     * The item whose data equals the value, else the one whose code equals it, else null.
     */
    static ValueRange.DataItem getDataItem(ValueRange.DataItem[] dataItems, String value) {
        if (dataItems == null) {
            return null;
        }
        // Data is checked across the whole array before any code, so a data match wins: with items
        // A (data "1", code "2") and B (data "2") and value "2", the result is B, not A.
        for (ValueRange.DataItem item : dataItems) {
            if (item != null && CommonHelper.equals(item.getData(), value)) {
                return item;
            }
        }
        for (ValueRange.DataItem item : dataItems) {
            if (item != null && CommonHelper.equals(item.getCode(), value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * -1 when the item is null or not in the array.
     */
    static int getDataItemIndex(ValueRange.DataItem[] dataItems, ValueRange.DataItem selected) {
        if (dataItems == null || selected == null) {
            return -1;
        }
        for (int i = 0; i < dataItems.length; i++) {
            // This compares identity, not equals: only an item taken from this same array is
            // found, and a copy gives -1.
            if (dataItems[i] == selected) {
                return i;
            }
        }
        return -1;
    }
}
