/*
 * Implements DeviceInfo by keeping the device ID in its own field and every other attribute in one
 * sorted map keyed by the DeviceInfoKeys strings; values go in through putInfo or putAllInfo and
 * come out through typed lookups. Each getter picks a key and a reader: getText and getBool give
 * null when a value is absent or of another type, getInt and getStringArray convert a few types,
 * and the boolean getters replace null with a fixed default. All map access locks on the map, so
 * no read sees a half-done put, clear or copy.
 */
package com.galdarix.uhome.uplus.foundation.device.impl;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.device.DeviceCardInfo;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *  DeviceInfo独立定义的实现
 *
 *  使用一个map存储所有属性。
 */
public class DeviceInfoImpl implements DeviceInfo {

    /**
     * Kept outside infoMap and used alone by equals and hashCode, so it must be set through
     * setDeviceId before either is called, or they throw NullPointerException.
     */
    private String deviceId;
    /**
     * A TreeMap rejects null keys, which is why putInfo and removeInfo return early on null; the
     * map is final and every access synchronizes on it, so it also serves as the lock.
     */
    private final Map<String, Object> infoMap = new TreeMap<>();
    /**
     * Set by reference and returned as is, without locking; it stays null until
     * setShareDeviceCardInfoList is called.
     */
    private List<DeviceCardInfo> shareDeviceCardInfoList;

    //----- DeviceInfo member

    @Override
    public String deviceId() { return deviceId; }

    /**
     * Like the other text getters, this returns null when the key is absent or holds a non-String
     * value.
     */
    @Override
    public String deviceName() { return getText(Basic.DISPLAY_NAME); }

    @Override
    public boolean online() {
        Boolean val = getBool(Basic.ONLINE);
        // A missing or non-Boolean value reads as false; the permission, shared and switch-key
        // getters follow the same pattern, while isReBind defaults to true.
        return null != val ? val : false;
    }

    @Override
    public String typeId() { return getText(Basic.TYPE_ID); }

    @Override
    public String typeCode() { return getText(Basic.TYPE_CODE); }

    @Override
    public String typeName() { return getText(Basic.TYPE_NAME); }

    /**
     * Delegates so that room and roomName always agree, including the shared-device label.
     */
    @Override
    public String room() { return roomName(); }

    @Override
    public String roomName() {
        // The shared flag takes precedence: a shared device reports the fixed label even when a
        // room value is stored, and a missing flag counts as not shared.
        if(getSharedDeviceFlag()){
            return "共享设备";
        }
        return getText(Basic.ROOM);
    }

    @Override
    public String roomId() { return getText(Basic.ROOM_ID); }

    @Override
    public String bindTime() { return getText(Basic.BIND_TIME); }

    @Override
    public String deviceNetType() { return getText(Basic.DEVICE_NET_TYPE); }

    @Override
    public String deviceGroupId() { return getText(Basic.DEVICE_GROUP_ID); }

    @Override
    public String deviceGroupType() { return getText(Basic.DEVICE_GROUP_TYPE); }

    @Override
    public String brand() { return getText(Product.BRAND); }

    @Override
    public String model() { return getText(Product.MODEL); }

    @Override
    public String prodNo() { return getText(Product.PRODUCT_NO); }

    @Override
    public String barcode() { return getText(Product.BARCODE); }

    @Override
    public String category() { return getText(Product.CATEGORY); }

    @Override
    public String image1() { return getText(Product.IMAGE_1); }

    @Override
    public String image2() { return getText(Product.IMAGE_2); }

    @Override
    public String bindType() { return getText(Product.BIND_TYPE); }

    @Override
    public String categoryGrouping() { return getText(Product.CATEGORY_GROUPING); }

    @Override
    public String accessType() { return getText(Product.ACCESS_TYPE); }

    @Override
    public String comunicationMode() { return getText(Product.COMUNICATION_MODE); }

    @Override
    public String appTypeIcon() { return getText(Product.APP_TYPE_ICON); }

    @Override
    public String ownerId() { return getText(Relation.OWNER_ID); }

    @Override
    public String ownerPhone() { return getText(Relation.OWNER_PHONE); }

