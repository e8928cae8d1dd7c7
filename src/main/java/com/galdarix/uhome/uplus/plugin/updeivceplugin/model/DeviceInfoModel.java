/*
 * Turns a device from the device library into a flat snapshot of product, binding, ownership,
 * permission, room and card fields, and then into a map of plain values. create fills a new
 * instance mostly from the device info's extra values under "DI-..." keys, read through four typed
 * getters that fall back to null, false, 0 or an empty list. A few fields come straight from the
 * info object, the two online-status objects and the card info. toMap only reads the instance and
 * copies each field into a HashMap, turning the OwnerInfo, Permission/Auth and Room holders into
 * nested maps through their own toMap helpers.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.model;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceCardInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package-private fields let create write them directly; a field whose extra value was absent
 * keeps null, false or 0.
 */
public class DeviceInfoModel {
    String apptypeCode;
    String apptypeName;
    String brand;
    String prodNo;

    String accessType;
    String bindType;
    String bindTime;

    String comunicationMode;
    String deviceId;
    String deviceName;
    /**
     * False both when the device reports offline and when "DI-Basic.online" is missing or not a
     * Boolean.
     */
    boolean online;

    String deviceType;
    String deviceRole;
    String deviceRoleType;

    String imageAddr1;
    String imageAddr2;

    String model;
    String wifiType;
    String ownerId;
    OwnerInfo ownerInfo;
    Permission permission;
    Room room;
    String devFloorId;
    String devFloorOrderId;
    String devFloorName;
    String netType;

    /**
     * Online-status objects copied by reference from the device; toMap sends them out only as
     * strings.
     */
    UpDeviceRealOnline deviceOnlineStatus;
    UpDeviceRealOnlineV2 deviceOnlineStatusV2;

    int noKeepAlive;
    String twoGroupingName;
    String categoryGrouping;

    String parentId;
    String deviceGroupType;
    String configType;
    String cardPageImg;
    String cardPageIcon;
    int smallCardSort;
    int largeCardSort;
    /**
     * Final card sort and status after card info has overridden the extra values in create.
     */
    int cardSort;
    int cardStatus;

    //用来标识 这个设备是聚合设备还是普通设备
    String deviceAggregateType;
    //用来记录所在的聚合设备id
    String aggregationParentId;
    //字面意思 支持聚合
    int supportAggregationFlag;
    //聚合设备组id
    String deviceGroupId;
    // 返回是否为共享设备和可以支持共享
    boolean isSharedDevice = false;
    boolean isSupportShare = false;
    // 是否为 支持重新绑定设备
    boolean isRebind = false;

    int attachmentSortCode;//设备-设备归属 排序标记

    int displayedInHomePage;// 设备的多商产品标记
    // 平台下发标记设备的标签
    List<String> deviceLabel;
    String seriesType;
    boolean switchKeySplit;

