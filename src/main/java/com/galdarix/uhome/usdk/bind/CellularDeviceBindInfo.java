/*
 * Bind info for a cellular device that adds a module id to the NFC, trace and timeout fields of
 * the base. The id moves from Builder to instance through Builder.moduleIdFrom, and back through
 * moduleIdOf when rebuild() creates a new Builder.
 */
package com.galdarix.uhome.usdk.bind;

public class CellularDeviceBindInfo extends BaseBindInfo<CellularDeviceBindInfo.Builder> {
    private String moduleID;

    public String getModuleID() {
        return moduleID;
    }

    public CellularDeviceBindInfo(Builder builder) {
        super(builder);
        this.moduleID = Builder.moduleIdFrom(builder);
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }

    public static class Builder extends BaseBindInfoBuilder<Builder, CellularDeviceBindInfo> {

        private String moduleID;

        public static String moduleIdFrom(Builder builder) {
            return builder.moduleID;
        }


        public Builder moduleID(String moduleID) {
            this.moduleID = moduleID;
            return this;
        }

        public Builder() {
        }


        @Override
        public CellularDeviceBindInfo build() {
            return new CellularDeviceBindInfo(this);
        }

        /**
         * Private, so rebuild() is the only way to seed a builder from an existing info.
         */
        private Builder(CellularDeviceBindInfo info) {
            super(info);
            this.moduleID = CellularDeviceBindInfo.moduleIdOf(info);
        }
    }

    public static String moduleIdOf(CellularDeviceBindInfo info) {
        return info.moduleID;
    }
}
