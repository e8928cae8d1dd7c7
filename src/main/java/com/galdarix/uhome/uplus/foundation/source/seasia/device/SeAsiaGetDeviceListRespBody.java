/*
 * Response bean for the device-list call, extending CommonResponse with a data field. A device is
 * reached through data, then deviceList, then each Device's baseInfo and extendedInfo. Owner and
 * permission are nested inside baseInfo, and the three auth flags sit inside permission. Only
 * getters exist, so nothing in this code fills the fields, and each object on that path can be
 * null and must be checked before stepping down.
 */
package com.galdarix.uhome.uplus.foundation.source.seasia.device;

import com.galdarix.uhome.upcloud.common.CommonResponse;

import java.util.List;

/**
 * The user's devices: base info (ids, type, state, owner, permission) and extended info (room,
 * product).
 */
public class SeAsiaGetDeviceListRespBody extends CommonResponse {
    /**
     * Null when unset, so callers check it before calling getDeviceList.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Can be null as well as empty, and callers need to handle both before iterating.
         */
        private List<Device> deviceList;

        public List<Device> getDeviceList() {
            return deviceList;
        }
    }

    /**
     * One list entry pairing base info with extended info. Either half can be null independently
     * of the other.
     */
    public static class Device {
        private BaseInfo baseInfo;
        private ExtendedInfo extendedInfo;

        public BaseInfo getBaseInfo() {
            return baseInfo;
        }

        public ExtendedInfo getExtendedInfo() {
            return extendedInfo;
        }
    }

    public static class BaseInfo {
        private String deviceId;
        private String deviceName;
        private String wifiType;
        private String deviceType;
        /**
         * Primitive, so a missing value reads as false and cannot be told apart from a device
         * reported offline.
         */
        private boolean online;
        /**
         * Another device's id held as text. Nothing here checks that it matches a deviceId
         * elsewhere in the same list.
         */
        private String parentsDeviceId;
        private String deviceRole;
        private String deviceRoleType;
        /**
         * Kept as a string and not parsed to a time.
         */
        private String bindTime;
        private String familyId;
        /**
         * Nested object that stays null when unset, like permission below.
         */
        private OwnerInfo ownerInfo;
        private Permission permission;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getWifiType() {
            return wifiType;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public boolean isOnline() {
            return online;
        }

        public String getParentsDeviceId() {
            return parentsDeviceId;
        }

        public String getDeviceRole() {
            return deviceRole;
        }

        public String getDeviceRoleType() {
            return deviceRoleType;
        }

        public String getBindTime() {
            return bindTime;
        }

        public String getFamilyId() {
            return familyId;
        }

        public OwnerInfo getOwnerInfo() {
            return ownerInfo;
        }

        public Permission getPermission() {
            return permission;
        }
    }

    /**
     * Room, product and type details. Every field is a string and none is parsed or checked, so an
     * id and its name can disagree.
     */
    public static class ExtendedInfo {
        private String room;
        private String roomId;
        private String brand;
        private String model;
        private String prodNo;
        private String apptypeName;
        private String apptypeCode;
        private String imageAddr1;

        public String getRoom() {
            return room;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }

        public String getProdNo() {
            return prodNo;
        }

        public String getApptypeName() {
            return apptypeName;
        }

        public String getApptypeCode() {
            return apptypeCode;
        }

        public String getImageAddr1() {
            return imageAddr1;
        }
    }

    /**
     * Owner identity with two separate id strings, userId and ucUserId, plus a mobile number.
     * Nothing here relates the two ids.
     */
    public static class OwnerInfo {
        private String userId;
        private String mobile;
        private String ucUserId;

        public String getUserId() {
            return userId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUcUserId() {
            return ucUserId;
        }
    }

    /**
     * An authType string plus the three flags held in a separate Auth object, which itself can be
     * null.
     */
    public static class Permission {
        private String authType;
        private Auth auth;

        public String getAuthType() {
            return authType;
        }

        public Auth getAuth() {
            return auth;
        }
    }

    /**
     * Three primitive flags. Any that is absent reads false, the same as an explicit false.
     */
    public static class Auth {
        private boolean control;
        private boolean set;
        private boolean view;

        public boolean isControl() {
            return control;
        }

        public boolean isSet() {
            return set;
        }

        public boolean isView() {
            return view;
        }
    }
}
