/*
 * Holds an NFC lookup response parsed from JSON: device identity fields plus display data such as
 * type code and name, a hotspot value, an image link, a model code and a list of TypeCodeInfo
 * entries. The static of method turns a response into an NFCInfo by copying only the identity
 * fields, so the display data stays on this object.
 */
package com.galdarix.uhome.nfc.service.entity;

import com.galdarix.library.json.annotation.JSONField;

import java.util.List;

public class NFCInfoResp {

    /**
     * Several Java names differ from their JSON keys: appTypeCode maps to typeCode, appTypeName to
     * typeName, hotspot to hotSpot and img to imageUrl. Search by key, not by field name, when
     * tracing input.
     */
    @JSONField(name = "appTypeCode")
    private String typeCode;
    @JSONField(name = "appTypeName")
    private String typeName;
    @JSONField(name = "deviceId")
    private String deviceID;
    @JSONField(name = "hotspot")
    private String hotSpot;
    @JSONField(name = "img")
    private String imageUrl;
    @JSONField(name = "mac")
    private String MAC;
    @JSONField(name = "modelCode")
    private String modelCode;
    @JSONField(name = "nfcSerialNumber")
    private String NFCSerialNumber;
    private String productCode;
    @JSONField(name = "hwProductId")
    private String hwProductID;
    /**
     * Stays null when the key is absent, so callers iterating getProductCodes must check for null
     * first.
     */
    @JSONField(name = "productCodes")
    private List<TypeCodeInfo> productCodes;
    private String custom;

    /**
     * Copies serial number, MAC, product code, hardware product id and device id through NFCInfo's
     * setters. typeCode, typeName, hotSpot, imageUrl, modelCode and productCodes are not carried
     * over, and the new NFCInfo's custom value is not set. A null infoResp throws
     * NullPointerException at the first getter.
     */
    public static NFCInfo of(NFCInfoResp infoResp){
        NFCInfo info = new NFCInfo();

        info.setNFCSerialNumber(infoResp.getNFCSerialNumber());
        info.setMAC(infoResp.getMAC());
        info.setProductCode(infoResp.getProductCode());
        info.setHwProductID(infoResp.getHwProductID());
        info.setDeviceID(infoResp.getDeviceID());

        return info;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getHotSpot() {
        return hotSpot;
    }

    public String getHwProductID() {
        return hwProductID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMAC() {
        return MAC;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getNFCSerialNumber() {
        return NFCSerialNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public List<TypeCodeInfo> getProductCodes() {
        return productCodes;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setHotSpot(String hotSpot) {
        this.hotSpot = hotSpot;
    }

    public void setHwProductID(String hwProductID) {
        this.hwProductID = hwProductID;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setNFCSerialNumber(String NFCSerialNumber) {
        this.NFCSerialNumber = NFCSerialNumber;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductCodes(List<TypeCodeInfo> productCodes) {
        this.productCodes = productCodes;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
