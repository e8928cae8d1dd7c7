/*
 * Holds a device status snapshot as plain fields and builds it from SDK objects. create turns an
 * SDK device, a status constant, a channel string and an optional error into numeric and string
 * fields, leaving defaults where inputs are null. toString prints all five fields.
 */
package com.galdarix.uhome.uplus.plugin.usdk.model;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class UpdateDeviceStatus {

    //设备id
    private String deviceId;
    //设备状态
    private int deviceStatusCode;
    //当前设备连接网络
    private String communicationChannel;
    // 错误码
    private int errorCode;
    // 错误描述
    private String errorDesc;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Holds 0 or a code from 1001 to 1004 when set through create, though the setter accepts any
     * int.
     */
    public int getDeviceStatusCode() {
        return deviceStatusCode;
    }

    public void setDeviceStatusCode(int deviceStatusCode) {
        this.deviceStatusCode = deviceStatusCode;
    }

    public String getCommunicationChannel() {
        return communicationChannel;
    }

    public void setCommunicationChannel(String communicationChannel) {
        this.communicationChannel = communicationChannel;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    /**
     * Any argument may be null. A null device leaves deviceId null, a null error leaves errorCode
     * 0 and errorDesc null, and the channel string is stored unchanged.
     */
    public static UpdateDeviceStatus create(uSDKDevice device, uSDKDeviceStatusConst status, String CommunicationChannel, uSDKError error) {
        UpdateDeviceStatus updateDeviceStatus = new UpdateDeviceStatus();
        if(device != null){
            updateDeviceStatus.setDeviceId(device.getDeviceId());
        }
        // Status constants become fixed codes: OFFLINE 1001, CONNECTING 1002, CONNECTED 1003 and
        // READY 1004. For example, STATUS_READY sets 1004, while null or any other constant sets
        // 0.
        if(status == uSDKDeviceStatusConst.STATUS_OFFLINE){
            updateDeviceStatus.setDeviceStatusCode(1001);
        }else if (status == uSDKDeviceStatusConst.STATUS_CONNECTING){
            updateDeviceStatus.setDeviceStatusCode(1002);
        }else if (status == uSDKDeviceStatusConst.STATUS_CONNECTED){
            updateDeviceStatus.setDeviceStatusCode(1003);
        }else if(status == uSDKDeviceStatusConst.STATUS_READY){
            updateDeviceStatus.setDeviceStatusCode(1004);
        }else {
            updateDeviceStatus.setDeviceStatusCode(0);
        }

        if(error != null){
            // Both error fields are filled together, from the same non-null error.
            updateDeviceStatus.setErrorCode(error.getCode());
            updateDeviceStatus.setErrorDesc(error.getDescription());
        }
        updateDeviceStatus.setCommunicationChannel(CommunicationChannel);
        return updateDeviceStatus;
    }

    @Override
    public String toString() {
        // String fields are quoted and may print as null, while numeric fields print as stored.
        return "UpdateDeviceStatus{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceStatusCode=" + deviceStatusCode +
                ", communicationChannel='" + communicationChannel + '\'' +
                ", errorCode=" + errorCode +
                ", errorDesc='" + errorDesc + '\'' +
                '}';
    }
}