    /**
     * A null model gives an empty map, not null. Nested holders go through their own toMap, so a
     * null holder also becomes an empty nested map rather than a null entry.
     */
    public static Map<String, Object> toMap(DeviceInfoModel model) {
        Map<String, Object> map = new HashMap<>();
        if (model == null) {
            return map;
        }
        map.put("apptypeCode", model.apptypeCode);
        map.put("apptypeName", model.apptypeName);
        map.put("brand", model.brand);
        map.put("prodNo", model.prodNo);
        map.put("bindType", model.bindType);
        map.put("bindTime", model.bindTime);

        map.put("comunicationMode", model.comunicationMode);
        map.put("deviceId", model.deviceId);
        map.put("deviceName", model.deviceName);
        map.put("online", model.online);

        map.put("deviceType", model.deviceType);
        map.put("deviceRole", model.deviceRole);
        map.put("deviceRoleType", model.deviceRoleType);

        map.put("imageAddr1", model.imageAddr1);
        map.put("imageAddr2", model.imageAddr2);

        map.put("model", model.model);
        map.put("wifiType", model.wifiType);

        map.put("ownerId", model.ownerId);
        map.put("ownerInfo", OwnerInfo.toMap(model.ownerInfo));
        map.put("permission", Permission.toMap(model.permission));
        map.put("room", Room.toMap(model.room));
        map.put("devFloorId", model.devFloorId);
        map.put("devFloorOrderId", model.devFloorOrderId);
        map.put("devFloorName", model.devFloorName);

        map.put("netType", model.netType);

        // String.valueOf turns a missing status into the text "null", so readers see a non-null
        // string either way; otherwise the entry is the status object's toString.
        map.put("deviceOnlineStatus", String.valueOf(model.deviceOnlineStatus));
        // The key here is "onlineStateV2", unlike the field name deviceOnlineStatusV2, so code
        // reading the map must use this key.
        map.put("onlineStateV2", String.valueOf(model.deviceOnlineStatusV2));
        map.put("noKeepAlive", model.noKeepAlive);
        map.put("twoGroupingName", model.twoGroupingName);
        map.put("categoryGrouping", model.categoryGrouping);

        map.put("parentId", model.parentId);
        map.put("deviceGroupType", model.deviceGroupType);
        map.put("configType", model.configType);
        map.put("cardPageImg", model.cardPageImg);
        map.put("cardPageIcon", model.cardPageIcon);
        map.put("smallCardSort", model.smallCardSort);
        map.put("largeCardSort", model.largeCardSort);
        map.put("cardSort", model.cardSort);
        map.put("cardStatus", model.cardStatus);

        map.put("deviceAggregateType", model.deviceAggregateType);
        map.put("aggregationParentId", model.aggregationParentId);
        map.put("supportAggregationFlag", model.supportAggregationFlag);

        map.put("deviceGroupId", model.deviceGroupId);
        map.put("isSharedDevice", model.isSharedDevice);
        map.put("isSupportShare", model.isSupportShare);
        map.put("attachmentSortCode", model.attachmentSortCode);
        map.put("isRebind", model.isRebind);
        map.put("accessType", model.accessType);

        map.put("displayedInHomePage", model.displayedInHomePage);
        // The list is placed as-is, so the map holds the same list object as the model; when the
        // extra value was missing this is the immutable empty list.
        map.put("deviceLabel", model.deviceLabel);
        map.put("seriesType", model.seriesType);
        map.put("switchKeySplit", model.switchKeySplit);

        return map;
    }

