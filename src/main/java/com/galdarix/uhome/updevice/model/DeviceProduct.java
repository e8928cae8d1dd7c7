/*
 * Holds one product's catalogue and card-display attributes as a mutable bean: identifiers such as
 * barcode, model and product number, image addresses, card sort orders and status, aggregation and
 * sharing flags, a string-keyed map of UpDeviceCardInfo and a list of labels. Every field is
 * written through its setter, or directly for the public twoGroupingName, and read back unchanged.
 * No method derives or validates a value. equals, hashCode and toString each cover all 33 fields,
 * so two instances are equal only when every field matches.
 */
package com.galdarix.uhome.updevice.model;

import com.galdarix.uhome.updevice.entity.UpDeviceCardInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 产品
 **/
public class DeviceProduct implements Serializable {

    /**
     * Unset fields keep Java defaults: null for the strings, the map and the list, 0 for the int
     * fields, and false for the booleans. No method here supplies any other default.
     */
    private String barcode;
    private String brand;
    private String model;
    private String category;
    private String categoryCode;
    private String deviceType;
    private String productNo;
    private String imageAddr1;
    private String imageAddr2;
    private String bindType;
    private String cardPageImg;
    private String cardPageIcon;
    /**
     * Small and large card sort values are independent of cardSort, and nothing in this class
     * keeps the three consistent with each other.
     */
    private int smallCardSort;
    private int largeCardSort;
    private String accessType;
    private String communicationMode; //通信模式
    private String categoryGrouping;
    private String configType;
    private String appTypeIcon;
    private int noKeepAlive;
    /**
     * Unlike every other field, this one is public, so callers can assign it without
     * setTwoGroupingName. Both routes change the same value that equals, hashCode and toString
     * read.
     */
    public String twoGroupingName;
    private int cardSort; //卡片排序
    private int cardStatus; //卡片状态
    private String aggregationParentId;
    /**
     * This is an int rather than a boolean, so any integer is stored as given, and no value is
     * mapped to true or false within this class.
     */
    private int supportAggregationFlag;  //是否支持聚合
    private boolean isSharedDevice;   //是否是分享的设备
    /**
     * Map equality in equals delegates to the values' own equals, so how two products compare here
     * depends on UpDeviceCardInfo.
     */
    private Map<String, UpDeviceCardInfo> deviceCardFamilySortInfos;
    private boolean isSupportShare;   //是否支持分享
    private boolean isRebind;   //是否重新绑定的设备
    private int displayedInHomePage;
    /**
     * Compared with List.equals, so the same labels in a different order make two products
     * unequal, and an empty list does not equal null.
     */
    private List<String> deviceLabel;
    private String seriesType;
    private boolean switchKeySplit;

    public String getCategoryGrouping() {
        return categoryGrouping;
    }

    public void setCategoryGrouping(String categoryGrouping) {
        this.categoryGrouping = categoryGrouping;
    }

    public String getTwoGroupingName() {
        return twoGroupingName;
    }

    public void setTwoGroupingName(String twoGroupingName) {
        this.twoGroupingName = twoGroupingName;
    }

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

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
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

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getAppTypeIcon() {
        return appTypeIcon;
    }

    public void setAppTypeIcon(String appTypeIcon) {
        this.appTypeIcon = appTypeIcon;
    }

    public int getNoKeepAlive() {
        return noKeepAlive;
    }

    public void setNoKeepAlive(int noKeepAlive) {
        this.noKeepAlive = noKeepAlive;
    }

    public String getCardPageImg() {
        return cardPageImg;
    }

    public void setCardPageImg(String cardPageImg) {
        this.cardPageImg = cardPageImg;
    }

    public String getCardPageIcon() {
        return cardPageIcon;
    }

    public void setCardPageIcon(String cardPageIcon) {
        this.cardPageIcon = cardPageIcon;
    }

    public int getSmallCardSort() {
        return smallCardSort;
    }

