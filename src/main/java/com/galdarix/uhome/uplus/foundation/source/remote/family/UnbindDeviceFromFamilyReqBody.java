/*
 * Bundles two parts of one request: a list of ShareDeviceIdBean entries and a single
 * UnbindDeviceBean.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

/**
 * Unbinds own devices and gives back shared ones.
 */
public class UnbindDeviceFromFamilyReqBody {
    /**
     * Either part may stay null. The setters keep the given references, so the body shares them
     * with the caller.
     */
    private List<ShareDeviceIdBean> shareDeviceIds;
    private UnbindDeviceBean unbindDevice;

    public List<ShareDeviceIdBean> getShareDeviceIds() {
        return shareDeviceIds;
    }

    public void setShareDeviceIds(List<ShareDeviceIdBean> shareDeviceIds) {
        this.shareDeviceIds = shareDeviceIds;
    }

    public UnbindDeviceBean getUnbindDevice() {
        return unbindDevice;
    }

    public void setUnbindDevice(UnbindDeviceBean unbindDevice) {
        this.unbindDevice = unbindDevice;
    }
}
