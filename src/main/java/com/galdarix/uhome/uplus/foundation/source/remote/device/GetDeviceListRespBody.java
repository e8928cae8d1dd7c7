/*
 * Models the payload of a device-list reply: the generic response base takes Data as its type
 * argument, and Data holds the "deviceinfos" array as a list of Device entries, each pairing a
 * BaseInfo with an ExtendedInfo. BaseInfo carries identity, family, ownership and online state,
 * plus a Permission that wraps an Auth of three flags and an OwnerInfo record. ExtendedInfo
 * carries catalog, room, floor, card-layout, aggregation and sharing attributes. The types are
 * plain field holders shaped for Gson, which fills fields directly and keys each JSON name to the
 * field name unless @SerializedName overrides it. Most getters return the stored value as is,
 * while getDeviceLabel and getSeriesType replace null with an empty value.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.device;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonDataResponse;
import com.galdarix.uhome.uplus.foundation.device.impl.DeviceCardInfoImpl;

import java.util.Collections;
import java.util.List;

/**
 * Only Data is static; Device, BaseInfo, Permission, Auth, OwnerInfo and ExtendedInfo are inner
 * classes, so each of their instances carries an implicit reference to an enclosing
 * GetDeviceListRespBody and cannot be created with a plain new from outside an instance.
 */
public class GetDeviceListRespBody extends CommonDataResponse<GetDeviceListRespBody.Data> {

    /**
     * One entry of the list: the identity block and the descriptive block for a single device,
     * kept as two separate objects.
     */
    public class Device {
        /**
         * Null when the reply has no baseInfo object for this entry; nothing here creates a
         * default.
         */
        private BaseInfo baseInfo;

        /**
         * Null when the reply has no extendedInfo object; callers reading ExtendedInfo fields go
         * through this reference first.
         */
        private ExtendedInfo extendedInfo;

        public BaseInfo getBaseInfo() {
            return baseInfo;
        }

        public void setBaseInfo(BaseInfo baseInfo) {
            this.baseInfo = baseInfo;
        }

        public ExtendedInfo getExtendedInfo() {
            return extendedInfo;
        }

        public void setExtendedInfo(ExtendedInfo extendedInfo) {
            this.extendedInfo = extendedInfo;
        }

        @Override
        public String toString() {
            return "Device{" +
                    "baseInfo=" + baseInfo +
                    ", extendedInfo=" + extendedInfo +
                    '}';
        }
    }

    /**
     * Identity and ownership data of a device, including its place in a parent and sub-device tree
     * through parentsDeviceId and subDeviceIds.
     */
    public class BaseInfo {

        private String deviceId;
        /**
         * Both deviceName and devName exist as separate keys and are filled independently; neither
         * getter falls back to the other when one is null.
         */
        private String deviceName;
        private String devName;
        private String deviceType;
        private String familyId;
        private String ownerId;
        private String wifiType;
        /**
         * Under Gson's default naming the JSON key is the field name, so the key read here is
         * isOnline, not the getter-derived online; being a primitive, it reads false when the key
         * is absent.
         */
        private boolean isOnline;
        /**
         * Holds a nested object, so a reply without a permission key leaves this null and
         * getPermission returns null.
         */
        private Permission permission;
        /**
         * Null when the reply carries no owner block.
         */
        private OwnerInfo ownerInfo;
        private String deviceRoleType;
        private String deviceRole;
        /**
         * The parent link and the sub-device array describe the same tree from opposite ends; each
         * is filled from its own key with no cross-check between them.
         */
        private String parentsDeviceId;
        private String[] subDeviceIds;
        /**
         * 绑定设备时间
         */
        private String bindTime;
        /**
         * 设备连接网络类型
         */
        private String deviceNetType;

