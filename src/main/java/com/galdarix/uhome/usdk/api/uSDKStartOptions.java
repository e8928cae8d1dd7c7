package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.IDCAreaCustomData;

import java.util.concurrent.Executor;

/**
 * Immutable snapshot of the start settings. Every field is final and is copied from the builder
 * once, so changing the builder after build() does not alter options that were already built.
 */
public class uSDKStartOptions {

    public final String appId, appKey;
    public final int features, area, businessType;
    public final Executor toAppExecutor;
    public final boolean bleSearchControllableDevice;
    public final boolean autoUpdateRouterInfo;
    public final boolean appVirtualGroupDevice;
    public final IDCAreaCustomData areaCustomData;
    public final boolean useDevListLocalCache;

    /**
     * Copies each builder field through its static accessor. The executor and area data are shared
     * by reference, not duplicated.
     */
    public uSDKStartOptions(Builder builder){
        area = Builder.getArea2(builder);
        features = Builder.getFeatures2(builder);
        appId = Builder.getAppID2(builder);
        appKey = Builder.getAppKey2(builder);
        bleSearchControllableDevice = Builder.isBleSearchControllableDevice2(builder);
        businessType = Builder.getBusinessType2(builder);
        appVirtualGroupDevice = Builder.isGetAPPVirtualGroupDevice2(builder);
        useDevListLocalCache = Builder.isUseDevListLocalCache2(builder);
        areaCustomData = Builder.getAreaCustomData2(builder);
        toAppExecutor = Builder.getToAppExecutor2(builder);
        autoUpdateRouterInfo = Builder.isAutoUpdateRouterInfo2(builder);
    }

    /**
     * Defaults when a setter is not called: features, area and businessType are 0, and the three
     * boolean switches other than useDevListLocalCache start true. appId, appKey, toAppExecutor
     * and areaCustomData stay null.
     */
    public static class Builder{

        public int features = 0;
        public String appId, appKey;
        public int area = 0;
        public boolean bleSearchControllableDevice = true;
        public int businessType;
        public boolean appVirtualGroupDevice = true;
        public boolean useDevListLocalCache;
        public Executor toAppExecutor;
        public boolean autoUpdateRouterInfo = true;
        public IDCAreaCustomData areaCustomData;

        /**
         * The static accessors below only read the builder's fields. The enclosing constructor
         * uses them to read a builder.
         */
        public static int getArea2(Builder builder) {
            return builder.area;
        }

        public static int getFeatures2(Builder builder) {
            return builder.features;
        }

        public static boolean isAutoUpdateRouterInfo2(Builder builder) {
            return builder.autoUpdateRouterInfo;
        }

        public static String getAppID2(Builder builder) {
            return builder.appId;
        }

        public static String getAppKey2(Builder builder) {
            return builder.appKey;
        }

        public static boolean isBleSearchControllableDevice2(Builder builder) {
            return builder.bleSearchControllableDevice;
        }

        public static int getBusinessType2(Builder builder) {
            return builder.businessType;
        }

        public static boolean isGetAPPVirtualGroupDevice2(Builder builder) {
            return builder.appVirtualGroupDevice;
        }

        public static boolean isUseDevListLocalCache2(Builder builder) {
            return builder.useDevListLocalCache;
        }

        public static IDCAreaCustomData getAreaCustomData2(Builder builder) {
            return builder.areaCustomData;
        }

        public static Executor getToAppExecutor2(Builder builder) {
            return builder.toAppExecutor;
        }

        /**
         * Indicates whether BLE search should look for controllable devices.
         * <p><b>True by default</b>
         *
         * @param isControllableDevice true if set, otherwise not.
         * @return the builder.
         */
        public Builder isBleSearchControllableDevice(boolean isControllableDevice){
            bleSearchControllableDevice = isControllableDevice;
            return this;
        }

