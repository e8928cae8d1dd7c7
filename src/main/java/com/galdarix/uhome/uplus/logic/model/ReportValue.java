/*
 * Holds the device-state side of a patch: a list of Property entries, each naming an attribute
 * with its data type and allowed variants, joined by relation. Parsing defaults relation to AND
 * and priority to 0, and keeps an empty property list when optList returns null. priority is read
 * only by compareTo.
 */
package com.galdarix.uhome.uplus.logic.model;

import com.galdarix.uhome.uplus.logic.parser.UPJSONParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 补丁的上报要求：设备当前属性需满足的取值，以及它们之间的关系。按优先级从小到大排列。
 */
public class ReportValue implements Comparable<ReportValue>, Serializable {

    /**
     * 一个属性的要求：名称、数据类型（bool、enum、int、double）与可取值。
     */
    public static class Property implements Serializable {
        private String name;
        private String dataType;
        private Variant variants;

        public String getName() {
            return name;
        }

        public String getDataType() {
            return dataType;
        }

        public Variant getVariants() {
            return variants;
        }

        @Override
        public String toString() {
            // variants is not printed.
            return "Property{name='" + name + "', dataType='" + dataType + "'}";
        }

        public static Property fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            Property property = new Property();
            property.name = UPJSONParser.optString(jsonObject, "name");
            property.dataType = UPJSONParser.optString(jsonObject, "dataType");
            property.variants = Variant.fromJson(UPJSONParser.optJSONObject(jsonObject, "variants"));
            return property;
        }
    }

    private int priority;
    private Operator relation;
    private List<Property> property = new ArrayList<>();

    public Operator getRelation() {
        return relation;
    }

    public List<Property> getProperty() {
        return property;
    }

    @Override
    public int compareTo(ReportValue other) {
        // Ties compare as 0, and only the priority field takes part.
        return Integer.compare(priority, other.priority);
    }

    @Override
    public String toString() {
        return "ReportValue{priority=" + priority + ", relation=" + relation + ", property=" + property + '}';
    }

    public static ReportValue fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ReportValue reportValue = new ReportValue();
        reportValue.priority = UPJSONParser.optInt(jsonObject, "priority", 0);
        reportValue.relation = UPJSONParser.optEnum(jsonObject, "relation", Operator.class, Operator.AND);
        List<Property> properties = UPJSONParser.optList(jsonObject, "property", Property::fromJson);
        // A null from optList keeps the empty default list, so getProperty never returns null
        // after parsing.
        if (properties != null) {
            reportValue.property = properties;
        }
        return reportValue;
    }
}
