/*
 * A mutable data holder for one product's detail record: its identity (brand, product number,
 * model, type ids, type code), images, binding-flow text and step images, Wi-Fi and signal limits,
 * and nested configuration for guide steps, fast connection and scan-code binding. No method
 * computes anything; each getter returns its field and each setter replaces it. The public fields
 * and the accessors read and write the same storage. toString builds a one-line dump by
 * concatenating every field, and hands the nested arrays and object to their own toString methods.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

import java.util.Arrays;
import java.util.List;

/**
 * Most fields are public and also have a plain getter and setter, so a write through either path
 * is seen by the other. Nothing here validates, copies or synchronizes, so an instance shared
 * between threads or callers is shared mutable state.
 */
public class ProdDetailInfo {

    /** 品牌ID，海尔0，卡萨帝2 */
    public String brand;
    /** 产品编号 */
    public String prodNo;
    /** 型号信息 */
    public String model;
    /** 种类ID */
    public List<String> typeIds;
    /** 图片地址1 */
    public String imageAddr1;
    /** 图片地址2 */
    public String imageAddr2;
    /** 绑定类型 */
    public String bindType;
    /** 指定的WiFi名称 */
    public String wifiName;
    /** 指定的WiFi频率( null/空：支持2.4G和5G，0：2.4G，1：5G) **/
    public String wifiFreqBrand;
    /** 绑定成功操作描述 */
    public String bindSuccess;
    /**绑定成功描述步骤图片地址*/
    public String bindSuccessImg;
    /**绑定失败描述*/
    public String bindFailed;
    /**绑定失败描述步骤图片地址*/
    public String bindFailedImg;
    /** 官方指导 */
    public OfficialBeans[] officialBeans;
    /** 有线配网绑定指导 */
    public WiredOfficialBeans[] wiredOfficialBeans;
    /**子品类*/
    public String categoryGrouping;
    /**产品名称*/
    public String apptypeName;
    /**产品特征*/
    public String feature;
    /**子品类*/
    public String category;
    /**是否加入APP为未绑定设备生成名称，1为加入，0为不加入*/
    public int isJoin;
    /**wifi连接切换模式过度页文字说明，默认为1(文字为:请耐心等待,配网成功后,手机将自动恢复连接自宅wifi)*/
    public String changeCofigModeDate;
    /**设备类型，0为主设备，1为子设备*/
    public String deviceRole;
    /**产品子码*/
    public String apptypeCode;
    /**快速连接配置*/
    public FastLinkConf[] fastLinkConf;
    /**扫码绑定文字说明和描述，如果不支持此功能该字段可以为空*/
    public ScanCodeConf scanCodeConf;
    /**详情页地址*/
    public String detailsUrl;
    /**
     * Kept as raw text like the other string fields; nothing in this class parses, trims or checks
     * it, so an empty string and null stay distinct.
     */
    public String proxAuth;
    /**手机信号阈值*/
    public String phoneRssiThreshold;
    /**设备信号阈值*/
    public String deviceRssiThreshold;

    /**判断是否支持子设备 0支持1不支持*/
    public int subDeviceCommunicationProtocolFlag;

    /** 卡片页图片 */
    public String cardPageImg ;

    /** 重新绑定标志，默认为1 */
    public int rebind = 1;

