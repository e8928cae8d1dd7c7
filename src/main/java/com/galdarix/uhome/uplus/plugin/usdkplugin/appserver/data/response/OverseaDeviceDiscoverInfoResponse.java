/*
 * Holds the result of a device discovery lookup as a tree of mutable beans. The outer response
 * adds one data object to the return code and info it inherits. That data object carries a list of
 * app-type entries and one product detail record. The detail record in turn carries a step array,
 * one scan-code block and a fast-link array. Every type keeps its values in package-private fields
 * with plain getters and setters, and there is no validation, no copying and no required call
 * order. Each type builds value-based equals, hashCode and toString with java.util.Objects and
 * java.util.Arrays, and all of them accept null in any field.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Adds a single data payload to the inherited retCode and retInfo; the nested types below are
 * inner (non-static) classes, so each of their instances is bound to an enclosing instance of this
 * class and can only be created through one, for example outer.new ScanCodeConf().
 */
public class OverseaDeviceDiscoverInfoResponse extends CommonResponse {
    /**
     * Stays null until setData is called; every method here handles that null without throwing.
     */
    OverseaDeviceDiscoverResponseData data;

    public OverseaDeviceDiscoverResponseData getData() {
        return data;
    }

    /**
     * Keeps the caller's object as is, so later changes to it show up in this response, including
     * in its hashCode.
     */
    public void setData(OverseaDeviceDiscoverResponseData data) {
        this.data = data;
    }

    /**
     * Equality depends only on data; retCode and retInfo are not compared, so two responses with
     * the same payload and different return codes are equal. The getClass test means an instance
     * of a subclass never equals an instance of this class, even with the same data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OverseaDeviceDiscoverInfoResponse response = (OverseaDeviceDiscoverInfoResponse) o;
        return Objects.equals(data, response.data);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal responses always hash alike;
        // a null payload hashes to 0.
        return Objects.hashCode(data);
    }

    @Override
    public String toString() {
        // Unlike equals, the text includes the inherited retCode and retInfo, and the payload is
        // rendered through its own toString. A null payload prints as data=null, while a null
        // retInfo prints as retInfo='null'.
        return "OverseaDeviceDiscoverInfoResponse{" + "data=" + data + ", retCode='" + retCode + '\'' + ", retInfo='"
                + retInfo + '\'' + '}';
    }

    /**
     * Payload object; the equals and hashCode below compare field values only and ignore which
     * enclosing response it was created through.
     */
    public class OverseaDeviceDiscoverResponseData {

        String prodNo;
        String bigTypeCode;
        String midTypeCode;
        String wifiName;

        /**
         * Stored by reference; its order matters, because equals and hashCode go through
         * List.equals and List.hashCode, which compare and hash elements position by position.
         */
        List<AppTypeList> apptypeList;
        /**
         * Single nested record; null when absent, which equals, hashCode and toString all accept.
         */
        OverseaProdDetailInfo prodDetailInfo;

        public String getProdNo() {
            return prodNo;
        }

        public void setProdNo(String prodNo) {
            this.prodNo = prodNo;
        }

        public String getBigTypeCode() {
            return bigTypeCode;
        }

        public void setBigTypeCode(String bigTypeCode) {
            this.bigTypeCode = bigTypeCode;
        }

        public String getMidTypeCode() {
            return midTypeCode;
        }

        public void setMidTypeCode(String midTypeCode) {
            this.midTypeCode = midTypeCode;
        }

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public List<AppTypeList> getApptypeList() {
            return apptypeList;
        }

        public void setApptypeList(List<AppTypeList> apptypeList) {
            this.apptypeList = apptypeList;
        }

        public OverseaProdDetailInfo getProdDetailInfo() {
            return prodDetailInfo;
        }

        public void setProdDetailInfo(OverseaProdDetailInfo prodDetailInfo) {
            this.prodDetailInfo = prodDetailInfo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            OverseaDeviceDiscoverResponseData data = (OverseaDeviceDiscoverResponseData) o;
            // Compares all six fields with Objects.equals, so null matches null. The list
            // comparison is element by element in order and uses AppTypeList.equals, so the same
            // entries in a different order make two payloads unequal.
            return Objects.equals(prodNo, data.prodNo) && Objects.equals(bigTypeCode, data.bigTypeCode) &&
                    Objects.equals(midTypeCode, data.midTypeCode) && Objects.equals(wifiName, data.wifiName) &&
                    Objects.equals(apptypeList, data.apptypeList) &&
                    Objects.equals(prodDetailInfo, data.prodDetailInfo);
        }

