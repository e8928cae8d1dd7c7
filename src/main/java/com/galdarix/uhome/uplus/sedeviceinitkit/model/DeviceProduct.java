/*
 * Describes a product as a mutable bean: barcode, brand, model, category and its grouping, device
 * type, product number, access, communication and config types, two image addresses and bind type.
 * Each field is read and written only through its own getter and setter, with no checks or
 * defaults, so unset values come back as null. Because the class implements Serializable and no
 * field is transient, Java serialization covers every field.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.model;

import java.io.Serializable;

public class DeviceProduct implements Serializable {

    private String barcode;          // SN 码
    private String brand;
    private String model;
    private String category;        // 产品类型
    private String categoryGrouping;
    private String deviceType;
    private String productNo;
    /**
     * accessType, communicationMode and configType are free strings, and this class applies no
     * fixed set of values or checks to them.
     */
    private String accessType;
    private String communicationMode;   // 通信模式
    private String configType;
    /**
     * imageAddr1 and imageAddr2 are independent slots. Nothing here requires one to be set before
     * the other or fills one from the other.
     */
    private String imageAddr1;
    private String imageAddr2;
    private String bindType;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getImageAddr1() {
        return imageAddr1;
    }

    public void setImageAddr1(String imageAddr1) {
        this.imageAddr1 = imageAddr1;
    }

    public String getImageAddr2() {
        return imageAddr2;
    }

    public void setImageAddr2(String imageAddr2) {
        this.imageAddr2 = imageAddr2;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    @Override
    public String toString() {
        // toString covers ten of the thirteen fields. categoryGrouping, configType and bindType
        // are left out, and communicationMode is printed under the label "communication".
        return "DeviceProduct{" +
                "barcode='" + barcode + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", category='" + category + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", productNo='" + productNo + '\'' +
                ", accessType='" + accessType + '\'' +
                ", communication='" + communicationMode + '\'' +
                ", imageAddr1='" + imageAddr1 + '\'' +
                ", imageAddr2='" + imageAddr2 + '\'' +
                '}';
    }

    /**
     * Returns null when no bind type has been set. Unlike DeviceBasic.getBindTime, it has no
     * empty-string fallback.
     */
    public String getBindType() {
        return bindType;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getCommunicationMode() {
        return communicationMode;
    }

    public void setCommunicationMode(String communicationMode) {
        this.communicationMode = communicationMode;
    }

    public String getCategoryGrouping() {
        return categoryGrouping;
    }

    public void setCategoryGrouping(String categoryGrouping) {
        this.categoryGrouping = categoryGrouping;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

}
