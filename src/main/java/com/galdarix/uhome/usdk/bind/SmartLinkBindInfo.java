/*
 * Holds the router SSID, BSSID and password, a device id, a security flag, an id list and the
 * product and app type codes. AutoBindImpl reads the codes for SoftAP matching and the router
 * fields for the SoftAP bind. Instances come only from Builder.build, and rebuild returns a
 * Builder preloaded with every field so that a changed copy can be built.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.util.NetUtil;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.ArrayList;

/**
 * SmartConfig配置设备配置信息
 */
public class SmartLinkBindInfo extends BaseBindInfo<SmartLinkBindInfo.Builder> {



    /**
     * Router network name; set only through Builder.routerInfo.
     */
    private String ssid;
    /**
     * Router BSSID. Unless a rebuild carries one over, this is the phone's BSSID as read when the
     * Builder was created, since routerInfo does not set it.
     */
    private String bssid;
    private String password;
    //设备ID
    private String deviceId;//default null
    private boolean isSecurity;

    private ArrayList<String> uplusIdList;

    //设备绑定所需要传入的字段
    private String productCode;
    /**
     * Stays null, like productCode, unless its builder method is called; in that case AutoBindImpl
     * refuses the SoftAP switch.
     */
    private String appTypeCode;

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public String getBssid() {
        return bssid;
    }

    /**
     * 得到设备ID
     *
     * @return 设备ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getPassword() {
        return password;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSsid() {
        return ssid;
    }

    public ArrayList<String> getUplusIdList() {
        return uplusIdList;
    }

    public boolean isSecurity() {
        return isSecurity;
    }

    /**
     * Private, so Builder.build is the only way to create an instance; each field is copied from
     * the builder.
     */
    private SmartLinkBindInfo(Builder builder) {
        super(builder);
        ssid = builder.ssid;
        password = builder.password;
        deviceId = builder.deviceId;
        bssid = builder.bssid;
        uplusIdList = builder.uplusIdList;
        isSecurity = builder.isSecurity;

        productCode = builder.productCode;
        appTypeCode = builder.appTypeCode;

    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }


    /**
     * SmartLinkBindInfo Builder类
     */
    public static final class Builder extends BaseBindInfo.BaseBindInfoBuilder<Builder, SmartLinkBindInfo> {

        private String ssid;
        private String bssid;
        private String password;
        //设备ID
        private String deviceId;
        private boolean isSecurity;

        private ArrayList<String> uplusIdList;

        //设备绑定所需要传入的字段
        private String productCode;
        private String appTypeCode;


        /*
         * 默认的配置信息
         *
         */
        public Builder() {
            super();
            ssid = null;
            // The BSSID default is read from the SDK context when the Builder is constructed, so a
            // Builder made before the phone joins the router records the network it was on at that
            // moment.
            bssid = NetUtil.getBSSID(SDKRuntime.getInstance().getContext());
            password = null;
            uplusIdList = null;
            deviceId = null;
            isSecurity = false;
        }

        /**
         * 绑定产品
         *
         * @param appTypeCode 产品信息
         */
        public Builder appTypeCode(String appTypeCode) {
            this.appTypeCode = appTypeCode;
            return this;
        }

        /**
         * 设置设备ID
         *
         * @param deviceId 设备ID
         */
        public Builder deviceId(String deviceId) {
            // Upper-cases the id, so "ab12" is stored as "AB12"; null stays null.
            this.deviceId = (deviceId == null) ? null : deviceId.toUpperCase();
            return this;
        }


        /**
         * 绑定产品
         *
         * @param productCode 产品信息
         */
        public Builder productCode(String productCode) {
            this.productCode = productCode;
            return this;
        }

        /**
         * 设置路由器信息
         *
         * @param ssid     路由器SSID
         * @param password 密码
         */
        public Builder routerInfo(String ssid, String password) {
            // Leaves the BSSID untouched, so it keeps the value found by the constructor.
            this.ssid = ssid;
            this.password = password;
            return this;
        }

        public Builder security(boolean isSecurity) {
            this.isSecurity = isSecurity;
            return this;
        }

        public Builder uplusIds(ArrayList<String> uplusIdList) {
            this.uplusIdList = uplusIdList;
            return this;
        }


        /**
         * 生成BindInfo
         *
         * @return SmartLinkBindInfo.
         */
        @Override
        public SmartLinkBindInfo build() {
            return new SmartLinkBindInfo(this);
        }

        // 以下Builder用于rebuild时使用
        public Builder(SmartLinkBindInfo bindInfo) {
            super(bindInfo);
            ssid = bindInfo.ssid;
            // An empty or null stored BSSID is refilled from the current network; a non-empty one
            // is kept as is.
            bssid = TextUtils.isEmpty(bindInfo.bssid) ? NetUtil.getBSSID(SDKRuntime.getInstance().getContext()) :  bindInfo.bssid;
            deviceId = bindInfo.deviceId;
            password = bindInfo.password;
            uplusIdList = bindInfo.uplusIdList;
            isSecurity = bindInfo.isSecurity;
            productCode = bindInfo.productCode;
            appTypeCode = bindInfo.appTypeCode;
        }

    }

}