        @Override
        public int hashCode() {
            // Objects.hash starts at 1 and folds each field in as 31 times the running value plus
            // the field's hash, with null counted as 0. So a payload with every field null hashes
            // to 31 to the sixth power, 887503681.
            return Objects.hash(prodNo, bigTypeCode, midTypeCode, wifiName, apptypeList, prodDetailInfo);
        }

        @Override
        public String toString() {
            // Nested values render through their own toString, and string fields are wrapped in
            // single quotes. A null string therefore prints as 'null', which looks the same as the
            // text null.
            return "OverseaDeviceDiscoverResponseData{" + "prodNo='" + prodNo + '\'' + ", bigTypeCode='" + bigTypeCode
                    + '\'' + ", midTypeCode='" + midTypeCode + '\'' + ", wifiName='" + wifiName + '\'' + ", apptypeList=" + apptypeList
                    + ", prodDetailInfo=" + prodDetailInfo + '}';
        }
    }

    /**
     * Each instance is one element of the payload's apptypeList, not a list itself; all four
     * fields are plain strings.
     */
    public class AppTypeList {
        String appTypeName;
        String appTypeNameFl;
        String appTypeIcon;
        String appTypeCode;

        public String getAppTypeName() {
            return appTypeName;
        }

        public void setAppTypeName(String appTypeName) {
            this.appTypeName = appTypeName;
        }

        public String getAppTypeNameFl() {
            return appTypeNameFl;
        }

        public void setAppTypeNameFl(String appTypeNameFl) {
            this.appTypeNameFl = appTypeNameFl;
        }

        public String getAppTypeIcon() {
            return appTypeIcon;
        }

        public void setAppTypeIcon(String appTypeIcon) {
            this.appTypeIcon = appTypeIcon;
        }

        public String getAppTypeCode() {
            return appTypeCode;
        }

        public void setAppTypeCode(String appTypeCode) {
            this.appTypeCode = appTypeCode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AppTypeList list = (AppTypeList) o;
            // Every field must match under Objects.equals, and a null field only matches another
            // null.
            return Objects.equals(appTypeName, list.appTypeName) && Objects.equals(appTypeNameFl, list.appTypeNameFl) &&
                    Objects.equals(appTypeIcon, list.appTypeIcon) && Objects.equals(appTypeCode, list.appTypeCode);
        }

        @Override
        public int hashCode() {
            // With all four fields null the result is 31 to the fourth power, 923521, because each
            // null contributes 0.
            return Objects.hash(appTypeName, appTypeNameFl, appTypeIcon, appTypeCode);
        }

        @Override
        public String toString() {
            return "AppTypeList{" + "appTypeName='" + appTypeName + '\'' + ", appTypeNameFl='" + appTypeNameFl
                    + '\'' + ", appTypeIcon='" + appTypeIcon + '\'' + ", appTypeCode='" + appTypeCode + '\'' + '}';
        }
    }

    /**
     * Detail record with many independent string fields, one Boolean, one nested block and two
     * arrays. The getters and setters hand out and store the same objects the caller holds, so
     * nothing is copied.
     */
    public class OverseaProdDetailInfo {
        String brand;
        String prodNo;
        String model;
        String typeId;

        String imageAddr1;
        String imageAddr2;
        String bindType;
        String wifiName;
        String bindSuccess;
        String bindSuccessImg;
        String bindFailed;
        String bindFailedImg;

        String appTypeName;
        String appTypeNameFl;
        String appTypeCode;
        String feature;
        String category;
        /**
         * A wrapper type, so besides true and false it can be null; callers that unbox it must
         * handle null first.
         */
        Boolean supportFlag;

        String deviceRole;
        String proxAuth;
        String phoneRssiThreshold;
        String deviceRssiThreshold;

        /**
         * Kept as a raw array; equals, hashCode and toString below treat it by content through
         * Objects.deepEquals, Arrays.hashCode and Arrays.toString.
         */
        CopyWriters[] copyWriters;

        ScanCodeConf scanCodeConf;
        /**
         * Same content-based handling as copyWriters; null and an empty array are distinct states
         * that compare unequal and hash differently.
         */
        FastLinkConf[] fastLinkConf;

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

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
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

        public void setBindSuccessImg(String bindSuccessImg) {
            this.bindSuccessImg = bindSuccessImg;
        }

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

        public String getAppTypeName() {
            return appTypeName;
        }

        public void setAppTypeName(String appTypeName) {
            this.appTypeName = appTypeName;
        }

