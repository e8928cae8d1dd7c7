/*
 * Request body for device resource queries: it adds model, type id, product number, device type
 * and network type to the resource type held by UpOmsResReqBody. The shorter constructors fill in
 * defaults and chain to the six-argument one, which passes the resource type to the parent.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

/**
 * OMS设备资源查询请求定义.
 */
public class UpOmsDevReqBody extends UpOmsResReqBody {

    private String model;       // 设备型号
    private String typeId;      // 设备类目
    private String prodNo;      // 产品号
    /**
     * SeAsiaResDataSource fills this slot with the condition's type code.
     */
    private String deviceType;
    private String deviceNetType; // 设备网络

    public UpOmsDevReqBody(String model, String typeId, String prodNo, String deviceType) {
        // Uses an empty resource type and leaves the network type null.
        this("", model, typeId, prodNo, deviceType);
    }

    public UpOmsDevReqBody(String resType, String model, String typeId, String prodNo, String deviceType) {
        // The network type is left null when the caller has none.
        this(resType, model, typeId, prodNo, deviceType, null);
    }

    public UpOmsDevReqBody(String resType, String model, String typeId, String prodNo, String deviceType, String netType) {
        super(resType);
        this.model = model;
        this.typeId = typeId;
        this.prodNo = prodNo;
        this.deviceType = deviceType;
        this.deviceNetType = netType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceNetType() {
        return deviceNetType;
    }

    public void setDeviceNetType(String netType) {
        this.deviceNetType = netType;
    }

    @Override
    public String toString() {
        // Ends with the parent's toString, so the resource type fields appear in the same log
        // line.
        return "UpOmsDevReqBody{" +
                "model='" + model + '\'' +
                ", typeId='" + typeId + '\'' +
                ", prodNo='" + prodNo + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceNetType='" + deviceNetType + "'} " + super.toString();
    }
}
