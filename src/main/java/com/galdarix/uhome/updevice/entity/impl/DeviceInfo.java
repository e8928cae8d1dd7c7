/*
 * Wraps a required base-info record and an optional extras holder. Every identity accessor is
 * forwarded to the base info and every extras operation to the holder. When the holder is null,
 * reads return 0 or null and writes are dropped. updateInfo merges a peer only after its base info
 * matches, and cloneForSubDev builds a child record that borrows missing type and model details
 * from this one. The typed getters at the end read known extras keys and fall back to null or
 * false when a value is absent or of the wrong type.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCardInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceExtras;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.Map;

public class DeviceInfo implements UpDeviceInfo {

    /**
     * Never null, as the constructor enforces; identity and hashCode are derived from it.
     */
    private final UpDeviceBaseInfo deviceBaseInfo;
    /**
     * May be null, because both the two-argument constructor and the setter accept null.
     */
    private UpDeviceExtras deviceExtras;


    public DeviceInfo(UpDeviceBaseInfo deviceBaseInfo) {
        // Starts with a fresh, empty DeviceExtras.
        this(deviceBaseInfo, new DeviceExtras());
    }

    public DeviceInfo(UpDeviceBaseInfo deviceBaseInfo, UpDeviceExtras deviceExtras) {
        if (deviceBaseInfo == null) {
            throw new IllegalArgumentException("UpDeviceBaseInfo cannot be NULL.");
        }
        this.deviceBaseInfo = deviceBaseInfo;
        this.deviceExtras = deviceExtras;
    }


    public UpDeviceBaseInfo getBaseInfo() {
        return this.deviceBaseInfo;
    }

    public UpDeviceExtras getDeviceExtras() {
        return deviceExtras;
    }

    public void setDeviceExtras(UpDeviceExtras deviceExtras) {
        this.deviceExtras = deviceExtras;
    }


    @Override
    public String protocol() {
        return this.deviceBaseInfo.protocol();
    }

    @Override
    public String deviceId() {
        return this.deviceBaseInfo.deviceId();
    }

    @Override
    public String typeId() {
        return this.deviceBaseInfo.typeId();
    }

    @Override
    public String typeName() {
        return this.deviceBaseInfo.typeName();
    }

    @Override
    public String typeCode() {
        return this.deviceBaseInfo.typeCode();
    }

    @Override
    public String model() {
        return this.deviceBaseInfo.model();
    }

    @Override
    public String prodNo() {
        return this.deviceBaseInfo.prodNo();
    }

    @Override
    public String parentId() {
        return this.deviceBaseInfo.parentId();
    }

    @Override
    public String subDevNo() {
        return this.deviceBaseInfo.subDevNo();
    }


    // 扩展属性相关

    @Override
    public int getExtrasCount() {
        return null == this.deviceExtras ? 0 : this.deviceExtras.getExtrasCount();
    }

    @Override
    public Object getExtra(String key) {
        return null == this.deviceExtras ? null : this.deviceExtras.getExtra(key);
    }

    @Override
    public void putExtra(String key, Object value) {
        if (null != this.deviceExtras) {
            this.deviceExtras.putExtra(key, value);
        }
    }

    @Override
    public Map<String, Object> getExtras() {
        // Returns null rather than an empty map when no holder is set, so callers must check for
        // null.
        return null == this.deviceExtras ? null : this.deviceExtras.getExtras();
    }

    @Override
    public void putExtras(Map<String, Object> map) {
        if (null != this.deviceExtras) {
            this.deviceExtras.putExtras(map);
        }
    }


    // 设备各项属性更新相关.

    @Override
    public void updateInfo(UpDeviceInfo deviceInfo) {
        // Extras are merged only when the base info matched by protocol and deviceId, so a peer
        // for another device changes nothing. DeviceExtras ignores a null or empty map, which
        // covers a peer that has no extras.
        if (this.updateBaseInfo(deviceInfo)) {
            this.putExtras(deviceInfo.getExtras());
        }
    }

    @Override
    public boolean updateBaseInfo(UpDeviceBaseInfo deviceBaseInfo) {
        return this.deviceBaseInfo.updateBaseInfo(deviceBaseInfo);
    }

    @Override
    public UpDeviceInfo cloneForSubDev(UpDeviceBaseInfo targetSubDevBaseInfo) {
        // A null target yields null.
        if (targetSubDevBaseInfo == null) {
            return null;
        }
        // 有些属性如果不存在, 直接从父设备上拿.
        if (targetSubDevBaseInfo instanceof DeviceBaseInfo) {
            // A DeviceBaseInfo target is modified in place: its blank typeId, typeName, model and
            // prodNo are copied from this device, while typeCode and parentId are left unchanged.
            // Targets of other implementations are wrapped without changes.
            DeviceBaseInfo tempDeviceBaseInfo = (DeviceBaseInfo) targetSubDevBaseInfo;
            if (UpDeviceHelper.isBlank(tempDeviceBaseInfo.typeId())) {
                tempDeviceBaseInfo.setTypeId(this.typeId());
            }
            if (UpDeviceHelper.isBlank(tempDeviceBaseInfo.typeName())) {
                tempDeviceBaseInfo.setTypeName(this.typeName());
            }
            if (UpDeviceHelper.isBlank(tempDeviceBaseInfo.model())) {
                tempDeviceBaseInfo.setModel(this.model());
            }
            if (UpDeviceHelper.isBlank(tempDeviceBaseInfo.prodNo())) {
                tempDeviceBaseInfo.setProdNo(this.prodNo());
            }
        }
        // The child gets a new, empty DeviceExtras; none of this device's extras are copied.
        return new DeviceInfo(targetSubDevBaseInfo);
    }


    @Override
    public String toString() {
        return "DeviceInfo{" +
                "baseInfo=" + this.deviceBaseInfo +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return UpDeviceHelper.equals(this, (DeviceInfo) obj);
    }

    @Override
    public int hashCode() {
        // Hashes only the base info, so extras do not affect the result.
        return UpDeviceHelper.hashCode(deviceBaseInfo);
    }


    @Override
    public String getDeviceId() {
        return this.deviceId();
    }

    @Override
    public String getFamilyId() {
        // Returns null when the key is absent or holds something other than a String.
        Object object = getExtra(FAMILY_ID);
        return object instanceof String ? (String) object : null;
    }

    @Override
    public boolean isSharedDevice() {
        Object object = getExtra(DEVICE_SUPPORT_SHARED);
        // A missing or non-Boolean value reads as false.
        return object instanceof Boolean ? (Boolean) object : false;
    }

    @Override
    public boolean isAggregateDevice() {
        Object object = getExtra(DEVICE_AGGREGATE_TYPE);
        // True only for a non-empty String; an empty string or any other type means the device is
        // not aggregate.
        return object instanceof String && ((String) object).length() > 0;
    }

    @Override
    public UpDeviceCardInfo getDeviceCardInfo() {
        Object sortO = getExtra(CARD_SORT);
        Object statusO = getExtra(CARD_STATUS);
        // Both values must be boxed Integers: for example, sort 3 and status 1 give card (3, 1),
        // while a Long or a missing status yields null.
        return sortO instanceof Integer && statusO instanceof Integer ?
                new UpDeviceCardInfo((int) sortO, (int) statusO) : null;
    }

    /**
     * Keys into the extras map that the typed getters above read.
     */
    private static final String DEVICE_AGGREGATE_TYPE = "DI-Product.deviceAggregateType";
    private static final String DEVICE_SUPPORT_SHARED = "DI-Product.supportShared";
    private static final String CARD_SORT = "DI-Product.cardSort";
    private static final String CARD_STATUS = "DI-Product.cardStatus";
    private static final String FAMILY_ID = "DI-Relation.familyId";

}
