/*
 * Holds the options for starting the uSDK: an IDCAreaCustomDataDelegate, area and feature
 * integers, an app id and key, and three on/off flags. The nested Builder gathers them through
 * chained setters, and build() copies them into final fields. The object then offers only getters.
 * Any flag left unset is false, which matches the defaults documented in the Builder's own
 * comments.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

public class USDKStartOptionsDelegate {
    public IDCAreaCustomDataDelegate getIdcAreaCustomDataDelegate() {
        return idcAreaCustomDataDelegate;
    }

    public int getArea() {
        return area;
    }

    public int getFeature() {
        return feature;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isAutoUpdateRouterInfo() {
        return isAutoUpdateRouterInfo;
    }

    public boolean isBleSearchControllableDevice() {
        return isBleSearchControllableDevice;
    }

    public boolean isUseDeviceListLocalCache() {
        return isUseDeviceListLocalCache;
    }

    /**
     * Final and set only in the constructor, so an options object never changes after it is built.
     */
    private final IDCAreaCustomDataDelegate idcAreaCustomDataDelegate;
    private final int area;
    private final int feature;
    private final boolean isUseDeviceListLocalCache;
    private final boolean isBleSearchControllableDevice;
    private final String appId;
    private final String appKey;
    private final boolean isAutoUpdateRouterInfo;

    /**
     * Two flags are read through the Builder's getters and the rest through its fields directly;
     * both routes return the same stored values. The area data delegate is kept by reference, not
     * copied.
     */
    public USDKStartOptionsDelegate(Builder builder) {
        idcAreaCustomDataDelegate = builder.idcAreaCustomDataDelegate;
        area = builder.area;
        feature = builder.feature;
        isUseDeviceListLocalCache = builder.isUseDeviceListLocalCache();
        isBleSearchControllableDevice = builder.isBleSearchControllableDevice();
        appId = builder.appId;
        appKey = builder.appKey;
        isAutoUpdateRouterInfo = builder.isAutoUpdateRouterInfo;
    }

    /**
     * uSDK 启动参数
     */
    public static class Builder {
        /**
         * Fields left unset keep Java defaults: null for the objects and strings, 0 for area and
         * feature, and false for the flags.
         */
        private IDCAreaCustomDataDelegate idcAreaCustomDataDelegate;
        private int area;
        private int feature;
        private boolean isUseDeviceListLocalCache;
        private boolean isBleSearchControllableDevice;
        private String appId;
        private String appKey;
        private boolean isAutoUpdateRouterInfo;

        /**
         * 设置是否自动更新路由信息
         *
         * @param auto true 自动更新路由信息
         */
        public Builder setAutoUpdateRouterInfo(boolean auto) {
            isAutoUpdateRouterInfo = auto;
            return this;
        }

        public Builder setIdcAreaCustomDataDelegate(IDCAreaCustomDataDelegate idcAreaCustomDataDelegate) {
            this.idcAreaCustomDataDelegate = idcAreaCustomDataDelegate;
            return this;
        }

        /**
         * 设置 uSDK 初始化中的区域
         */
        public Builder setArea(int area) {
            this.area = area;
            return this;
        }

        /**
         * 设置 uSDK 初始化中的功能开关
         */
        public Builder setFeature(int feature) {
            this.feature = feature;
            return this;
        }

        /**
         * @param isBleSearchControllableDevice 是否只搜索可控或待可控的蓝牙设备. true: 只搜索可控或待可控的蓝牙设备; false: 搜索全量蓝牙设备（默认）
         */
        public Builder setBleSearchControllableDevice(boolean isBleSearchControllableDevice) {
            this.isBleSearchControllableDevice = isBleSearchControllableDevice;
            return this;
        }

        /**
         * 是否使用本地缓存的设备列表; true：使用本地缓存的设备列表; false：不使用（默认）
         */
        public Builder setUseDeviceListLocalCache(boolean isUseDeviceListLocalCache) {
            this.isUseDeviceListLocalCache = isUseDeviceListLocalCache;
            return this;
        }

        /**
         * These getters let values be read back before build(). The Builder has no getters for app
         * id, app key or the router-info flag.
         */
        public IDCAreaCustomDataDelegate getIdcAreaCustomDataDelegate() {
            return idcAreaCustomDataDelegate;
        }

        public int getArea() {
            return area;
        }

        public int getFeature() {
            return feature;
        }


        public boolean isBleSearchControllableDevice() {
            return isBleSearchControllableDevice;
        }

        public boolean isUseDeviceListLocalCache() {
            return isUseDeviceListLocalCache;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Each call creates a new options object from the Builder's current values.
         */
        public USDKStartOptionsDelegate build() {
            return new USDKStartOptionsDelegate(this);
        }
    }
}
