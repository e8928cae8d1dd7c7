/*
 * Wraps a discovered-device record with the scanner's ConfigurableDevice handle and a
 * radar-display flag. The constructor fills every listed field from a given DiscoverDevInfo
 * through update. Update can be called again later to refresh the same object in place, and it
 * leaves device and the radar flag untouched. toString prints both extra fields, then the parent's
 * own text.
 */
package com.galdarix.uhome.uplus.bind.domain.model;

import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class DiscoveryInfo extends DiscoverDevInfo {

    /**
     * Change-kind constants for a discovered device (add, update, remove); nothing in this class
     * reads them.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_REMOVE = 2;

    /**
     * Starts null and changes only through setDevice, so update never replaces it.
     */
    protected ConfigurableDevice device;

    private boolean isRadarShow = false;

    /**
     * Goes through update, so a null info throws NullPointerException on the first getter call.
     */
    public DiscoveryInfo(DiscoverDevInfo info) {
        super();
        update(info);
    }

    /**
     * Values are assigned one by one through the setters; any field of DiscoverDevInfo not listed
     * here keeps whatever value this object already had.
     */
    public void update(com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo info){
        setDeviceId(info.getDeviceId());
        setDeviceName(info.getDeviceName());
        setHotSpotName(info.getHotSpotName());
        setHotSpotPrefix(info.getHotSpotPrefix());
        setAppTypeCode(info.getAppTypeCode());
        setAppTypeName(info.getAppTypeName());
        setProductCode(info.getProductCode());
        setBigTypeCode(info.getBigTypeCode());
        setMidTypeCode(info.getMidTypeCode());
        setConfigStatus(info.getConfigStatus());
        setConfigType(info.getConfigType());
        setControlStatus(info.getControlStatus());
        setImageUrl(info.getImageUrl());
        setWifiFreqBrand(info.getWifiFreqBrand());
        setVerificationMethod(info.getVerificationMethod());
        setFastLinkConf(info.getFastLinkConf());
        setProxAuth(info.getProxAuth());

        setBrand(info.getBrand());
        setProdNo(info.getProdNo());
        setModel(info.getModel());
        setTypeId(info.getTypeId());
        setAppTypeNameFl(info.getAppTypeNameFl());
        setIsNeedAuth(info.getIsNeedAuth());
        setBindSuccess(info.getBindSuccess());
        setBindSuccessImg(info.getBindSuccessImg());
    }

    public ConfigurableDevice getDevice() {
        return device;
    }

    public void setDevice(ConfigurableDevice device) {
        this.device = device;
    }

    public boolean isRadarShow() {
        return isRadarShow;
    }

    public void setRadarShow(boolean radarShow) {
        isRadarShow = radarShow;
    }

    @Override
    public String toString() {
        return "DiscoveryInfo{" +
                "device=" + device +
                ", isRadarShow=" + isRadarShow +
                ", " + super.toString() +
                '}';
    }
}
