/*
 * Describes one BLE Mesh device for the ble_mesh_device_info_req request: timeout, trace ID,
 * device UUID, element count, subnet ID, product code and cloud ID. Only uuid carries @JSONField.
 * The other six fields have no annotation, so their JSON keys are whatever the JSON library
 * produces for unannotated fields. Every setter stores its value unchecked.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BleMeshDeviceInfoReq extends BasicReq {


    //类型	字段名	说明
    //Int	timeout	推送通知返回时间
    //String	traceId	http 跟踪 id
    //String	uuid	设备 uuid
    //Int	elementNum	设备 Mesh element 数量，默认为 1
    //String	netID	设备属于的子网 ID
    //String	longProductCode	产品编码
    //String	uplusID	云端设备 ID
    private int timeout;
    private String traceId;
    /**
     * The Java name is uuid, with getUuid and setUuid, but the JSON key is devUUID.
     */
    @JSONField(name = "devUUID")
    private String uuid;
    /**
     * The field starts at 1, not 0, so a request that never calls setElementNum still reports one
     * element. The setter does not check its argument, so 0 or a negative value is stored as
     * given.
     */
    private int elementNum = 1;
    private String netID;
    private String longProductCode;
    private String uplusID;

    public int getElementNum() {
        return elementNum;
    }

    public String getLongProductCode() {
        return longProductCode;
    }

    public String getNetID() {
        return netID;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getUplusID() {
        return uplusID;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String protocol() {
        return "ble_mesh_device_info_req";
    }

    public void setElementNum(int elementNum) {
        this.elementNum = elementNum;
    }

    public void setLongProductCode(String longProductCode) {
        this.longProductCode = longProductCode;
    }

    public void setNetID(String netID) {
        this.netID = netID;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUplusID(String uplusID) {
        this.uplusID = uplusID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * This string, unlike BleCfgSetSimpleParamReq's, does not include super.toString().
     */
    @Override
    public String toString() {
        return "BleMeshDeviceInfoReq{" +
                "timeout=" + timeout +
                ", traceId='" + traceId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", elementNum=" + elementNum +
                ", netID='" + netID + '\'' +
                ", longProductCode='" + longProductCode + '\'' +
                ", uplusID='" + uplusID + '\'' +
                '}';
    }
}