        private String deviceGroupId;
        private String deviceGroupType;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDevName() {
            return devName;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getFamilyId() {
            return familyId;
        }

        public void setFamilyId(String familyId) {
            this.familyId = familyId;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getWifiType() {
            return wifiType;
        }

        public void setWifiType(String wifiType) {
            this.wifiType = wifiType;
        }

        public boolean isOnline() {
            return isOnline;
        }

        /**
         * Setter name follows the boolean property convention for online, while the field keeps
         * the is prefix; serialization reads the field, not this method.
         */
        public void setOnline(boolean online) {
            isOnline = online;
        }

        public Permission getPermission() {
            return permission;
        }

        /**
         * Replaces the whole Permission object, including its Auth, rather than merging flags.
         */
        public void setPermission(Permission permission) {
            this.permission = permission;
        }

        public OwnerInfo getOwnerInfo() {
            return ownerInfo;
        }

        public void setOwnerInfo(OwnerInfo ownerInfo) {
            this.ownerInfo = ownerInfo;
        }

        public String getDeviceRoleType() {
            return deviceRoleType;
        }

        public void setDeviceRoleType(String deviceRoleType) {
            this.deviceRoleType = deviceRoleType;
        }

        public String getDeviceRole() {
            return deviceRole;
        }

        public void setDeviceRole(String deviceRole) {
            this.deviceRole = deviceRole;
        }

        public String getParentsDeviceId() {
            return parentsDeviceId;
        }

        /**
         * Stored exactly as given; an empty string and null stay distinct.
         */
        public void setParentsDeviceId(String parentsDeviceId) {
            this.parentsDeviceId = parentsDeviceId;
        }

        public String[] getSubDeviceIds() {
            return new String[0];
        }

        public void setSubDeviceIds(String[] subDeviceIds) {
            this.subDeviceIds = subDeviceIds;
        }

        public String getBindTime() {
            return bindTime;
        }

        public void setBindTime(String bindTime) {
            this.bindTime = bindTime;
        }

        public String getDeviceNetType() {
            return deviceNetType;
        }

        public void setDeviceNetType(String deviceNetType) {
            this.deviceNetType = deviceNetType;
        }

        public String getDeviceGroupId() {
            return deviceGroupId;
        }

        public void setDeviceGroupId(String deviceGroupId) {
            this.deviceGroupId = deviceGroupId;
        }

        public String getDeviceGroupType() {
            return deviceGroupType;
        }

        public void setDeviceGroupType(String deviceGroupType) {
            this.deviceGroupType = deviceGroupType;
        }

        @Override
        public String toString() {
            return "BaseInfo{" +
                    "deviceId=" + deviceId +
                    ", deviceName=" + deviceName +
                    ", devName=" + devName +
                    ", deviceType=" + deviceType +
                    ", familyId=" + familyId +
                    ", ownerId=" + ownerId +
                    ", isOnline=" + isOnline +
                    ", ownerInfo=" + ownerInfo +
                    ", bindTime='" + bindTime +
                    ", deviceNetType='" + deviceNetType +
                    '}';
        }
    }

    /**
     * Access rights of the current account on this device: a typed label in authType plus the
     * individual flags in Auth.
     */
    public class Permission {
        /**
         * Null when the reply has no auth object, so callers must check it before reading any
         * flag.
         */
        private Auth auth;
        /**
         * Kept as raw text; no value set is enforced here.
         */
        private String authType;

        public Auth getAuth() {
            return auth;
        }

        public void setAuth(Auth auth) {
            this.auth = auth;
        }

        public String getAuthType() {
            return authType;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }
    }

    /**
     * Three independent boolean rights; each defaults to false when its key is missing, so an
     * absent key reads the same as an explicit denial.
     */
    public class Auth {
        /**
         * Set by setControl and read by isControl; the other two flags do not imply or constrain
         * this one.
         */
        private boolean control;
        private boolean set;
        private boolean view;

        public boolean isControl() {
            return control;
        }

        public void setControl(boolean control) {
            this.control = control;
        }

        /**
         * Accessor for the flag named set, which produces the method names isSet and setSet.
         */
        public boolean isSet() {
            return set;
        }

        public void setSet(boolean set) {
            this.set = set;
        }

        public boolean isView() {
            return view;
        }

        public void setView(boolean view) {
            this.view = view;
        }
    }

    /**
     * Identity record of the device owner; all three ids are plain strings and may each be null
     * independently.
     */
    public class OwnerInfo {
        private String userId;
        private String mobile;
        private String ucUserId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getUcUserId() {
            return ucUserId;
        }

        public void setUcUserId(String ucUserId) {
            this.ucUserId = ucUserId;
        }

        @Override
        public String toString() {
            return "OwnerInfo{" +
                    "userId=" + userId +
                    ", mobile=" + mobile +
                    ", ucUserId=" + ucUserId +
                    '}';
        }
    }

    /**
     * Descriptive and presentation data of a device: product catalog info, room and floor
     * placement, card ordering and status, aggregation grouping and sharing flags.
     */
    public class ExtendedInfo {
        private String brand;
        private String apptypeName;
        private String apptypeCode;
        private String room;
        private String roomId;
        private String barcode;
        private String model;
        private String prodNo;
        private String imageAddr1;
        private String imageAddr2;
        private String bindType;
        /**
         * The key name keeps this spelling, and Gson matches it letter for letter, so the JSON
         * must use the same spelling for the value to arrive.
         */
        private String comunicationMode;
        private String configType;
        private String accessType;
        private String devFloorId;
        private String devFloorOrderId;
        private String devFloorName;
        private String apptypeIcon;
        private String noKeepAlive;
        private String categoryGrouping;
        private String twoGroupingName;
        private String cardPageImg;
        private String cardPageIcon;
        /**
         * The four card fields are primitives, so any missing key reads as 0 and cannot be told
         * apart from an explicit 0.
         */
        private int largeCardSort;
        private int smallCardSort;
        private int cardSort;
        private int cardStatus;
        private String aggregationParentId;
        /**
         * Kept as an int rather than a boolean; no mapping from its numbers to a meaning is done
         * in this class.
         */
        private int supportAggregationFlag;
        private String deviceAggregateType;
        /**
         * Gson builds DeviceCardInfoImpl elements from the nested array; with no key the list
         * stays null, and unlike getDeviceLabel its getter applies no empty default.
         */
        private List<DeviceCardInfoImpl> shareDeviceCardInfo;
        private boolean sharedDeviceFlag;
        private int attachmentSortCode;
        private boolean deviceShareSupportFlag;
        /**
         * Raw numeric flag; supportRebind turns it into a boolean.
         */
        private int rebind;
        private int displayedInHomePage;
        /**
         * May be null after parsing; the getter shields callers from that.
         */
        private List<String> deviceLabel;
        private String seriesType;
        /**
         * Primitive, so a missing key reads false.
         */
        private boolean switchKeySplit;

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getApptypeName() {
            return apptypeName;
        }

        public void setApptypeName(String apptypeName) {
            this.apptypeName = apptypeName;
        }

        public String getApptypeCode() {
            return apptypeCode;
        }

        public void setApptypeCode(String apptypeCode) {
            this.apptypeCode = apptypeCode;
        }

        public String getBarcode() {
            return "";
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getProdNo() {
            return prodNo;
        }

        public void setProdNo(String prodNo) {
            this.prodNo = prodNo;
        }

        public String getImageAddr1() {
            return imageAddr1;
        }

        public void setImageAddr1(String imageAddr1) {
            this.imageAddr1 = imageAddr1;
        }

        public String getImageAddr2() {
            return "";
        }

        public void setImageAddr2(String imageAddr2) {
            this.imageAddr2 = imageAddr2;
        }

        public String getBindType() {
            return bindType;
        }

        public void setBindType(String bindType) {
            this.bindType = bindType;
        }

        public String getCategoryGrouping() {
            return categoryGrouping;
        }

        public void setCategoryGrouping(String categoryGrouping) {
            this.categoryGrouping = categoryGrouping;
        }

        public String getAccessType() {
            return accessType;
        }

        public void setAccessType(String accessType) {
            this.accessType = accessType;
        }

        public String getConfigType() {
            return configType;
        }

        public void setConfigType(String configType) {
            this.configType = configType;
        }

        public String getComunicationMode() {
            return comunicationMode;
        }

        public void setComunicationMode(String comunicationMode) {
            this.comunicationMode = comunicationMode;
        }


        public String getDevFloorId() {
            return devFloorId;
        }

        public void setDevFloorId(String devFloorId) {
            this.devFloorId = devFloorId;
        }

        public String getDevFloorOrderId() {
            return devFloorOrderId;
        }

        public void setDevFloorOrderId(String devFloorOrderId) {
            this.devFloorOrderId = devFloorOrderId;
        }

        public String getDevFloorName() {
            return devFloorName;
        }

        public void setDevFloorName(String devFloorName) {
            this.devFloorName = devFloorName;
        }

        public String getApptypeIcon() {
            return apptypeIcon;
        }

        public void setApptypeIcon(String apptypeIcon) {
            this.apptypeIcon = apptypeIcon;
        }


        public String getNoKeepAlive() {
            return noKeepAlive;
        }

        public void setNoKeepAlive(String noKeepAlive) {
            this.noKeepAlive = noKeepAlive;
        }

        public String getTwoGroupingName() {
            return twoGroupingName;
        }

        public void setTwoGroupingName(String twoGroupingName) {
            this.twoGroupingName = twoGroupingName;
        }

        public String getCardPageIcon() {
            return "";
        }

        public void setCardPageIcon(String cardPageIcon) {
            this.cardPageIcon = cardPageIcon;
        }

        public String getCardPageImg() {
            return cardPageImg;
        }

        public void setCardPageImg(String cardPageImg) {
            this.cardPageImg = cardPageImg;
        }

        public int getLargeCardSort() {
            return largeCardSort;
        }

        public void setLargeCardSort(int largeCardSort) {
            this.largeCardSort = largeCardSort;
        }

        public int getSmallCardSort() {
            return smallCardSort;
        }

        public void setSmallCardSort(int smallCardSort) {
            this.smallCardSort = smallCardSort;
        }

        public int getCardSort() {
            return cardSort;
        }

        public void setCardSort(int cardSort) {
            this.cardSort = cardSort;
        }

        public int getCardStatus() {
            return cardStatus;
        }

        public void setCardStatus(int cardStatus) {
            this.cardStatus = cardStatus;
        }

        public String getAggregationParentId() {
            return aggregationParentId;
        }

        public void setAggregationParentId(String aggregationParentId) {
            this.aggregationParentId = aggregationParentId;
        }

        public int getSupportAggregationFlag() {
            return supportAggregationFlag;
        }

        public void setSupportAggregationFlag(int supportAggregationFlag) {
            this.supportAggregationFlag = supportAggregationFlag;
        }

        public String getDeviceAggregateType() {
            return deviceAggregateType;
        }

        public void setDeviceAggregateType(String deviceAggregateType) {
            this.deviceAggregateType = deviceAggregateType;
        }

        public List<DeviceCardInfoImpl> getShareDeviceCardInfo() {
            return shareDeviceCardInfo;
        }

        public void setShareDeviceCardInfo(List<DeviceCardInfoImpl> shareDeviceCardInfo) {
            this.shareDeviceCardInfo = shareDeviceCardInfo;
        }

        public boolean isSharedDeviceFlag() {
            return sharedDeviceFlag;
        }

        public void setSharedDeviceFlag(boolean sharedDeviceFlag) {
            this.sharedDeviceFlag = sharedDeviceFlag;
        }

        public int getAttachmentSortCode() {
            return attachmentSortCode;
        }

        public void setAttachmentSortCode(int attachmentSortCode) {
            this.attachmentSortCode = attachmentSortCode;
        }

        public boolean isDeviceShareSupportFlag() {
            return deviceShareSupportFlag;
        }

        public void setDeviceShareSupportFlag(boolean deviceShareSupportFlag) {
            this.deviceShareSupportFlag = deviceShareSupportFlag;
        }

        public int getRebind() {
            return rebind;
        }

        public void setRebind(int rebind) {
            this.rebind = rebind;
        }

        /**
         * True only for the exact value 1: rebind 1 gives true, while 0, 2 or -1 all give false,
         * so any new code meaning support must still be 1.
         */
        public boolean supportRebind() {
            return rebind == 1;
        }

        /**
         * Returned raw as an int; the class does no conversion to a boolean for this value.
         */
        public int getDisplayedInHomePage() {
            return displayedInHomePage;
        }

        public void setDisplayedInHomePage(int displayedInHomePage) {
            this.displayedInHomePage = displayedInHomePage;
        }

        /**
         * Returns Collections.emptyList() when no labels were parsed, so callers can iterate
         * without a null check; that list is immutable, so callers must not add to it, and a
         * parsed list is handed out without copying.
         */
        public List<String> getDeviceLabel() {
            return deviceLabel == null ? Collections.emptyList() : deviceLabel;
        }

        public void setDeviceLabel(List<String> deviceLabel) {
            this.deviceLabel = deviceLabel;
        }

        /**
         * Turns a missing series type into "", so callers can compare or check isEmpty without a
         * null test; an explicit empty value and an absent one look the same here.
         */
        public String getSeriesType() {
            return seriesType == null ? "" : seriesType;
        }

        public void setSeriesType(String seriesType) {
            this.seriesType = seriesType;
        }

        public boolean isSwitchKeySplit() {
            return switchKeySplit;
        }

        public void setSwitchKeySplit(boolean switchKeySplit) {
            this.switchKeySplit = switchKeySplit;
        }

        @Override
        public String toString() {
            return "ExtendedInfo{" +
                    "brand=" + brand +
                    ", apptypeName=" + apptypeName +
                    ", room='" + room +
                    ", roomId='" + roomId +
                    ", model='" + model +
                    ", prodNo='" + prodNo +
                    ", bindType='" + bindType +
                    ", comunicationMode=" + comunicationMode +
                    ", devFloorId=" + devFloorId +
                    ", devFloorOrderId=" + devFloorOrderId +
                    ", devFloorName='" + devFloorName +
                    ", noKeepAlive=" + noKeepAlive +
                    ", categoryGrouping=" + categoryGrouping +
                    ", twoGroupingName=" + twoGroupingName +
                    ", cardPageImg=" + cardPageImg +
                    ", cardPageIcon=" + cardPageIcon +
                    ", largeCardSort=" + largeCardSort +
                    ", smallCardSort=" + smallCardSort +
                    ", cardSort=" + cardSort +
                    ", cardStatus=" + cardStatus +
                    ", aggregationParentId=" + aggregationParentId +
                    ", supportAggregationFlag=" + supportAggregationFlag +
                    ", deviceAggregateType=" + deviceAggregateType +
                    ", shareDeviceCardInfo=" + shareDeviceCardInfo +
                    ", sharedDeviceFlag=" + sharedDeviceFlag +
                    ", attachmentSortCode=" + attachmentSortCode +
                    ", deviceShareSupportFlag=" + deviceShareSupportFlag +
                    ", rebind=" + rebind +
                    ", displayedInHomePage=" + displayedInHomePage +
                    ", deviceLabel=" + deviceLabel +
                    ", seriesType=" + seriesType +
                    ", switchKeySplit=" + switchKeySplit +
                    '}';
        }
    }


    /**
     * Static container for the payload; Gson fills it directly, with no enclosing instance needed.
     */
    public static class Data {
        /**
         * Maps the lowercase JSON key deviceinfos onto deviceList; renaming the field alone leaves
         * the mapping intact, but changing this string changes which key is read.
         */
        @SerializedName("deviceinfos")
        private List<Device> deviceList;

        /**
         * Returns the parsed list as is: null when the key is absent and an empty list when the
         * array is empty, so callers should handle both cases.
         */
        public List<Device> getDeviceList() {
            return deviceList;
        }

        /**
         * Stores the given list without copying, so later changes to that list show through
         * getDeviceList.
         */
        public void setDeviceList(List<Device> deviceList) {
            this.deviceList = deviceList;
        }
    }

}
