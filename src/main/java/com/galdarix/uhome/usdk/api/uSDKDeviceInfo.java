/*
 * Describes one device: its ids, online flag, software type, module OTA state and config state
 * code, plus a link to a shared UHomeDeviceInfo record from the UHomeDeviceManager singleton. Many
 * getters (name, pid, role, parent id, product code) read that record's DeviceInfo through
 * getDeviceInfo2 and fall back to "" or 0 when it has none. Identity for equals and hashCode is
 * the effective id from getDeviceId. An object from the no-argument constructor has no linked
 * record until bindUHomeDeviceInfo runs, and the delegating getters dereference it.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.control.local.model.LocalUpgradePackInfo;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;

import java.io.Serializable;
import java.util.Objects;

public class uSDKDeviceInfo implements Serializable {
    public String deviceId;
    public String uplusId;
    public boolean online;
    public String softwareType;
    public String machineId;
    public String productCode;
    public boolean moduleNeedOTA;
    public LocalUpgradePackInfo moduleOTAPackInfo;
    public String deviceTmpId;
    public String oldDeviceId;
    public UHomeDeviceInfo uHomeDeviceInfo;
    public int configStateCode;


    /**
     * Only an empty id triggers a search for an existing record, and that search is keyed by
     * getDeviceId() read from this object's fields, not by the deviceId argument. A record that is
     * found is refreshed with the arguments. Otherwise newIfAbsent supplies one. Any previous link
     * is replaced.
     */
    public final void bindUHomeDeviceInfo(String deviceId, String id, String macAddress) {
        UHomeDeviceManager uHomeDeviceManager = UHomeDeviceManager.getInstance();
        UHomeDeviceInfo uHomeDeviceInfo = null;
        if (TextUtils.isEmpty(id)) {
            uHomeDeviceInfo = uHomeDeviceManager.getInfoByKey(getDeviceId());
        }

        if (uHomeDeviceInfo != null) {
            uHomeDeviceInfo.refresh(id, deviceId, macAddress);
        } else {
            uHomeDeviceInfo = uHomeDeviceManager.newIfAbsent(id, deviceId, macAddress);
        }
        this.uHomeDeviceInfo = uHomeDeviceInfo;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public void setOldDeviceId(String oldDeviceId) {
        this.oldDeviceId = oldDeviceId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public uSDKDeviceInfo() {
    }


    /**
     * Equality follows the effective id, so an object holding only deviceTmpId "X" equals one
     * whose deviceId is "X".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        uSDKDeviceInfo that = (uSDKDeviceInfo) o;
        return Objects.equals(getDeviceId(), that.getDeviceId());
    }

    public final void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public int getConfigStateCode() {
        return configStateCode;
    }

    public int getDevRole() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (null != deviceInfo) {
            return deviceInfo.getDevRole();
        } else {
            return 0;
        }

    }

    /**
     * Never returns null: it returns the first non-empty of deviceId, oldDeviceId and deviceTmpId,
     * else "". For example, deviceId null and oldDeviceId "AB" give "AB". Only deviceId is
     * upper-cased, by setDeviceId.
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (!TextUtils.isEmpty(oldDeviceId)) {
            return oldDeviceId;
        }
        if (!TextUtils.isEmpty(deviceTmpId)) {
            return deviceTmpId;
        }
        return "";
    }

    public String getDeviceName() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        return deviceInfo != null ? deviceInfo.getName() : "";
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public int getIsBLEAutoConnect() {
        DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
        if (deviceInfo == null) {
            return 0;
        }
        return deviceInfo.getBleInfo().getIsAutoConnect();
    }

    /**
     * With no DeviceInfo this returns a fixed message text instead of a version.
     */
    public String getModuleOTACurrentVersion() {
        String version = "";
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            version = "getDeviceId is null";
        } else {
            version = deviceInfo.getLocalInfo().getSoftwareVer();
        }
        return version;
    }

    @Deprecated
    public String getName() {
        return getDeviceName();
    }

    /**
     * Any exception along the chain, including a missing link or DeviceInfo, yields 0.
     */
    public int getOfflineDays() {
        try {
            return getDeviceInfo2().getCloudInfo().getOfflineDays();
        } catch (Exception e) {
        }
        return 0;
    }

    public String getOldDeviceId() {
        return oldDeviceId;
    }

    public String getParentDevId() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo != null) {
            return deviceInfo.getParentDevId();
        } else {
            return "";
        }
    }

    public String getPid() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        return deviceInfo != null ? deviceInfo.getPid() : "";
    }

    /**
     * Each call that finds a DeviceInfo overwrites the productCode field with its value. With no
     * DeviceInfo it returns "" and leaves the field, so a value from setProductCode then shows
     * only in toString.
     */
    public String getProductCode() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            return "";
        }
        productCode = deviceInfo.getProductCode();
        return productCode;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public UHomeDeviceInfo getUHomeDeviceInfo() {
        return uHomeDeviceInfo;
    }

    /**
     * A non-empty uplusId field wins. Otherwise the DeviceInfo value is stored and returned, and
     * once that stored value is non-empty, later DeviceInfo changes are not seen.
     */
    public String getUplusId() {
        if (!TextUtils.isEmpty(uplusId)) {
            return uplusId;
        }
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            return "";
        }
        uplusId = deviceInfo.getUplusId();
        return uplusId;
    }

    /**
     * Starts from DeviceInfo's upRouter value (0 without one) and forces 1 when the managed
     * uSDKDevice with this id reports fault state 1 with a nonzero stateCode. For example,
     * upRouter 0 with fault state 1 and code 5 gives 1, while code 0 keeps 0.
     */
    public int getUpRouterStatus() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        int stateCode = deviceInfo != null ? deviceInfo.getUpRouter() : 0;
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(getDeviceId());
        if (device != null && device.getSDKFaultInformation() != null) {
            if (device.getSDKFaultInformation().getState() == 1 && device.getSDKFaultInformation().getStateCode() != 0) {
                stateCode = 1;
            }
        }
        return stateCode;
    }

    @Override
    public int hashCode() {

        return Objects.hash(getDeviceId());
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isModuleNeedOTA() {
        return moduleNeedOTA;
    }

    public boolean isSupportOneKeyConnect() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        return (deviceInfo != null) && deviceInfo.getIsSupportOneKeyConnect();
    }

    /**
     * Prints the raw deviceId field, not the effective id, and leaves out oldDeviceId, deviceTmpId
     * and configStateCode.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("uSDKDeviceInfo{");
        sb.append("mDeviceId='").append(deviceId).append('\'');
        sb.append(", mUplusId='").append(uplusId).append('\'');
        sb.append(", mOnline=").append(online);
        sb.append(", mSoftwareType='").append(softwareType).append('\'');
        sb.append(", machineId='").append(machineId).append('\'');
        sb.append(", mProductCode='").append(productCode).append('\'');
        sb.append(", isModuleNeedOTA=").append(moduleNeedOTA);
        sb.append(", moduleOTAPackInfo='").append(moduleOTAPackInfo).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public uSDKDeviceInfo(String deviceId, String uplusId, boolean online) {
        this(deviceId, uplusId, "", online);
    }

    public void setOnline2(boolean online) {
        this.online = online;
    }

    public String getOldDeviceIdRaw() {
        return oldDeviceId;
    }

    public String getMachineId() {
        return machineId;
    }

    public LocalUpgradePackInfo getModuleOTAPackInfo() {
        return moduleOTAPackInfo;
    }

    /**
     * Raw field without the fallbacks of getDeviceId, so it may be null or empty.
     */
    public String getDeviceIdRaw() {
        return deviceId;
    }

    public uSDKDeviceInfo(String deviceId, String uplusId, String softwareType, boolean online) {
        this(deviceId, "", "", uplusId, softwareType, online);
    }

    /**
     * Fields must be set before bindUHomeDeviceInfo, because with an empty id it looks up by
     * getDeviceId() read from them. For example, deviceId "ab12" with an empty id stores and looks
     * up "AB12", while the bind call still receives "ab12".
     */
    public uSDKDeviceInfo(String deviceId, String id, String macAddress, String uplusId, String softwareType, boolean online) {
        setDeviceId(deviceId);
        setUplusId(uplusId);
        setSoftwareType(softwareType);
        this.oldDeviceId = macAddress;
        this.online = online;
        this.deviceTmpId = id;
        bindUHomeDeviceInfo(deviceId, id, macAddress);
    }

    /**
     * 设备信息
     */
    public DeviceInfo getDeviceInfo2() {
        // A linked record must exist or this throws NullPointerException. Its DeviceInfo may be
        // null, which callers here check.
        return uHomeDeviceInfo.getDeviceInfo();
    }

    /**
     * Null or empty ids are stored unchanged, and others become upper case, so getDeviceId and
     * equals see one casing.
     */
    public void setDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) { // 统一成大写
            deviceId = deviceId.toUpperCase();
        }
        this.deviceId = deviceId;
    }

    /**
     * Clearing the flag also drops the pack info. Setting it keeps any existing pack info, which
     * setModuleOTAPackInfo supplies.
     */
    public void setModuleNeedOTA(boolean moduleNeedOTA) {
        this.moduleNeedOTA = moduleNeedOTA;
        if (!moduleNeedOTA) {
            moduleOTAPackInfo = null;
        }
    }

    public void setModuleOTAPackInfo(LocalUpgradePackInfo moduleOTAPackInfo) {
        this.moduleOTAPackInfo = moduleOTAPackInfo;
    }

    public void setConfigStateCode(int configStateCode) {
        this.configStateCode = configStateCode;
    }
}
