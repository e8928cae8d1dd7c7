/*
 * Plain data holder for the result of binding a slave device: bind serial, slave device id, MAC,
 * type id, product code and error number. Unlike the other notices here, it does not extend
 * BasicNotify and supplies no handler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;

public class PlcSlaveDevBindNotify {
    private String bindSn;

    /**
     * Bound from the JSON key deviceID, not from the field name slaveDevId.
     */
    @JSONField(name = "deviceID")
    private String slaveDevId;

    private String mac;

    /**
     * Bound from the lowercase key typeid.
     */
    @JSONField(name = "typeid")
    private String typeId;

    private String productCode;

    /**
     * An int, so it reads 0 when never set.
     */
    private int errNo;

    public PlcSlaveDevBindNotify() {
    }

    public String getBindSn() {
        return bindSn;
    }

    public int getErrNo() {
        return errNo;
    }

    public String getMac() {
        return mac;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSlaveDevId() {
        return slaveDevId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setBindSn(String bindSn) {
        this.bindSn = bindSn;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSlaveDevId(String slaveDevId) {
        this.slaveDevId = slaveDevId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Prints every field. String fields are quoted and null ones show as null.
     */
    @Override
    public String toString() {
        return "PlcSlaveDevBindNotify{" +
                "bindSn='" + bindSn + '\'' +
                ", slaveDevId='" + slaveDevId + '\'' +
                ", mac='" + mac + '\'' +
                ", typeId='" + typeId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", errNo=" + errNo +
                '}';
    }
}