    @Override
    public String ucUserId() { return getText(Relation.OWNER_UC_USERID); }

    @Override
    public String familyId() { return getText(Relation.FAMILY_ID); }

    @Override
    public String familyDeviceName() { return getText(Relation.FAMILY_DEVICE_NAME); }

    @Override
    public String authType() { return getText(Permission.AUTH_TYPE); }

    @Override
    public String configType() { return getText(Product.CONFIG_TYPE); }

    @Override
    public boolean canCtrl() {
        Boolean val = getBool(Permission.CTRL);
        return null != val ? val : false;
    }

    @Override
    public boolean canEdit() {
        Boolean val = getBool(Permission.EDIT);
        return null != val ? val : false;
    }

    @Override
    public boolean canView() {
        Boolean val = getBool(Permission.VIEW);
        return null != val ? val : false;
    }

    @Override
    public String[] subDevIds() { return getStringArray(Basic.SUB_DEV_IDS); }

    @Override
    public String parentId() { return getText(Basic.PARENT_ID); }

    @Override
    public String deviceRole() { return getText(Basic.DEVICE_ROLE); }

    @Override
    public String deviceRoleType() { return getText(Basic.DEVICE_ROLE_TYPE); }

    @Override
    public String categoryCode() { return getText(Product.CATEGORY_CODE); }

    @Override
    public String deviceFloorId() { return getText(Relation.DEV_FLOOR_ID); }

    @Override
    public String deviceFloorOrderId() { return getText(Relation.DEV_FLOOR_ORDER_ID); }

    @Override
    public String deviceFloorName() { return getText(Relation.DEV_FLOOR_NAME); }

    //-----

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getText(String key) { return getInfo(key, String.class); }

    public Boolean getBool(String key) { return getInfo(key, Boolean.class); }

    // 属性值为Integer或Double时转换为int，否则返回0
    public int getInt(String key) {
        synchronized (infoMap) {
            Object value = infoMap.get(key);
            if (value instanceof Integer) {
                return (int) value;

            } else if (value instanceof Double) {
                // Double is truncated toward zero, so 3.9 gives 3 and -2.7 gives -2; Long, String
                // or null values fall through to 0.
                return ((Double) value).intValue();

            } else {
                return 0;
            }
        }
    }

    // 如果key对应的属性值类型为List或者String[]类型，均可获取String[]属性值
    public String[] getStringArray(String key) {
        synchronized (infoMap) {
            Object value = infoMap.get(key);
            if (value instanceof List) {
                // Builds a new String array from the list on each call, so every element must be a
                // String or toArray throws ArrayStoreException; getInfo locks the same monitor
                // again, which Java allows because monitors are reentrant.
                return ((List<?>) getInfo(key, List.class)).toArray(new String[0]);

            } else if (value instanceof String[]) {
                // Returns the stored array itself, so a caller's changes to it show up in the map.
                return getInfo(key, String[].class);

            } else {
                return null;
            }
        }
    }

    public <Type> Type getInfo(String key, Class<Type> type) {
        synchronized (infoMap) {
            Object value = infoMap.get(key);
            // isInstance is false for null and for any other type, so a flag stored as the String
            // "true" reads as null here.
            return type.isInstance(value) ? type.cast(value) : null;
        }
    }

    public Object putInfo(String key, Object value) {
        // A null key is ignored and null returned, the same result as a key with no previous
        // value.
        if(key == null) {
            return null;
        }

        synchronized (infoMap) {
            // Returns the value previously mapped to the key; a stored null later reads the same
            // as an absent entry.
            return infoMap.put(key, value);
        }
    }

    public void putAllInfo(Map<String, ?> infoMap) {
        if(infoMap == null) {
            return;
        }

        synchronized (this.infoMap) {
            // The parameter shadows the field, so both the lock and the target must name
            // this.infoMap; entries from the argument overwrite existing keys.
            this.infoMap.putAll(infoMap);
        }
    }

    public Object removeInfo(String key) {
        if (key == null) {
             return null;
         }

        synchronized (infoMap) {
             return infoMap.remove(key);
        }
    }


    public void clearInfoMap() {
        synchronized (infoMap) {
            infoMap.clear();
        }
    }