        /**
         * Indicates whether the SDK will automatically update the router info.
         * <p><b>True by default</b>
         *
         * @param enable true if set, otherwise not.
         * @return the builder.
         */
        public Builder isEnableAutoUpdateRouterInfo(boolean enable) {
            autoUpdateRouterInfo = enable;
            return this;
        }

        /**
         * Indicates whether the SDK will get the virtual group devices of the App.
         * <p><b>True by default</b>
         *
         * @param get true if set, otherwise not.
         * @return the builder.
         */
        public Builder isGetAPPVirtualGroupDevice(boolean get) {
            appVirtualGroupDevice = get;
            return this;
        }
        /**
         * Sets the custom data of the IDC area.
         *
         * @param areaCustomData the custom area data
         * @return the builder.
         */
        public Builder idcAreaCustomData(IDCAreaCustomData areaCustomData) {
            this.areaCustomData = areaCustomData;
            return this;
        }

        /**
         * 适用于本地设备列表本地缓存的场景
         *
         * @param use true if set, otherwise not.
         * @return the builder.
         */
        public Builder useDevListLocalCache(boolean use) {
            this.useDevListLocalCache = use;
            return this;
        }

        /**
         * set the appID to the specified code
         *
         * @param appID the id to identify the App.
         * @return the builder.
         */
        public Builder setAppID(String appID) {
            appId = appID;
            return this;
        }

        /**
         * set the appKey to the specified code
         *
         * @param appKey the key of the App.
         * @return the builder.
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * set the area of the app should be in, 0 by default.
         *
         * @param area the area to be in.
         * @return the builder.
         */
        public Builder setArea(int area) {
            this.area = area;
            return this;
        }

        /**
         * set the business type of the sdk, indicates which business will be used in uSDK.
         *
         * @param businessType the business type
         * @return the builder.
         */
        public Builder setBusinessType(int businessType) {
            this.businessType = businessType;
            return this;
        }

        /**
         * Sets the features specified by {@code features}.
         *
         * @param features the features in uSDK
         * @return the builder.
         */
        public Builder setFeatures(int features) {
            this.features = features;
            return this;
        }

        /**
         * set the executor to be called in application layer for specified callback
         *
         * @param toAppExecutor the executor for callbacks to the App
         * @return the builder.
         */
        public Builder setToAppExecutor(Executor toAppExecutor) {
            this.toAppExecutor = toAppExecutor;
            return this;
        }

        /**
         * No field is checked here, so a null appId or appKey is carried into the options
         * unchanged.
         */
        public uSDKStartOptions build(){
            return new uSDKStartOptions(this);
        }
    }

    /**
     * These getters return the same values as the public final fields.
     */
    public String getAppID() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getArea() {
        return area;
    }

    public IDCAreaCustomData getAreaCustomData() {
        return areaCustomData;
    }

    public int getBusinessType() {
        return businessType;
    }

    public int getFeatures() {
        return features;
    }

    public Executor getToAppExecutor() {
        return toAppExecutor;
    }

    public boolean isAutoUpdateRouterInfo() {
        return autoUpdateRouterInfo;
    }

    public boolean isBleSearchControllableDevice() {
        return bleSearchControllableDevice;
    }

    public boolean isGetAPPVirtualGroupDevice() {
        return appVirtualGroupDevice;
    }

    public boolean isUseDevListLocalCache() {
        return useDevListLocalCache;
    }

    @Override
    public String toString() {
        return "uSDKStartOptions{" +
                "area=" + area +
                ", features=" + features +
                ", appID='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", isBleSearchControllableDevice=" + bleSearchControllableDevice +
                ", businessType=" + businessType +
                ", isGetAPPVirtualGroupDevice=" + appVirtualGroupDevice +
                ", useDevListLocalCache=" + useDevListLocalCache +
                ", toAppExecutor=" + toAppExecutor +
                ", areaCustomData=" + areaCustomData +
                '}';
    }
}
