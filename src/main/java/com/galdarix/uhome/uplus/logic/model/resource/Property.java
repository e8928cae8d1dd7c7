/*
 * Describes one configurable property of a resource: its name, description, icon and the list of
 * allowed variants. Besides plain accessors, getVariantsDescription flattens the variants into a
 * map from standard value to description text.
 */
package com.galdarix.uhome.uplus.logic.model.resource;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 资源配置配置文件（LE侧）
 */
public class Property {

    public String name;
    public String description;
    public Icon icon;
    /**
     * Stored by reference, not copied, so later changes the caller makes to this list are seen
     * here.
     */
    public List<AttributeVariant> variants;

    /**
     * The meta argument is accepted but not stored; only the other four parameters are kept.
     */
    public Property(String name,
                    String description,
                    Icon icon,
                    List<AttributeVariant> variants,
                    ResMetaData meta) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.variants = variants;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public List<AttributeVariant> getVariants() {
        return variants;
    }

    public void setVariants(List<AttributeVariant> variants) {
        this.variants = variants;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Property property = (Property) o;
        // List equality is element by element in order, so the same variants in a different order
        // make two properties unequal.
        return Objects.equals(name, property.name) &&
                Objects.equals(description, property.description) &&
                Objects.equals(icon, property.icon) &&
                Objects.equals(variants, property.variants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, description, icon, variants);
    }

    @Override
    public String toString() {
        return "LEAttributeResourceData{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", icon=" + icon +
                ", variants=" + variants +
                '}';
    }

    /**
     * Builds a new map on every call, so callers may change it without affecting this property. A
     * null or empty variants list yields an empty map, never null.
     */
    public HashMap<String, String> getVariantsDescription() {
        HashMap<String, String> variantsDescription = new HashMap<>();

        if (variants == null || variants.isEmpty()) {
            return variantsDescription;
        }

        for (AttributeVariant variant : variants) {
            // Null entries are skipped instead of causing a NullPointerException on the getter
            // call.
            if (variant == null) {
                continue;
            }

            // Duplicate standard values overwrite: variants ("1","On") then ("1","Open") leave "1"
            // -> "Open". A null stdValue is kept as HashMap's null key.
            variantsDescription.put(variant.getStdValue(), variant.getDescription());
        }

        return variantsDescription;
    }
}
