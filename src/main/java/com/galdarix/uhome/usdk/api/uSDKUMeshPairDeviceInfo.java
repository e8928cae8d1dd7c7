/*
 * Holds the device ID, MAC and type ID of one sub-device being paired. A Builder collects the
 * values and the constructor copies them once. The fields stay public and can be changed later
 * through setters.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 正在Pairing网关双模子设备信息
 */
public class uSDKUMeshPairDeviceInfo {
    
    /**
     * Static getters let the constructor read builder fields. Each build call makes an independent
     * object from the builder's current values.
     */
    public static class Builder {
        public String typeId;
        public String mac;
        public String deviceId;

        public static String getTypeId2(Builder builder) {
            return builder.typeId;
        }

        public static String getMac2(Builder builder) {
            return builder.mac;
        }

        public static String getDeviceId2(Builder builder) {
            return builder.deviceId;
        }

        public uSDKUMeshPairDeviceInfo build(){
            return new uSDKUMeshPairDeviceInfo(this);
        }
        
        public Builder typeId(String typeId){
            this.typeId = typeId;
            return this;
        }
        
        public Builder mac(String mac){
            this.mac = mac;
            return this;
        }
        
        public Builder deviceId(String deviceId){
            this.deviceId = deviceId;
            return this;
        }
    }

    /**
     * Builder fields left unset arrive here as null; later changes to the builder do not reach
     * this object.
     */
    public uSDKUMeshPairDeviceInfo(Builder builder){
        mac = Builder.getMac2(builder);
        typeId = Builder.getTypeId2(builder);
        deviceId = Builder.getDeviceId2(builder);
    }

    /**设备ID*/
    public String deviceId;
    /**设备mac地址*/
    public String mac;
    /**设备类型ID*/
    public String typeId;

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getMac()
    {
        return mac;
    }

    public String getTypeId()
    {
        return typeId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setTypeId(String typeId)
    {
        this.typeId = typeId;
    }
    
    
}