    /**
     * A null device gives an instance with only default values. deviceModelId is used only to look
     * up card info for the card sort and status.
     */
    public static DeviceInfoModel create(UpDevice upDevice, String deviceModelId) {
        DeviceInfoModel device = new DeviceInfoModel();

        if (upDevice == null) {
            return device;
        }

        device.apptypeCode = getStringValue(upDevice, "DI-Product.categoryCode");
        device.apptypeName = getStringValue(upDevice, "DI-Product.category");
        device.brand = getStringValue(upDevice, "DI-Product.brand");
        // Read straight from the info object instead of the extras, so getInfo() must be non-null
        // at this point even though the helpers tolerate a null info.
        device.prodNo = upDevice.getInfo().prodNo();

        device.bindType = getStringValue(upDevice, "DI-Product.bindType");
        device.bindTime = getStringValue(upDevice, "DI-Basic.bindTime");

        device.comunicationMode = getStringValue(upDevice, "DI-Product.comunicationMode");
        device.deviceId = upDevice.deviceId();
        device.deviceName = getStringValue(upDevice, "DI-Basic.displayName");
        device.online = getBoolValue(upDevice, "DI-Basic.online");

        device.deviceType = upDevice.getInfo().typeCode();
        device.deviceRole = getStringValue(upDevice, "DI-Basic.deviceRole");
        device.deviceRoleType = getStringValue(upDevice, "DI-Basic.deviceRoleType");

        device.imageAddr1 = getStringValue(upDevice, "DI-Product.imageAddr1");
        device.imageAddr2 = getStringValue(upDevice, "DI-Product.imageAddr2");

        device.model = upDevice.getInfo().model();// 设备的型号
        device.deviceGroupType = getStringValue(upDevice, "DI-Basic.deviceGroupType");
        device.configType = getStringValue(upDevice, "DI-Product.configType");

        // wifiType is filled from the "DI-Basic.typeId" extra, not from a key named after wifi.
        device.wifiType = getStringValue(upDevice, "DI-Basic.typeId");
        device.netType = getStringValue(upDevice, "DI-Basic.deviceNetType");

        device.deviceOnlineStatus = upDevice.getDeviceOnlineStatus();
        device.deviceOnlineStatusV2 = upDevice.getDeviceOnlineV2Status();
        device.cardPageImg = getStringValue(upDevice, "DI-Product.cardPageImg");
        device.cardPageIcon = getStringValue(upDevice, "DI-Product.cardPageIcon");

        device.smallCardSort = getIntValue(upDevice, "DI-Product.smallCardSort");
        device.largeCardSort = getIntValue(upDevice, "DI-Product.largeCardSort");

        // Logs both online states right after they are read, before any relation or card data is
        // filled in.
        Log.logger().debug("updevice-plugins deviceId={}, updevice-plugins create onlinestatus={}, onlinestatusV2={}", device.deviceId, device.deviceOnlineStatus, device.deviceOnlineStatusV2);

        device.ownerId = getStringValue(upDevice, "DI-Relation.ownerId");
        // The owner id extra is read twice, so ownerId and ownerInfo.userId always hold the same
        // value.
        device.ownerInfo = new OwnerInfo();
        device.ownerInfo.mobile = getStringValue(upDevice, "DI-Relation.ownerPhone");
        device.ownerInfo.userId = getStringValue(upDevice, "DI-Relation.ownerId");
        device.ownerInfo.ucUserId = getStringValue(upDevice, "DI-Relation.ucUserId");

        device.permission = new Permission();
        device.permission.authType = getStringValue(upDevice, "DI-Permission.authType");
        // Each permission flag is false unless its extra is a real Boolean true, so a device
        // without permission data reads as having none.
        device.permission.auth = new Auth();
        device.permission.auth.control = getBoolValue(upDevice, "DI-Permission.ctrl");
        device.permission.auth.edit = getBoolValue(upDevice, "DI-Permission.edit");
        device.permission.auth.view = getBoolValue(upDevice, "DI-Permission.view");

        device.room = new Room();
        device.room.familyId = getStringValue(upDevice, "DI-Relation.familyId");
        device.room.roomId = getStringValue(upDevice, "DI-Basic.roomId");
        device.room.roomName = getStringValue(upDevice, "DI-Basic.room");
        device.devFloorId = getStringValue(upDevice, "DI-Relation.devFloorId");
        device.devFloorOrderId = getStringValue(upDevice, "DI-Relation.devFloorOrderId");
        device.devFloorName = getStringValue(upDevice, "DI-Relation.devFloorName");

        device.noKeepAlive = getIntValue(upDevice, "DI-Product.noKeepAlive");
        device.twoGroupingName = getStringValue(upDevice, "DI-Product.twoGroupingName");
        device.categoryGrouping = getStringValue(upDevice, "DI-Product.categoryGrouping");

        device.parentId = getStringValue(upDevice, "DI-Basic.parentId");
        // 卡片信息优先于扩展数据中的排序和状态
        UpDeviceCardInfo cardInfo = upDevice.getDeviceCardInfo(deviceModelId);
        // Example: with extra cardSort 5 and card info sort 2, the result is 2; with no card info
        // it stays 5, or 0 if the extra is also missing. Both extras are read even when card info
        // later replaces them.
        int cardSort = getIntValue(upDevice, "DI-Product.cardSort");
        int cardStatus = getIntValue(upDevice, "DI-Product.cardStatus");
        if (null != cardInfo) {
            cardSort = cardInfo.getCardSort();
            cardStatus = cardInfo.getCardStatus();
        }
        device.cardSort = cardSort;
        device.cardStatus = cardStatus;

        device.deviceAggregateType = getStringValue(upDevice, "DI-Basic.deviceAggregateType");
        device.aggregationParentId = getStringValue(upDevice, "DI-Product.aggregationParentId");
        device.supportAggregationFlag = getIntValue(upDevice, "DI-Product.supportAggregationFlag");
        device.deviceGroupId = getStringValue(upDevice, "DI-Basic.deviceGroupId");

        // The extra keys "supportShared" and "sharedDeviceFlag" differ from the field names
        // isSupportShare and isSharedDevice.
        device.isSupportShare = getBoolValue(upDevice, "DI-Product.supportShared");
        device.isSharedDevice = getBoolValue(upDevice, "DI-Product.sharedDeviceFlag");

        device.attachmentSortCode = getIntValue(upDevice, "DI-Basic.attachmentSortCode");
        device.isRebind = getBoolValue(upDevice, "DI-Product.reBind");
        device.accessType = getStringValue(upDevice, "DI-Product.accessType");

        device.displayedInHomePage = getIntValue(upDevice, "DI-Product.displayedInHomePage");
        device.deviceLabel = getListStringValue(upDevice, "DI-Product.deviceLabel");
        device.seriesType = getStringValue(upDevice, "DI-Product.seriesType");
        device.switchKeySplit = getBoolValue(upDevice, "DI-Product.switchKeySplit");

        Log.logger().debug("updevice-plugins deviceId={}, updevice-plugins create deviceAggregateType={}", device.deviceId, device.deviceAggregateType);
        return device;
    }

