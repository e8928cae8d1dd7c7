/*
 * Wraps a possibly null TransDeviceModelInfo and hands its model fields to callers, with every
 * getter returning null when no model object was given. The ConfigGuide wrapper is built once in
 * the constructor from the model's guide data, so later calls reuse that same object rather than
 * converting again.
 */
package com.galdarix.uhome.usdk.scanner;

import com.galdarix.library.sumhttp.bean.TransDeviceModelInfo;

public class DeviceModelInfo {

    /**
     * May be null for the object's whole life; every getter tests it before delegating, so callers
     * must be ready for null results.
     */
    private TransDeviceModelInfo mTransDeviceModelInfo;
    /**
     * Set only in the constructor and only when the model object is non-null; otherwise it stays
     * null.
     */
    private ConfigGuide mConfigGuide;

    /**
     * Builds the ConfigGuide eagerly here, so getConfigGuide costs nothing later and returns the
     * same instance on every call.
     */
    public DeviceModelInfo(TransDeviceModelInfo modelInfo) {
        mTransDeviceModelInfo = modelInfo;
        if (mTransDeviceModelInfo != null) {
            mConfigGuide = new ConfigGuide(mTransDeviceModelInfo.getConfigGuide());
        }
    }

    /**
     * Each getter below follows the same rule: delegate to the wrapped model when present, else
     * return null, so a missing model and a missing field look the same to the caller.
     */
    public String getAppTypeCode() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getAppTypeCode() : null;
    }

    public String getAppTypeName() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getAppTypeName() : null;
    }

    public String getBindFailed() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getBindFailed() : null;
    }

    public String getBindFailedImg() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getBindFailedImg() : null;
    }

    public String getBindSuccess() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getBindSuccess() : null;
    }

    public String getBindSuccessImg() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getBindSuccessImg() : null;
    }

    public String getBrandCode() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getBrandCode() : null;
    }

    /**
     * Tests the wrapped model rather than mConfigGuide, but the result matches either way, because
     * the constructor leaves mConfigGuide null whenever the model is null.
     */
    public ConfigGuide getConfigGuide() {
        return mTransDeviceModelInfo != null ? mConfigGuide : null;
    }

    public String getConfigMode() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getConfigMode() : null;
    }

    public String getDeviceRole() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getDeviceRole() : null;
    }

    public String getHotspotName() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getHotspotName() : null;
    }

    public String getModelCode() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getModelCode() : null;
    }

    public String getProductCode() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getProductCode() : null;
    }

    public String getProductDesc() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getProductDesc() : null;
    }

    public String getProductImg1() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getProductImg1() : null;
    }

    public String getProductImg2() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getProductImg2() : null;
    }

    public String getSelfDiscoverySignCode() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getSelfDiscoverySignCode() : null;
    }

    public String getSelfDiscoverySignName() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getSelfDiscoverySignName() : null;
    }

    public String getState() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getState() : null;
    }

    public String getTypeId() {
        return mTransDeviceModelInfo != null ? mTransDeviceModelInfo.getTypeId() : null;
    }
}
