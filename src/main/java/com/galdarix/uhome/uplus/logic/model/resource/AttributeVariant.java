/*
 * Holds one allowed value of a resource property: a standard value string, its description text
 * and an icon. All three are public mutable fields with matching getters and setters, and equality
 * and hashing compare all three.
 */
package com.galdarix.uhome.uplus.logic.model.resource;

import java.util.Objects;

/**
 * 资源配置配置文件（LE侧）
 */
public class AttributeVariant {

    /**
     * Standard value; Property.getVariantsDescription uses it as the map key for this variant's
     * description.
     */
    public String stdValue;
    public String description;
    public Icon icon;

    public AttributeVariant(String stdValue, String description, Icon icon) {
        this.stdValue = stdValue;
        this.description = description;
        this.icon = icon;
    }

    public String getStdValue() {
        return stdValue;
    }

    public void setStdValue(String stdValue) {
        this.stdValue = stdValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttributeVariant variant = (AttributeVariant) o;
        // Objects.equals treats two nulls as equal, so variants with null parts still compare.
        // Icon does not override equals, so the icon part matches only when both variants hold the
        // same Icon instance.
        return Objects.equals(stdValue, variant.stdValue) &&
                Objects.equals(description, variant.description) &&
                Objects.equals(icon, variant.icon);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal variants always get equal hash
        // codes.
        return Objects.hash(stdValue, description, icon);
    }

    @Override
    public String toString() {
        return "VariantsData{" +
                "sdtValue='" + stdValue + '\'' +
                ", description='" + description + '\'' +
                ", icon=" + icon +
                '}';
    }
}