    /**
     * A missing device, missing info or non-List value gives the immutable empty list. The cast is
     * unchecked, so elements are not verified to be Strings and a wrong element type only fails
     * when a caller reads it.
     */
    private static List<String> getListStringValue(UpDevice upDevice, String type) {
        List<String> strValue = Collections.emptyList();
        if (upDevice == null || upDevice.getInfo() == null) {
            return strValue;
        }
        Object obj = upDevice.getInfo().getExtra(type);
        if (obj instanceof List) {
            strValue = (List<String>) obj;
        }
        return strValue;
    }

    /**
     * Only a Boolean instance counts; a string such as "true" or a number 1 still yields false.
     */
    private static boolean getBoolValue(UpDevice upDevice, String type) {
        boolean boolValue = false;
        if (upDevice == null || upDevice.getInfo() == null) {
            return boolValue;
        }
        Object obj = upDevice.getInfo().getExtra(type);
        if (obj instanceof Boolean) {
            boolValue = (boolean) obj;
        }
        return boolValue;
    }

    /**
     * Returns null for a missing device or info and for any non-String value, so a numeric extra
     * under a string key is silently dropped.
     */
    private static String getStringValue(UpDevice upDevice, String type) {
        String strValue = null;
        if (upDevice == null || upDevice.getInfo() == null) {
            return strValue;
        }
        Object obj = upDevice.getInfo().getExtra(type);
        if (obj instanceof String) {
            strValue = (String) obj;
        }
        return strValue;
    }

    /**
     * Only an Integer instance is unboxed; a Long, a Double or a numeric string such as "3" yields
     * 0, the same as a missing value.
     */
    private static int getIntValue(UpDevice upDevice, String type) {
        int intValue = 0;
        if (upDevice == null || upDevice.getInfo() == null) {
            return intValue;
        }
        Object obj = upDevice.getInfo().getExtra(type);
        if (obj instanceof Integer) {
            intValue = (int) obj;
        }
        return intValue;
    }

    /**
     * Owner details taken from the "DI-Relation" extras; each field is null when its extra is
     * absent.
     */
    static class OwnerInfo {
        String mobile;
        String userId;
        String ucUserId;

        /**
         * Same null rule as the outer toMap: a null holder yields an empty map.
         */
        public static Map<String, Object> toMap(OwnerInfo model) {
            Map<String, Object> map = new HashMap<>();
            if (model == null) {
                return map;
            }
            map.put("mobile", model.mobile);
            map.put("userId", model.userId);
            map.put("ucUserId", model.ucUserId);
            return map;
        }
    }

    /**
     * Holds the auth type string and the nested Auth flags, serialised as two levels of maps.
     */
    static class Permission {
        String authType;
        Auth auth;

        public static Map<String, Object> toMap(Permission model) {
            Map<String, Object> map = new HashMap<>();
            if (model == null) {
                return map;
            }
            map.put("authType", model.authType);
            // Auth.toMap gives an empty map for a null auth, so the "auth" key is always present
            // whenever the Permission itself is non-null.
            map.put("auth", Auth.toMap(model.auth));
            return map;
        }
    }

    /**
     * Three access flags, each filled by getBoolValue and so defaulting to false.
     */
    static class Auth {
        boolean control;
        boolean edit;
        boolean view;

        public static Map<String, Object> toMap(Auth model) {
            Map<String, Object> map = new HashMap<>();
            if (model == null) {
                return map;
            }
            map.put("control", model.control);
            map.put("edit", model.edit);
            map.put("view", model.view);
            return map;
        }
    }

    /**
     * Room placement; familyId comes from a "DI-Relation" key while roomId and roomName come from
     * "DI-Basic" keys.
     */
    static class Room {
        String familyId;
        String roomId;
        String roomName;

        public static Map<String, Object> toMap(Room model) {
            Map<String, Object> map = new HashMap<>();
            if (model == null) {
                return map;
            }
            map.put("familyId", model.familyId);
            map.put("roomId", model.roomId);
            map.put("roomName", model.roomName);
            return map;
        }
    }
}
