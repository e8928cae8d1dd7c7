/*
 * Carries a device id, module type and type id for an open-window device bind, along with the base
 * timeout. A fresh Builder sets the timeout to 30, and the three strings stay null until their
 * setters run. build() copies them into a new info, and rebuild() seeds a builder from an existing
 * info to make a changed copy.
 */
package com.galdarix.uhome.usdk.bind;

public class OpenWindowDeviceBindInfo extends BaseBindInfo<OpenWindowDeviceBindInfo.Builder>  {
    private String deviceId;
    private String moduleType;
    private String typeId;

    public OpenWindowDeviceBindInfo(Builder builder){
        super(builder);
        this.deviceId = builder.deviceId;
        this.moduleType = builder.moduleType;
        this.typeId = builder.typeId;
    }

    public String getDeviceId(){
        return this.deviceId;
    }

    public String getModuleType(){
        return this.moduleType;
    }

    public String getTypeId(){return this.typeId;}

    @Override
    public String toString() {
        // Prints the three ids and the timeout, with the timeout placed in quotes the same way as
        // the strings.
        return "OpenWindowDeviceBindInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", moduleType='" + moduleType + '\'' +
                ", typeId='" + typeId + '\'' +
                ", timeout='" + getTimeout() + '\'' +
                '}';
    }

    public static class Builder extends BaseBindInfoBuilder<Builder, OpenWindowDeviceBindInfo>{
        private String deviceId;
        private String typeId;
        private String moduleType;

        /**
         * Seeds from an existing info; unlike the no-argument constructor it does not set mTimeout
         * itself, leaving that to super(bindInfo).
         */
        public Builder(OpenWindowDeviceBindInfo bindInfo) {
            super(bindInfo);
            this.deviceId = bindInfo.deviceId;
            this.moduleType = bindInfo.moduleType;
            this.typeId = bindInfo.typeId;
        }

        public Builder(){
            this.mTimeout = 30;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder typeId(String typeId) {
            this.typeId = typeId;
            return this;
        }

        public Builder moduleType(String moduleType){
            this.moduleType = moduleType;
            return this;
        }

        @Override
        public OpenWindowDeviceBindInfo build() {
            return new OpenWindowDeviceBindInfo(this);
        }
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
