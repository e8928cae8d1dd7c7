/*
 * Describes the body of a gateway lookup as nested beans. The response adds one data field to what
 * CommonResponse holds. The data holds a list of product entries, and each entry carries product
 * strings and a list of the user's devices. The classes have implicit no-argument constructors,
 * getters and setters and no logic, so they are filled one property at a time; any property never
 * set stays null.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud;

import com.galdarix.uhome.upcloud.common.CommonResponse;

import java.util.List;

/**
 * The gateway models a product can be bound through, each with the user's devices of that model.
 */
public class GetGatewayResponse extends CommonResponse {

    /**
     * Null until setData is called, since nothing creates it by default. Code reading the device
     * entries must check this level and the list beneath it.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * The list is stored and returned as the same reference, so the caller and this bean share
         * it. It may be null or empty.
         */
        private List<DeviceInfo> deviceInfos;

        public List<DeviceInfo> getDeviceInfos() {
            return deviceInfos;
        }

        public void setDeviceInfos(List<DeviceInfo> deviceInfos) {
            this.deviceInfos = deviceInfos;
        }
    }

    /**
     * One product entry. bindType and the other properties are plain strings with no checked set
     * of values.
     */
    public static class DeviceInfo {
        private String prodNo;
        private String model;
        private String brand;
        private String appTypeName;
        private String imageAddr1;
        private String bindType;
        /**
         * Null unless set. Like deviceInfos, the list is kept as passed, not copied.
         */
        private List<Device> devices;

        public String getProdNo() {
            return prodNo;
        }

        public void setProdNo(String prodNo) {
            this.prodNo = prodNo;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getAppTypeName() {
            return appTypeName;
        }

        public void setAppTypeName(String appTypeName) {
            this.appTypeName = appTypeName;
        }

        public String getImageAddr1() {
            return imageAddr1;
        }

        public void setImageAddr1(String imageAddr1) {
            this.imageAddr1 = imageAddr1;
        }

        public String getBindType() {
            return bindType;
        }

        public void setBindType(String bindType) {
            this.bindType = bindType;
        }

        public List<Device> getDevices() {
            return devices;
        }

        public void setDevices(List<Device> devices) {
            this.devices = devices;
        }
    }

    /**
     * One device under a product entry, with four string properties and no validation.
     */
    public static class Device {
        private String deviceId;
        private String deviceName;
        private String room;
        private String deviceRole;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public String getDeviceRole() {
            return deviceRole;
        }

        public void setDeviceRole(String deviceRole) {
            this.deviceRole = deviceRole;
        }
    }
}