        public String getFeature() {
            return feature;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public Boolean getSupportFlag() {
            return supportFlag;
        }

        public void setSupportFlag(Boolean supportFlag) {
            this.supportFlag = supportFlag;
        }

        public String getDeviceRole() {
            return deviceRole;
        }

        public void setDeviceRole(String deviceRole) {
            this.deviceRole = deviceRole;
        }

        public String getProxAuth() {
            return proxAuth;
        }

        public void setProxAuth(String proxAuth) {
            this.proxAuth = proxAuth;
        }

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

        /**
         * Returns the stored array itself, so writing into it changes this record, including its
         * hashCode.
         */
        public CopyWriters[] getCopyWriters() {
            return copyWriters;
        }

        /**
         * Keeps the caller's array reference; later edits to that array by the caller are visible
         * here.
         */
        public void setCopyWriters(CopyWriters[] copyWriters) {
            this.copyWriters = copyWriters;
        }

        public ScanCodeConf getScanCodeConf() {
            return scanCodeConf;
        }

        public void setScanCodeConf(ScanCodeConf scanCodeConf) {
            this.scanCodeConf = scanCodeConf;
        }

        /**
         * Returns the stored array itself, like getCopyWriters, so element changes by a caller
         * also change this record's hash.
         */
        public FastLinkConf[] getFastLinkConf() {
            return fastLinkConf;
        }

        public void setFastLinkConf(FastLinkConf[] fastLinkConf) {
            this.fastLinkConf = fastLinkConf;
        }

        public String getAppTypeNameFl() {
            return appTypeNameFl;
        }

        public void setAppTypeNameFl(String appTypeNameFl) {
            this.appTypeNameFl = appTypeNameFl;
        }

        public String getAppTypeCode() {
            return appTypeCode;
        }

        public void setAppTypeCode(String appTypeCode) {
            this.appTypeCode = appTypeCode;
        }

        /**
         * Every field takes part. For the two arrays, Objects.deepEquals compares length and then
         * each element in order through CopyWriters.equals or FastLinkConf.equals, instead of
         * checking array identity. For the non-array values passed to it, such as scanCodeConf and
         * the two app-type strings, it behaves like Objects.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            OverseaProdDetailInfo info = (OverseaProdDetailInfo) o;
            return supportFlag == info.supportFlag &&
                    Objects.equals(brand, info.brand) && Objects.equals(prodNo, info.prodNo) &&
                    Objects.equals(model, info.model) && Objects.equals(typeId, info.typeId) &&
                    Objects.equals(imageAddr1, info.imageAddr1) && Objects.equals(imageAddr2, info.imageAddr2) &&
                    Objects.equals(bindType, info.bindType) && Objects.equals(wifiName, info.wifiName) &&
                    Objects.equals(bindSuccess, info.bindSuccess) && Objects.equals(bindSuccessImg, info.bindSuccessImg) &&
                    Objects.equals(bindFailed, info.bindFailed) && Objects.equals(bindFailedImg, info.bindFailedImg) &&
                    Objects.equals(appTypeName, info.appTypeName) && Objects.equals(feature, info.feature) &&
                    Objects.equals(category, info.category) && Objects.equals(deviceRole, info.deviceRole) &&
                    Objects.equals(proxAuth, info.proxAuth) && Objects.equals(phoneRssiThreshold, info.phoneRssiThreshold) &&
                    Objects.equals(deviceRssiThreshold, info.deviceRssiThreshold) && Objects.deepEquals(copyWriters, info.copyWriters) &&
                    Objects.deepEquals(scanCodeConf, info.scanCodeConf) && Objects.deepEquals(appTypeNameFl, info.appTypeNameFl) &&
                    Objects.deepEquals(appTypeCode, info.appTypeCode) &&
                    Objects.deepEquals(this.fastLinkConf, info.fastLinkConf);
        }

        @Override
        public int hashCode() {
            // The arrays are reduced with Arrays.hashCode before entering Objects.hash, so arrays
            // that deepEquals accepts as equal also hash alike. A null array gives 0 and an empty
            // one gives 1, matching deepEquals, which also treats those two as unequal. The field
            // order differs from equals, which changes the value but not the consistency.
            return Objects.hash(brand, prodNo, model, typeId, imageAddr1, imageAddr2, bindType, wifiName, bindSuccess,
                    bindSuccessImg, bindFailed, bindFailedImg, appTypeName, feature, category, supportFlag, deviceRole,
                    proxAuth, phoneRssiThreshold, deviceRssiThreshold, Arrays.hashCode(copyWriters), scanCodeConf,
                    Arrays.hashCode(fastLinkConf), appTypeNameFl, appTypeCode);
        }

        @Override
        public String toString() {
            // Arrays.toString renders each element through its own toString inside brackets, for
            // example [copyWriters{step='a', stepImg='null'}] for a one-element step array. A null
            // array prints as null.
            return "OverseaProdDetailInfo{" + "brand='" + brand + '\'' + ", prodNo='" + prodNo + '\'' + ", model='"
                    + model + '\'' + ", typeId='" + typeId + '\'' + ", imageAddr1='" + imageAddr1 + '\'' + ", imageAddr2='"
                    + imageAddr2 + '\'' + ", bindType='" + bindType + '\'' + ", wifiName='" + wifiName + '\''
                    + ", bindSuccess='" + bindSuccess + '\'' + ", bindSuccessImg='" + bindSuccessImg + '\''
                    + ", bindFailed='" + bindFailed + '\'' + ", bindFailedImg='" + bindFailedImg + '\'' + ", appTypeName='"
                    + appTypeName + '\'' + ", appTypeNameFl='" + appTypeNameFl + '\'' + ", appTypeCode='" + appTypeCode + '\''
                    + ", feature='" + feature + '\'' + ", category='" + category + '\'' + ", supportFlag=" + supportFlag
                    + ", deviceRole='" + deviceRole + '\'' + ", proxAuth='" + proxAuth + '\'' + ", phoneRssiThreshold='"
                    + phoneRssiThreshold + '\'' + ", deviceRssiThreshold='" + deviceRssiThreshold + '\'' + ", copyWriters="
                    + Arrays.toString(copyWriters) + ", scanCodeConf=" + scanCodeConf + ", fastLinkConf=" + Arrays.toString(fastLinkConf)
                    + '}';
        }
    }

    /**
     * Single nested block of the detail record made of two strings. Equality and hashing use both
     * of them.
     */
    public class ScanCodeConf {
        String scanCodeImg;
        String scanCodeDesc;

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
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ScanCodeConf conf = (ScanCodeConf) o;
            // Both fields must match under Objects.equals; null matches only null.
            return Objects.equals(scanCodeImg, conf.scanCodeImg) && Objects.equals(scanCodeDesc, conf.scanCodeDesc);
        }

        @Override
        public int hashCode() {
            // Worked example: with scanCodeImg "a", whose hash is 97, and scanCodeDesc null, the
            // result is 31 times (31 plus 97) plus 0, which is 3968. With both fields null it is
            // 961.
            return Objects.hash(scanCodeImg, scanCodeDesc);
        }

        @Override
        public String toString() {
            // A null field prints as 'null' inside quotes, the same as the literal text null.
            return "ScanCodeConf{" + "scanCodeImg='" + scanCodeImg + '\'' + ", scanCodeDesc='" + scanCodeDesc + '\'' + '}';
        }
    }