    /**
     * The only private field in the class, so code that reads fields directly cannot reach it; it
     * is reachable only through getAppTypeNameFl and setAppTypeNameFl, although toString still
     * prints it.
     */
    private String appTypeNameFl;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes ids
     * changes this object's state; null is returned when no list was ever set.
     */
    public List<String> getTypeIds() {
        return typeIds;
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * through this object; null is accepted.
     */
    public void setTypeIds(List<String> typeIds) {
        this.typeIds = typeIds;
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

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getBindSuccess() {
        return bindSuccess;
    }

    public void setBindSuccess(String bindSuccess) {
        this.bindSuccess = bindSuccess;
    }

    public String getBindSuccessImg() {
        return bindSuccessImg;
    }

    public void setBindSuccessImg(String bindSuccessImg) { this.bindSuccessImg = bindSuccessImg; }

    public String getBindFailed() {
        return bindFailed;
    }

    public void setBindFailed(String bindFailed) {
        this.bindFailed = bindFailed;
    }

    public String getBindFailedImg() {
        return bindFailedImg;
    }

    public void setBindFailedImg(String bindFailedImg) {
        this.bindFailedImg = bindFailedImg;
    }

    /**
     * Returns the stored array itself, so replacing an element in it alters this object; null when
     * no steps were set, and an empty array is kept distinct from null.
     */
    public OfficialBeans[] getOfficialBeans() {
        return officialBeans;
    }

    public void setOfficialBeans(OfficialBeans[] officialBeans) {
        this.officialBeans = officialBeans;
    }

    public String getCategoryGrouping() { return categoryGrouping; }

    public void setCategoryGrouping(String categoryGrouping) {
        this.categoryGrouping = categoryGrouping;
    }

    public String getApptypeName() { return apptypeName; }

    public void setApptypeName(String apptypeName) { this.apptypeName = apptypeName; }

    public String getFeature() { return feature; }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }

    /**
     * An int field that was never set reads 0, which the field's own doc pairs with not joining;
     * no other value is rejected.
     */
    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public String getChangeCofigModeDate() { return changeCofigModeDate; }

    public void setChangeCofigModeDate(String changeCofigModeDate) { this.changeCofigModeDate = changeCofigModeDate; }

    public String getDeviceRole() {
        return deviceRole;
    }

    public void setDeviceRole(String deviceRole) {
        this.deviceRole = deviceRole;
    }

    public String getApptypeCode() {
        return apptypeCode;
    }

    public void setApptypeCode(String apptypeCode) {
        this.apptypeCode = apptypeCode;
    }

    /**
     * Returns the text unchanged: null, empty, "0" and "1" are not normalized here, so a caller
     * comparing it must treat null and empty alike to match the field's documented meaning.
     */
    public String getWifiFreqBrand() {
        return wifiFreqBrand;
    }

    public void setWifiFreqBrand(String wifiFreqBrand) {
        this.wifiFreqBrand = wifiFreqBrand;
    }

    /**
     * Same aliasing as the other array getters: the returned array is the one held by this object,
     * or null if never set.
     */
    public FastLinkConf[] getFastLinkConf() {
        return fastLinkConf;
    }

    public void setFastLinkConf(FastLinkConf[] fastLinkConf) {
        this.fastLinkConf = fastLinkConf;
    }

    public String getProxAuth() {
        return proxAuth;
    }

    public void setProxAuth(String proxAuth) {
        this.proxAuth = proxAuth;
    }

    /**
     * Both thresholds are strings, so a caller must convert them before any numeric comparison; a
     * non-numeric or null value reaches the caller unchanged.
     */
    public String getPhoneRssiThreshold() {
        return phoneRssiThreshold;
    }

    public void setPhoneRssiThreshold(String phoneRssiThreshold) {
        this.phoneRssiThreshold = phoneRssiThreshold;
    }

    public String getDeviceRssiThreshold() {
        return deviceRssiThreshold;
    }

    public void setDeviceRssiThreshold(String deviceRssiThreshold) {
        this.deviceRssiThreshold = deviceRssiThreshold;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) { this.detailsUrl = detailsUrl; }

    /**
     * Returns null when nothing was set, which the field doc allows for products without scan-code
     * binding; no empty default object is created.
     */
    public ScanCodeConf getScanCodeConf() {
        return scanCodeConf;
    }

    public void setScanCodeConf(ScanCodeConf scanCodeConf) {
        this.scanCodeConf = scanCodeConf;
    }

    /**
     * Left unset, this reads 0, the value the field's doc gives for supporting sub-devices, so a
     * missing value is indistinguishable from an explicit 0.
     */
    public int getSubDeviceCommunicationProtocolFlag() {
        return subDeviceCommunicationProtocolFlag;
    }

    public void setSubDeviceCommunicationProtocolFlag(int subDeviceCommunicationProtocolFlag) {
        this.subDeviceCommunicationProtocolFlag = subDeviceCommunicationProtocolFlag;
    }

    public String getCardPageImg() { return cardPageImg; }

    public void setCardPageImg(String cardPageImg) {
        this.cardPageImg = cardPageImg;
    }

    /**
     * Unlike the other int fields, this starts at a non-zero value from its initializer, so an
     * instance never passed to setRebind still reports that default.
     */
    public int getRebind() {
        return rebind;
    }
    public void setRebind(int rebind) {
        this.rebind = rebind;
    }

    /**
     * Returns the held array without copying; elements are instances of the inner
     * WiredOfficialBeans type described below.
     */
    public WiredOfficialBeans[] getWiredOfficialBeans() {
        return wiredOfficialBeans;
    }

    public void setWiredOfficialBeans(WiredOfficialBeans[] wiredOfficialBeans) {
        this.wiredOfficialBeans = wiredOfficialBeans;
    }

    public String getAppTypeNameFl() {
        return appTypeNameFl;
    }

    public void setAppTypeNameFl(String appTypeNameFl) {
        this.appTypeNameFl = appTypeNameFl;
    }

    @Override
    public String toString() {
        // Array fields go through Arrays.toString, which prints each element's own toString, or
        // "null" for a null array, instead of an array identity hash; scanCodeConf and typeIds
        // rely on their own toString, and null objects print as "null".
        return "ProdDetailInfo{" +
                "brand='" + brand + '\'' +
                ", prodNo='" + prodNo + '\'' +
                ", model='" + model + '\'' +
                ", typeIds=" + typeIds +
                ", imageAddr1='" + imageAddr1 + '\'' +
                ", imageAddr2='" + imageAddr2 + '\'' +
                ", bindType='" + bindType + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", bindSuccess='" + bindSuccess + '\'' +
                ", bindSuccessImg='" + bindSuccessImg + '\'' +
                ", bindFailed='" + bindFailed + '\'' +
                ", bindFailedImg='" + bindFailedImg + '\'' +
                ", officialBeans=" + Arrays.toString(officialBeans) +
                ", wiredOfficialBeans=" + Arrays.toString(wiredOfficialBeans) +
                ", categoryGrouping='" + categoryGrouping + '\'' +
                ", apptypeName='" + apptypeName + '\'' +
                ", feature='" + feature + '\'' +
                ", category='" + category + '\'' +
                ", isJoin='" + isJoin + '\'' +
                ", changeCofigModeDate='" + changeCofigModeDate + '\'' +
                ", deviceRole='" + deviceRole + '\'' +
                ", apptypeCode='" + apptypeCode + '\'' +
                ", wifiFreqBrand='" + wifiFreqBrand + '\'' +
                ", fastLinkConf=" + Arrays.toString(fastLinkConf) +
                ", proxAuth='" + proxAuth + '\'' +
                ", phoneRssiThreshold='" + phoneRssiThreshold + '\'' +
                ", deviceRssiThreshold='" + deviceRssiThreshold + '\'' +
                ", detailsUrl='" + detailsUrl + '\'' +
                ", scanCodeConf=" + scanCodeConf +
                ", subDeviceCommunicationProtocolFlag=" + subDeviceCommunicationProtocolFlag +
                ", cardPageImg='" + cardPageImg + '\'' +
                ", rebind='" + rebind + '\'' +
                ", appTypeNameFl='" + appTypeNameFl + '\'' +
                '}';
    }

    /**
     * A static nested type, so it can be created without a ProdDetailInfo instance; each element
     * of officialBeans holds one guide step's text and image.
     */
    public static class OfficialBeans {
        /** 步骤名称 */
        public String step;
        /** 步骤图片地址 */
        public String stepImg;
        /**
         * Defaults to false when not set; nothing in this class reads it to change how step is
         * handled.
         */
        public boolean rtf;

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getStepImg() {
            return stepImg;
        }

        public void setStepImg(String stepImg) {
            this.stepImg = stepImg;
        }

        public boolean getRtf() {
            return rtf;
        }

        public void setRtf(boolean rtf) {
            this.rtf = rtf;
        }

        @Override
        public String toString() {
            return "OfficialBeans{" +
                    "step='" + step + '\'' +
                    ", stepImg='" + stepImg + '\'' +
                    ", rtf=" + rtf +
                    '}';
        }
    }

    /**
     * Declared without static, so every instance is tied to an enclosing ProdDetailInfo and must
     * be created through one, for example outer.new WiredOfficialBeans(); its fields match
     * OfficialBeans, but the two types are not interchangeable.
     */
    public class WiredOfficialBeans {

        /** 步骤名称 */
        public String step;
        /** 步骤图片地址 */
        public String stepImg;
        public boolean rtf;

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getStepImg() {
            return stepImg;
        }

        public void setStepImg(String stepImg) {
            this.stepImg = stepImg;
        }

        public boolean getRtf() {
            return rtf;
        }

        public void setRtf(boolean rtf) {
            this.rtf = rtf;
        }

        @Override
        public String toString() {
            return "WiredOfficialBeans{" +
                    "step='" + step + '\'' +
                    ", stepImg='" + stepImg + '\'' +
                    ", rtf=" + rtf +
                    '}';
        }
    }

    /**
     * A static holder for one fast-connection entry: a description, an image and a default
     * description, each stored as given.
     */
    public static class FastLinkConf {
        /**快速连接文字说明*/
        public String proxAuthDesc;
        /**快速连接图片*/
        public String proxAuthImg;
        /**默认描述*/
        public String defaultDesc;

        public String getProxAuthDesc() {
            return proxAuthDesc;
        }

        public void setProxAuthDesc(String proxAuthDesc) {
            this.proxAuthDesc = proxAuthDesc;
        }

        public String getProxAuthImg() {
            return proxAuthImg;
        }

        public void setProxAuthImg(String proxAuthImg) {
            this.proxAuthImg = proxAuthImg;
        }

        public String getDefaultDesc() {
            return defaultDesc;
        }

        public void setDefaultDesc(String defaultDesc) {
            this.defaultDesc = defaultDesc;
        }

        @Override
        public String toString() {
            return "FastLinkConf{" +
                    "proxAuthDesc='" + proxAuthDesc + '\'' +
                    ", proxAuthImg='" + proxAuthImg + '\'' +
                    ", defaultDesc='" + defaultDesc + '\'' +
                    '}';
        }
    }

    /**
     * A static holder for scan-code binding text and image, used as a single object here rather
     * than an array.
     */
    public static class ScanCodeConf {
        /**扫码绑定文字说明和描述*/
        public String scanCodeDesc;
        /**扫码绑定图片*/
        public String scanCodeImg;

        public String getScanCodeImg() {
            return scanCodeImg;
        }

        public void setScanCodeImg(String scanCodeImg) {
            this.scanCodeImg = scanCodeImg;
        }

        public String getScanCodeDesc() {
            return scanCodeDesc;
        }

        public void setScanCodeDesc(String scanCodeDesc) {
            this.scanCodeDesc = scanCodeDesc;
        }

        @Override
        public String toString() {
            // Prints scanCodeImg before scanCodeDesc, the reverse of the field declaration order,
            // so output readers should match on names rather than position.
            return "ScanCodeConf{" +
                    "scanCodeImg='" + scanCodeImg + '\'' +
                    ", scanCodeDesc='" + scanCodeDesc + '\'' +
            '}';
        }
    }
}