    public void setSmallCardSort(int smallCardSort) {
        this.smallCardSort = smallCardSort;
    }

    public int getLargeCardSort() {
        return largeCardSort;
    }

    public void setLargeCardSort(int largeCardSort) {
        this.largeCardSort = largeCardSort;
    }

    public int getCardSort() {
        return cardSort;
    }

    public void setCardSort(int cardSort) {
        this.cardSort = cardSort;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getAggregationParentId() {
        return aggregationParentId;
    }

    public void setAggregationParentId(String aggregationParentId) {
        this.aggregationParentId = aggregationParentId;
    }

    public int getSupportAggregationFlag() {
        return supportAggregationFlag;
    }

    public void setSupportAggregationFlag(int supportAggregationFlag) {
        this.supportAggregationFlag = supportAggregationFlag;
    }

    public boolean isSharedDevice() {
        return isSharedDevice;
    }

    /**
     * The setter name drops the field's is prefix. It assigns without this. because the parameter
     * name sharedDevice does not shadow the field.
     */
    public void setSharedDevice(boolean sharedDevice) {
        isSharedDevice = sharedDevice;
    }

    public Map<String, UpDeviceCardInfo> getDeviceCardFamilySortInfos() {
        return deviceCardFamilySortInfos;
    }

    /**
     * Stores the caller's map reference as is, so later changes the caller makes to that map show
     * up in this product and alter its hashCode.
     */
    public void setDeviceCardFamilySortInfos(Map<String, UpDeviceCardInfo> deviceCardFamilySortInfos) {
        this.deviceCardFamilySortInfos = deviceCardFamilySortInfos;
    }

    public boolean isSupportShare() {
        return isSupportShare;
    }

    public void setSupportShare(boolean supportShare) {
        isSupportShare = supportShare;
    }

    /**
     * The rebind flag is read with getRebind rather than the is-prefixed form used by
     * isSharedDevice, isSupportShare and isSwitchKeySplit.
     */
    public boolean getRebind() {
        return isRebind;
    }

    public void setRebind(boolean rebind) {
        isRebind = rebind;
    }

    public int getDisplayedInHomePage() {
        return displayedInHomePage;
    }

    public void setDisplayedInHomePage(int displayedInHomePage) {
        this.displayedInHomePage = displayedInHomePage;
    }

    public List<String> getDeviceLabel() {
        return deviceLabel;
    }

    /**
     * Keeps the given list itself rather than a copy, so adding to it afterwards changes equals
     * and hashCode results for this product.
     */
    public void setDeviceLabel(List<String> deviceLabel) {
        this.deviceLabel = deviceLabel;
    }

    public String getSeriesType() {
        return seriesType;
    }

    public void setSeriesType(String seriesType) {
        this.seriesType = seriesType;
    }

    public boolean isSwitchKeySplit() {
        return switchKeySplit;
    }

    public void setSwitchKeySplit(boolean switchKeySplit) {
        this.switchKeySplit = switchKeySplit;
    }

    @Override
    public String toString() {
        // Prints all 33 fields in declaration order. Every string field except seriesType is
        // quoted, so an unset barcode prints as barcode='null'. The map and list appear through
        // their own toString.
        return "DeviceProduct{" +
                "barcode='" + barcode + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", category='" + category + '\'' +
                ", categoryCode='" + categoryCode + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", productNo='" + productNo + '\'' +
                ", imageAddr1='" + imageAddr1 + '\'' +
                ", imageAddr2='" + imageAddr2 + '\'' +
                ", bindType='" + bindType + '\'' +
                ", cardPageImg='" + cardPageImg + '\'' +
                ", cardPageIcon='" + cardPageIcon + '\'' +
                ", smallCardSort=" + smallCardSort +
                ", largeCardSort=" + largeCardSort +
                ", accessType='" + accessType + '\'' +
                ", communicationMode='" + communicationMode + '\'' +
                ", categoryGrouping='" + categoryGrouping + '\'' +
                ", configType='" + configType + '\'' +
                ", appTypeIcon='" + appTypeIcon + '\'' +
                ", noKeepAlive=" + noKeepAlive +
                ", twoGroupingName='" + twoGroupingName + '\'' +
                ", cardSort=" + cardSort +
                ", cardStatus=" + cardStatus +
                ", aggregationParentId='" + aggregationParentId + '\'' +
                ", supportAggregationFlag=" + supportAggregationFlag +
                ", isSharedDevice=" + isSharedDevice +
                ", deviceCardFamilySortInfos=" + deviceCardFamilySortInfos +
                ", isSupportShare=" + isSupportShare +
                ", isRebind=" + isRebind +
                ", displayedInHomePage=" + displayedInHomePage +
                ", deviceLabel=" + deviceLabel +
                ", seriesType=" + seriesType +
                ", switchKeySplit=" + switchKeySplit +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so a subclass instance never equals a
        // DeviceProduct. A null argument returns false before the cast.
        if (obj == null || getClass() != obj.getClass()) return false;
        DeviceProduct that = (DeviceProduct) obj;
        // Checks the ten primitive fields first with ==, then the 23 reference fields with
        // Objects.equals, which treats two nulls as equal. switchKeySplit is boxed for
        // Objects.equals and compares the same as ==. For example, two products that differ only
        // in cardSort, 1 versus 2, are unequal.
        return smallCardSort == that.smallCardSort && largeCardSort == that.largeCardSort && noKeepAlive == that.noKeepAlive && cardSort == that.cardSort && cardStatus == that.cardStatus && supportAggregationFlag == that.supportAggregationFlag && isSharedDevice == that.isSharedDevice && isSupportShare == that.isSupportShare && isRebind == that.isRebind && displayedInHomePage == that.displayedInHomePage && Objects.equals(barcode, that.barcode) && Objects.equals(brand, that.brand) && Objects.equals(model, that.model) && Objects.equals(category, that.category) && Objects.equals(categoryCode, that.categoryCode) && Objects.equals(deviceType, that.deviceType) && Objects.equals(productNo, that.productNo) && Objects.equals(imageAddr1, that.imageAddr1) && Objects.equals(imageAddr2, that.imageAddr2) && Objects.equals(bindType, that.bindType) && Objects.equals(cardPageImg, that.cardPageImg) && Objects.equals(cardPageIcon, that.cardPageIcon) && Objects.equals(accessType, that.accessType) && Objects.equals(communicationMode, that.communicationMode) && Objects.equals(categoryGrouping, that.categoryGrouping) && Objects.equals(configType, that.configType) && Objects.equals(appTypeIcon, that.appTypeIcon) && Objects.equals(twoGroupingName, that.twoGroupingName) && Objects.equals(aggregationParentId, that.aggregationParentId) && Objects.equals(deviceCardFamilySortInfos, that.deviceCardFamilySortInfos) && Objects.equals(deviceLabel, that.deviceLabel) && Objects.equals(seriesType, that.seriesType) && Objects.equals(switchKeySplit, that.switchKeySplit);
    }

    @Override
    public int hashCode() {
        // Hashes the same 33 fields that equals compares, so equal products get equal hash codes.
        // Every field is mutable, so changing one after the product is put in a HashSet or used as
        // a HashMap key leaves it under its old hash.
        return Objects.hash(barcode, brand, model, category, categoryCode, deviceType, productNo, imageAddr1, imageAddr2, bindType, cardPageImg, cardPageIcon, smallCardSort, largeCardSort, accessType, communicationMode, categoryGrouping, configType, appTypeIcon, noKeepAlive, twoGroupingName, cardSort, cardStatus, aggregationParentId, supportAggregationFlag, isSharedDevice, deviceCardFamilySortInfos, isSupportShare, isRebind, displayedInHomePage, deviceLabel, seriesType, switchKeySplit);
    }
}
