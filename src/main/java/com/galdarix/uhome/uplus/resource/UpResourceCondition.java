/*
 * Query conditions for resource lists. The base class holds a type and a name; DeviceCondition
 * adds device fields and always has a null name. toConditionString renders every field as
 * key=value pairs joined by &, the subclass extends it, and toString wraps the result.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

/**
 * 资源列表的查询条件。
 */
public class UpResourceCondition {

    /**
     * Both fields are final, so a condition cannot change after it is built.
     */
    private final UpResourceType resourceType;
    private final String resourceName;

    public UpResourceCondition(UpResourceType resourceType, String resourceName) {
        this.resourceType = resourceType;
        this.resourceName = resourceName;
    }

    public UpResourceType getResourceType() {
        return resourceType;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * @return 条件的文本形式，用作本地请求记录的键。
     */
    public String toConditionString() {
        // A null type and a null name both print as null. For example, a null type and the name
        // home give type=null&name=home.
        return "type=" + (resourceType != null ? resourceType.getText() : null) + "&name=" + resourceName;
    }

    @Override
    public String toString() {
        return "UpResourceCondition{" + toConditionString() + '}';
    }

    /**
     * 设备资源的查询条件。
     */
    public static class DeviceCondition extends UpResourceCondition {

        private final String model;
        private final String typeId;
        private final String prodNo;
        private final String typeCode;
        private final String deviceNetType;

        /**
         * The five-argument form leaves deviceNetType null.
         */
        public DeviceCondition(UpResourceType resourceType, String model, String typeId, String prodNo, String typeCode) {
            this(resourceType, model, typeId, prodNo, typeCode, null);
        }

        public DeviceCondition(UpResourceType resourceType, String model, String typeId, String prodNo,
                               String typeCode, String deviceNetType) {
            // Device conditions carry no name, so their base part always contains name=null.
            super(resourceType, null);
            this.model = model;
            this.typeId = typeId;
            this.prodNo = prodNo;
            this.typeCode = typeCode;
            this.deviceNetType = deviceNetType;
        }

        public String getModel() {
            return model;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getProdNo() {
            return prodNo;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public String getDeviceNetType() {
            return deviceNetType;
        }

        @Override
        public String toConditionString() {
            // Appends the device fields after the base part in a fixed order. For example, with
            // only model M1 set, the text continues
            // &name=null&model=M1&typeId=null&prodNo=null&typeCode=null&deviceNetType=null.
            return super.toConditionString() + "&model=" + model + "&typeId=" + typeId + "&prodNo=" + prodNo
                    + "&typeCode=" + typeCode + "&deviceNetType=" + deviceNetType;
        }

        @Override
        public String toString() {
            return "DeviceCondition{" + toConditionString() + '}';
        }
    }
}
