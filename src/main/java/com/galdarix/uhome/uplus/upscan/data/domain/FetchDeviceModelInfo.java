/*
 * Holds the model info payload returned by the lookup: string attributes for the model, its images
 * and binding texts, one boolean flag, and three nested structures. The outer class declares no
 * getters or setters. Its nested classes each wrap a few strings with accessors and a toString,
 * which the outer toString reaches through its list and object fields.
 */
package com.galdarix.uhome.uplus.upscan.data.domain;

import java.util.ArrayList;

public class FetchDeviceModelInfo {

    private String brand;

    private String prodNo;

    private String model;

    private String typeId;

    private String imageAddr1;

    private String imageAddr2;

    private String bindType;

    private String wifiName;

    private String bindSuccess;

    private String bindSuccessImg;

    private String bindFailed;

    private String bindFailedImg;

    /**
     * Ordered list of step text and image pairs; not initialized here, so it stays null until
     * assigned.
     */
    private ArrayList<CopyWriters> copyWriters;

    private String appTypeName;

    private String appTypeNameFl;

    private String feature;

    private String category;

    /**
     * The only primitive field, so it defaults to false rather than null when never set.
     */
    private boolean supportFlag;

    private String deviceRole;

    /**
     * Single nested object, unlike the two list fields.
     */
    private ScanCodeConf scanCodeConf;

    private String appTypeCode;

    private String proxAuth;

    /**
     * List of FastLinkConfig entries, each holding two descriptions and an image.
     */
    private ArrayList<FastLinkConfig> fastLinkConf;

    /**
     * Kept as a string, as is the device threshold below, so any numeric use has to parse it.
     */
    private String phoneRssiThreshold;

    private String deviceRssiThreshold;

    @Override
    public String toString() {
        // Concatenates every field; nested objects print through their own toString, and the lists
        // use ArrayList's bracketed, comma-separated form.
        return "FetchDeviceModelInfo{" +
                "brand='" + brand + '\'' +
                ", prodNo='" + prodNo + '\'' +
                ", model='" + model + '\'' +
                ", typeId='" + typeId + '\'' +
                ", imageAddr1='" + imageAddr1 + '\'' +
                ", imageAddr2='" + imageAddr2 + '\'' +
                ", bindType='" + bindType + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", bindSuccess='" + bindSuccess + '\'' +
                ", bindSuccessImg='" + bindSuccessImg + '\'' +
                ", bindFailed='" + bindFailed + '\'' +
                ", bindFailedImg='" + bindFailedImg + '\'' +
                ", copyWriters=" + copyWriters +
                ", appTypeName='" + appTypeName + '\'' +
                ", appTypeNameFl='" + appTypeNameFl + '\'' +
                ", feature='" + feature + '\'' +
                ", category='" + category + '\'' +
                ", supportFlag=" + supportFlag +
                ", deviceRole='" + deviceRole + '\'' +
                ", scanCodeConf=" + scanCodeConf +
                ", appTypeCode='" + appTypeCode + '\'' +
                ", fastLinkConf=" + fastLinkConf +
                ", proxAuth='" + proxAuth + '\'' +
                ", phoneRssiThreshold='" + phoneRssiThreshold + '\'' +
                ", deviceRssiThreshold='" + deviceRssiThreshold + '\'' +
                '}';
    }

    /**
     * A non-static inner class, so every instance is bound to an enclosing FetchDeviceModelInfo
     * and cannot be created without one.
     */
    public class FastLinkConfig {
        @Override
        public String toString() {
            return "FastLinkConfig{" +
                    "proxAuthDesc='" + proxAuthDesc + '\'' +
                    ", proxAuthImg='" + proxAuthImg + '\'' +
                    ", defaultDesc='" + defaultDesc + '\'' +
                    '}';
        }

        private String proxAuthDesc;
        private String proxAuthImg;
        private String defaultDesc;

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
    }

    /**
     * Pairs the scan code image with its description; it is bound to an outer instance in the same
     * way.
     */
    public class ScanCodeConf {
        @Override
        public String toString() {
            return "ScanCodeConf{" +
                    "scanCodeImg='" + scanCodeImg + '\'' +
                    ", scanCodeDesc='" + scanCodeDesc + '\'' +
                    '}';
        }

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

        private String scanCodeImg;
        private String scanCodeDesc;
    }

    /**
     * Element type of copyWriters, pairing a step text with its image.
     */
    public class CopyWriters {
        @Override
        public String toString() {
            return "CopyWriters{" +
                    "step='" + step + '\'' +
                    ", stepImg='" + stepImg + '\'' +
                    '}';
        }

        private String step;
        private String stepImg;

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
    }
}
