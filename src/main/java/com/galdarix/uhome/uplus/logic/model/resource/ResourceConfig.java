/*
 * Top-level resource configuration: one metadata object plus the list of Property entries it
 * describes. Equality and hashing combine both fields, and toString prints both.
 */
package com.galdarix.uhome.uplus.logic.model.resource;

import java.util.List;
import java.util.Objects;

/**
 * 资源配置配置文件（LE侧）
 */
public class ResourceConfig {

    public ResMetaData metadata;
    /**
     * Stored by reference, not copied, so the caller's later changes to the list show through this
     * field.
     */
    public List<Property> property;

    public ResourceConfig(ResMetaData meta, List<Property> data) {
        this.metadata = meta;
        this.property = data;
    }

    public ResMetaData getMetadata() {
        return metadata;
    }

    public void setMetadata(ResMetaData metadata) {
        this.metadata = metadata;
    }

    public List<Property> getProperty() {
        return property;
    }

    public void setProperty(List<Property> property) {
        this.property = property;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourceConfig that = (ResourceConfig) o;
        // Compares the property lists element by element, so the result depends on Property.equals
        // and on list order.
        return Objects.equals(metadata, that.metadata) &&
                Objects.equals(property, that.property);
    }

    @Override
    public int hashCode() {
        return Objects.hash(metadata, property);
    }

    @Override
    public String toString() {
        String dataStr = "";
        if (property != null && !property.isEmpty()) {
            dataStr += property.toString();
        }

        // Prints the list field directly, so a null list appears as "null" and an empty one as
        // "[]".
        return "LEAttributeResourceData{" +
                "metadata=" + metadata +
                ", property=" + property +
                '}';
    }

}
