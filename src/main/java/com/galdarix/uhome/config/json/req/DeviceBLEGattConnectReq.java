/*
 * Builds the device_ble_gatt_connect_req request from a module name, BLE device ID, data format,
 * device type and protocol version. The setters store values unchecked, and there is no toString
 * override.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceBLEGattConnectReq extends BasicReq {


    //Module	String	设备模块名称
    //BleDevId	String	BLE 设备ID
    //Df	String	返回数据类型
    //DeviceType	Int	设备类型
    //ProtVers	String	协议版本

    @JSONField(name = "module")
    private String module;
    @JSONField(name = "bleDevId")
    private String bleDevId;
    /**
     * Named dataFormat in Java and sent as df, the same short key ConfigDeviceByBleReq uses.
     */
    @JSONField(name = "df")
    private String dataFormat;
    /**
     * The deviceType is a primitive int, so it reads 0 until setDeviceType is called.
     */
    @JSONField(name = "deviceType")
    private int deviceType;
    /**
     * This field is spelled protVers, while ConfigDeviceByBleReq uses protoVer for its version
     * key.
     */
    @JSONField(name = "protVers")
    private String protVers;

    public String getBleDevId() {
        return bleDevId;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getModule() {
        return module;
    }

    public String getProtVers() {
        return protVers;
    }

    @Override
    public String protocol() {
        return "device_ble_gatt_connect_req";
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setProtVers(String protVers) {
        this.protVers = protVers;
    }
}
