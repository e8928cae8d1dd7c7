/*
 * Adds a wifi-enhance switch to the shared BLE bind fields. The Builder defaults it to false,
 * build() copies it into the info, and rebuild() seeds a builder from an info so the switch and
 * the base fields carry over.
 */
package com.galdarix.uhome.usdk.bind;

public class PureBLEBindInfo extends BaseBleBindInfo<PureBLEBindInfo.Builder>{
    private final boolean wifiEnhanced;//wifi增强开关


    public PureBLEBindInfo(Builder builder){
        super(builder);
        this.wifiEnhanced = builder.wifiEnhanced;

    }

    /**
     * Reads the switch set through setWifiEnhanced; false unless it was turned on.
     */
    public boolean getWifiEnhance(){
        return this.wifiEnhanced;
    }


    public static class Builder extends BaseBleBindInfoBuilder<Builder, PureBLEBindInfo> {
        private boolean wifiEnhanced;//wifi增强开关

        public Builder(){
            this.wifiEnhanced = false;
        }



        public Builder(PureBLEBindInfo bindInfo) {
            super(bindInfo);
            this.wifiEnhanced = bindInfo.wifiEnhanced;
        }

        public Builder setWifiEnhanced(boolean enabled) {
            this.wifiEnhanced = enabled;
            return this;
        }



        @Override
        public PureBLEBindInfo build() {
            return new PureBLEBindInfo(this);
        }
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
