/*
 * Holds one split rule read from device config JSON: the device attribute name, the separator, and
 * the attribute names it splits into. fromJson is the only method here that sets the fields, as
 * there are no setters.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 属性拆分器：设备上报的一个属性（deviceAttrName）按分隔符拆成多个属性（attrNames），下发时再合并。
 */
public class Splitter implements Serializable {

    private String deviceAttrName;
    private String separator;
    private List<String> attrNames;

    public String getDeviceAttrName() {
        return deviceAttrName;
    }

    public String getSeparator() {
        return separator;
    }

    public List<String> getAttrNames() {
        return attrNames;
    }

    @Override
    public String toString() {
        return "Splitter{deviceAttrName='" + deviceAttrName + "', separator='" + separator + "', attrNames=" + attrNames + '}';
    }

    public static Splitter fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Splitter splitter = new Splitter();
        splitter.deviceAttrName = UPJSONParser.optString(jsonObject, "deviceAttrName");
        splitter.separator = UPJSONParser.optString(jsonObject, "separator");
        // attrNames is never null after fromJson, since a missing key yields an empty list;
        // deviceAttrName and separator are null when their keys are missing or JSON null.
        splitter.attrNames = UPJSONParser.optStringList(jsonObject, "attrNames");
        return splitter;
    }
}