    @Override
    public Map<String, Object> cloneInfoMap() {
        synchronized (infoMap) {
            // The copy is taken under the lock and is shallow: later puts do not affect it, but
            // list and array values are still shared with this object.
            return new TreeMap<>(infoMap);
        }
    }

    @Override
    public int noKeepAlive() {
        String str = getText(Product.NO_KEEP_ALIVE);

        // The value must be stored as a String: "1" gives 1, "abc" logs the parse failure and
        // gives 0, and an Integer 1 reads as null through getText and so also gives 0.
        if(!UpBaseHelper.isBlank(str)){
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                UpUserDomainLog.logger().error("NumberFormatException noKeepAlive error=", e);
            }
        }
        return 0;
    }

    @Override
    public String twoGroupingName() {
        return getText(Product.TWO_GROUPING_NAME);
    }

    @Override
    public String getCardPageImg() {
        return getText(Product.CARD_PAGE_IMG);
    }

    /**
     * 固定返回空字符串
     */
    @Override
    public String getCardPageIcon() {
        return "";
    }

    @Override
    public int getCardSort() {
        return getInt(Product.CARD_SORT);
    }

    @Override
    public int getLargeCardSort() {
        return 0;
    }

    @Override
    public int getSmallCardSort() {
        return 0;
    }

    @Override
    public int getCardStatus() {
        return getInt(Product.CARD_STATUS);
    }

    @Override
    public String getAggregationParentId() {
        return getText(Product.AGGREGATION_PARENT_ID);
    }

    @Override
    public int getSupportAggregationFlag() {
        return 0;
    }

    @Override
    public String getDeviceAggregateType() {
        return getText(Product.DEVICE_AGGREGATE_TYPE);
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are visible through the
     * getter.
     */
    public void setShareDeviceCardInfoList(List<DeviceCardInfo> shareDeviceCardInfoList) {
        this.shareDeviceCardInfoList = shareDeviceCardInfoList;
    }

    @Override
    public List<DeviceCardInfo> getShareDeviceCardInfoList() {
        return shareDeviceCardInfoList;
    }

    @Override
    public boolean getSharedDeviceFlag() {
        Boolean val = getBool(Product.DEVICE_SHARE_FLAG);
        return null != val ? val : false;
    }

    @Override
    public boolean supportShared() {
        Boolean val = getBool(Product.DEVICE_SUPPORT_SHARED);
        return null != val ? val : false;
    }

    @Override
    public int getAttachmentSortCode() {
        return getInt(Product.DEVICE_ATTACHMENT_SORT_CODE);
    }

    @Override
    public boolean isReBind() {
        Boolean val = getBool(Product.DEVICE_REBIND);
        // Unlike the other boolean getters, an absent or non-Boolean value reads as true, which
        // per the interface means no rebinding is needed.
        return null != val ? val : true;
    }

    @Override
    public int getDisplayedInHomePage() {
        return getInt(Product.DISPLAYED_IN_HOME_PAGE);
    }

    @Override
    public List<String> getDeviceLabel() {
        // Only the List type is checked, not its element types, and the stored list itself is
        // returned; an absent value gives an immutable empty list, so adding to the result can
        // throw UnsupportedOperationException.
        List<String> val = getInfo(Product.DEVICE_LABEL, List.class);
        return val != null ? val : Collections.emptyList();
    }

    @Override
    public String getSeriesType() {
        return getText(Product.SERIES_TYPE);
    }

    @Override
    public boolean isSwitchKeySplit() {
        Boolean val = getBool(Product.SWITCH_KEY_SPLIT);
        return null != val ? val : false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInfoImpl that = (DeviceInfoImpl) o;

        return deviceId.equals(that.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }

    @Override
    public String toString() {
        // Prints the map through cloneInfoMap, a snapshot taken under the lock; being a TreeMap
        // copy, its entries appear sorted by key and grouped by their DI- prefix.
        return "DeviceInfoImpl{" +
                "deviceId='" + deviceId + '\'' +
                ", infoMap=" + cloneInfoMap() +
                ", shareDeviceCardInfoList=" + shareDeviceCardInfoList +
                '}';
    }
}
