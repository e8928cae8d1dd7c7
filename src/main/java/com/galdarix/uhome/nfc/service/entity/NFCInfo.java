/*
 * Holds the identifying fields of an NFC record: serial number, MAC, hardware product id, device
 * id, product code and a custom value. It is built either through the of factory or by JSON
 * binding on its annotated keys, and toString renders it as labelled multi-line text.
 */
package com.galdarix.uhome.nfc.service.entity;

import com.galdarix.library.json.annotation.JSONField;

public class NFCInfo {

    @JSONField(name = "nfcSerialNumber")
    private String NFCSerialNumber;
    @JSONField(name = "mac")
    private String MAC;
    @JSONField(name = "hwProductId")
    private String hwProductID;
    @JSONField(name = "deviceId")
    private String deviceID;
    /**
     * productCode and custom carry no JSONField annotation, unlike the four fields above, so no
     * explicit key name is pinned for them.
     */
    private String productCode;
    private String custom;

    /**
     * Fills five of the six fields straight from the arguments; deviceID stays null until
     * setDeviceID is called. The parameter order puts productCode before hwProductID, unlike the
     * field order, so callers must pass the values in that order.
     */
    public static NFCInfo of(String NFCSerialNumber, String MAC, String productCode, String hwProductID, String custom){

        NFCInfo info = new NFCInfo();

        info.NFCSerialNumber = NFCSerialNumber;
        info.MAC = MAC;
        info.productCode = productCode;
        info.hwProductID = hwProductID;
        info.custom = custom;

        return info;
    }

    public String getCustom() {
        return custom;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getHwProductID() {
        return hwProductID;
    }

    public String getMAC() {
        return MAC;
    }

    public String getNFCSerialNumber() {
        return NFCSerialNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setHwProductID(String hwProductID) {
        this.hwProductID = hwProductID;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public void setNFCSerialNumber(String NFCSerialNumber) {
        this.NFCSerialNumber = NFCSerialNumber;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public String toString() {
        // Prints one field per line, each with a bilingual label. Null fields appear as the text
        // null, and custom is printed without the surrounding quotes the other fields get.
        return "序列号 nfcSerialNumber='" + NFCSerialNumber + '\'' +
                "\n productId hwProductId='" + hwProductID + '\'' +
                "\n 产品编码 productCode='" + productCode + '\'' +
                "\n mac地址 mac='" + MAC + '\'' +
                "\n 设备ID deviceId='" + deviceID + '\'' +
                "\n 自定义字段 custom=" + custom;
    }
}
