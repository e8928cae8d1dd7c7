/*
 * Bluetooth bind info for a mesh device that adds a gateway device id and a family id to the base
 * Bluetooth fields. The Builder collects the gateway id, and build() sets it on the new instance
 * afterwards through the setter. build() then reads the family id from the uSDKDeviceManager
 * singleton at that moment.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.api.uSDKDeviceManager;

/**
 * BLEMesh配网信息
 **/

public class BLEMeshBindInfo extends BaseBleBindInfo<BLEMeshBindInfo.Builder> {
    private String familyId;
    private String gatewayDeviceId;

    public String getFamilyId() {
        return familyId;
    }

    public String getGatewayDeviceId() {
        return gatewayDeviceId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setGatewayDeviceId(String gatewayDeviceId) {
        this.gatewayDeviceId = gatewayDeviceId;
    }

    private BLEMeshBindInfo(Builder builder) {
        super(builder);
    }


    @Override
    public Builder rebuild() {
        return new Builder(this);
    }

    public static class Builder extends BaseBleBindInfoBuilder<Builder, BLEMeshBindInfo> {
        private String gatewayDeviceId;

        public Builder() {
        }

        /**
         * Copies the gateway id but not the family id, because build() fetches the family id anew
         * each time.
         */
        public Builder(BLEMeshBindInfo bleMeshBindInfo) {
            super(bleMeshBindInfo);
            this.gatewayDeviceId = bleMeshBindInfo.getGatewayDeviceId();
        }

        public Builder setGatewayDeviceId(String gatewayDeviceId) {
            this.gatewayDeviceId = gatewayDeviceId;
            return this;
        }

        @Override
        public BLEMeshBindInfo build() {
            BLEMeshBindInfo info = new BLEMeshBindInfo(this);
            info.setGatewayDeviceId(gatewayDeviceId);
            info.setFamilyId(uSDKDeviceManager.getSingleInstance().getFamilyId());
            return info;
        }
    }
}