    /**
     * One element of the detail record's fastLinkConf array, compared by content when the detail
     * record runs deepEquals.
     */
    public class FastLinkConf {
        String proxAuthDesc;
        String proxAuthImg;
        String defaultDesc;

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
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            FastLinkConf conf = (FastLinkConf) o;
            // All three strings must match under Objects.equals.
            return Objects.equals(proxAuthDesc, conf.proxAuthDesc) && Objects.equals(proxAuthImg, conf.proxAuthImg) &&
                    Objects.equals(defaultDesc, conf.defaultDesc);
        }

        @Override
        public int hashCode() {
            // With all three fields null this yields 31 cubed, 29791.
            return Objects.hash(proxAuthDesc, proxAuthImg, defaultDesc);
        }

        @Override
        public String toString() {
            return "FastLinkConf{" + "proxAuthDesc='" + proxAuthDesc + '\'' + ", proxAuthImg='" + proxAuthImg + '\''
                    + ", defaultDesc='" + defaultDesc + '\'' + '}';
        }
    }

    /**
     * One element of the copyWriters array, pairing a step string with its image string.
     */
    public class CopyWriters {
        String step;
        String stepImg;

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

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CopyWriters writers = (CopyWriters) o;
            // Both strings must match; array comparison in the detail record relies on this per
            // element.
            return Objects.equals(step, writers.step) && Objects.equals(stepImg, writers.stepImg);
        }

        @Override
        public int hashCode() {
            // With both fields null the result is 31 squared, 961, the same value as an all-null
            // ScanCodeConf.
            return Objects.hash(step, stepImg);
        }

        @Override
        public String toString() {
            // The printed label is copyWriters{, not the class name, and this is the text that
            // appears for each element inside the detail record's array output.
            return "copyWriters{" + "step='" + step + '\'' + ", stepImg='" + stepImg + '\'' + '}';
        }
    }
}
