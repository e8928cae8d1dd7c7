/*
 * Holds the outcome of a batch device operation as two lists of DeviceModel entries: one for
 * devices that succeeded and one for those that failed. Each entry carries an id, a name and a
 * reason code.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model;

import java.util.List;

public class BatchProcessDeviceList {

    private List<DeviceModel> successDevices;

    private List<DeviceModel> failureDevices;

    public static class DeviceModel{
        private String reasonCode;
        private String deviceId;
        private String deviceName;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setReasonCode(String reasonCode) {
            this.reasonCode = reasonCode;
        }
    }

    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show here.
     */
    public void setSuccessList(List<DeviceModel> list){
        successDevices = list;
    }

    public void setFailureList(List<DeviceModel> list){
        failureDevices = list;
    }

}
