/*
 * Holds one device's data as private fields, each written by a setter that stores its argument
 * unchecked, so null strings and any int value are kept as given. Three nested static classes
 * carry structured parts: OwnerDetail for the owner, and PermissionDetail wrapping an AuthDetail
 * of three boolean flags. The room is a RoomInfo from the parent model package. Setters may run in
 * any order, and a field never set keeps the Java default of null, false or zero.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model.h5;

import com.galdarix.uhome.uplus.plugin.upfamily.model.RoomInfo;

public class DeviceInfoModel {

    private String apptypeName;
    private String brand;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String deviceRole;
    private String deviceRoleType;

    private String imageAddr1;
    private String imageAddr2;
    /**
     * Written by setOnline rather than a setter named after the field, and false until that setter
     * runs.
     */
    private boolean isOnline;
    private String model;
    private String wifiType;

    //Device Detail
    private String prodNo;
    private String bindType;
    private String bindTime;
    private String comunicationMode;

    /**
     * Kept apart from ownerInfo: no setter copies ownerInfo's userId here or the reverse, so the
     * two values can differ.
     */
    private String ownerId;
    //owner info
    private OwnerDetail ownerInfo;

    //permission
    private PermissionDetail permission;

    //room info
    private RoomInfo room;

    private String devFloorId;
    private String devFloorOrderId;
    private String devFloorName;
    private String deviceNetType;

    /**
     * An int, so it reads as zero when never set, and setNoKeepAlive accepts any value, negatives
     * included.
     */
    private int noKeepAlive;

    /**
     * These three flags default to false and are independent: setting one never changes another.
     */
    private boolean supportShared;
    private boolean sharedDeviceFlag;
    private boolean reBind;

    public void setApptypeName(String apptypeName) {
        this.apptypeName = apptypeName;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceRole(String deviceRole) {
        this.deviceRole = deviceRole;
    }

    public void setDeviceRoleType(String deviceRoleType) {
        this.deviceRoleType = deviceRoleType;
    }

    public void setImageAddr1(String imageAddr1) {
        this.imageAddr1 = imageAddr1;
    }

    public void setImageAddr2(String imageAddr2) {
        this.imageAddr2 = imageAddr2;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setWifiType(String wifiType) {
        this.wifiType = wifiType;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public void setComunicationMode(String comunicationMode) {
        this.comunicationMode = comunicationMode;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Keeps the caller's reference, so later changes made through that OwnerDetail show up in this
     * model too.
     */
    public void setOwnerInfo(OwnerDetail ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    /**
     * Shares the caller's PermissionDetail, and with it the nested AuthDetail, rather than copying
     * either.
     */
    public void setPermission(PermissionDetail permission) {
        this.permission = permission;
    }

    /**
     * Stores the RoomInfo reference as given; null leaves the device without a room.
     */
    public void setRoom(RoomInfo room) {
        this.room = room;
    }

    public void setDevFloorId(String devFloorId) {
        this.devFloorId = devFloorId;
    }

    public void setDevFloorOrderId(String devFloorOrderId) {
        this.devFloorOrderId = devFloorOrderId;
    }

    public void setDevFloorName(String devFloorName) {
        this.devFloorName = devFloorName;
    }

    public void setDeviceNetType(String deviceNetType) {
        this.deviceNetType = deviceNetType;
    }

    public void setNoKeepAlive(int noKeepAlive) {
        this.noKeepAlive = noKeepAlive;
    }

    public void setSupportShared(boolean supportShared) {
        this.supportShared = supportShared;
    }

    public void setSharedDeviceFlag(boolean sharedDeviceFlag) {
        this.sharedDeviceFlag = sharedDeviceFlag;
    }

    public void setReBind(boolean reBind) {
        this.reBind = reBind;
    }

    /**
     * Owner contact data; mobile and userId are both null until their setters run.
     */
    public static class OwnerDetail {

        private String mobile;
        private String userId;

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

    }

    /**
     * Pairs an authType string with an AuthDetail; nothing here checks that the string matches the
     * flag values.
     */
    public static class PermissionDetail {

        private AuthDetail auth;
        private String authType;

        public void setAuth(AuthDetail auth) {
            this.auth = auth;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }
    }

    /**
     * Three independent flags, all false by default, so setting control does not also set view or
     * set.
     */
    public static class AuthDetail {
        private boolean control;
        private boolean set;
        private boolean view;

        public void setControl(boolean control) {
            this.control = control;
        }

        public void setSet(boolean set) {
            this.set = set;
        }

        public void setView(boolean view) {
            this.view = view;
        }
    }
}
