/*
 * Holds a flat snapshot of a Rust user-domain DeviceInfo behind the DeviceInfo interface. Fields
 * are set only in fromRustDeviceInfo, which copies values from the Rust model, renames several of
 * them, flattens the owner and permission sub-objects, and converts share card infos through
 * RustDeviceCardInfoImpl. The getters then return the stored values, narrowing long fields to int
 * or treating a stored 1 as true and anything else as false. A few members return fixed values
 * instead of stored data: image2, the card page icon, the large and small card sorts, and the
 * clone map.
 */
package com.galdarix.uhome.uplus.foundation.strategy.device;

import com.galdarix.uhome.uplus.foundation.device.DeviceCardInfo;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RustDeviceInfoImpl implements DeviceInfo {

    private boolean online;
    private String model;
    private String deviceId;
    private String typeId;
    private String roomName;
    private String deviceName;
    private String familyDeviceName;
    private String familyId;
    private String roomId;
    private String brand;
    private String prodNo;
    private String barcode;
    private String category;
    private String categoryGrouping;
    private String bindTime;
    private String deviceNetType;
    private String deviceGroupId;
    private String deviceGroupType;
    private String image1;
    private String bindType;
    private String accessType;
    private String communicationMode;
    private String appTypeIcon;
    private String ownerId;
    private String ownerPhone;
    private String ucUserId;

    private String typeCode;
    private String typeName;
    private String authType;
    /**
     * Set from the Rust configType, next to authType, in the permission part of the conversion.
     */
    private String configType;
    private boolean canCtrl;
    private boolean canEdit;
    private boolean canView;
    private List<String> subDevIds;
    private String parentId;
    private String deviceRole;
    private String deviceRoleType;
    private String categoryCode;
    private String deviceFloorId;
    private String deviceFloorOrderId;
    private String deviceFloorName;
    /**
     * Stored as 1 or 0, derived from the Rust boolean during conversion.
     */
    private int noKeepAlive;
    private String twoGroupingName;
    private String cardPageImg;
    /**
     * These numeric fields keep the Rust long values as received; the getters narrow them to int.
     */
    private long cardSort;
    private long cardStatus;
    private String aggregationParentId;
    private long supportAggregationFlag;
    private String deviceAggregateType;
    /**
     * Null when the Rust model supplies no share card list, because the card converter passes null
     * through.
     */
    private List<DeviceCardInfo> shareDeviceCardInfoList;
    /**
     * The stored number is kept as received; only the value 1 reads as shared in
     * getSharedDeviceFlag.
     */
    private long sharedDeviceFlag;
    private boolean supportShared;
    private long attachmentSortCode;
    /**
     * Same encoding as sharedDeviceFlag: isReBind is true only for 1.
     */
    private long rebind;
    private long displayedInHomepage;
    /**
     * May hold null; getDeviceLabel substitutes an empty list.
     */
    private List<String> deviceLabel;
    private String seriesType;
    private boolean switchKeySplit;

    @Override
    public String deviceId() {
        return this.deviceId;
    }

    @Override
    public String deviceName() {
        return this.deviceName;
    }

    @Override
    public boolean online() {
        return this.online;
    }

    @Override
    public String typeId() {
        return this.typeId;
    }

    @Override
    public String typeCode(){
        return this.typeCode;
    }

    @Override
    public String typeName(){
        return this.typeName;
    }

    @Override
    public String room() {
        // An alias for roomName, so both getters always return the same value.
        return roomName();
    }

    @Override
    public String roomName() {
        return this.roomName;
    }

    @Override
    public String roomId() {
        return this.roomId;
    }

    @Override
    public String bindTime() {
        return this.bindTime;
    }

    @Override
    public String deviceNetType() {
        return this.deviceNetType;
    }

    @Override
    public String deviceGroupId() {
        return this.deviceGroupId;
    }

    @Override
    public String deviceGroupType() {
        return this.deviceGroupType;
    }

    @Override
    public String brand() {
        return this.brand;
    }

    @Override
    public String model() {
        return this.model;
    }

    @Override
    public String prodNo() {
        return this.prodNo;
    }

    @Override
    public String barcode() {
        return this.barcode;
    }

    @Override
    public String category() {
        return this.category;
    }

    @Override
    public String image1() {
        return this.image1;
    }

    @Override
    public String image2() {
        // Only image1 is populated from the Rust model; this getter always returns an empty
        // string.
        return "";
    }

    @Override
    public String bindType() {
        return this.bindType;
    }

    @Override
    public String categoryGrouping() {
        return this.categoryGrouping;
    }

    @Override
    public String accessType() {
        return this.accessType;
    }

    @Override
    public String comunicationMode() {
        return this.communicationMode;
    }

    @Override
    public String appTypeIcon() {
        return this.appTypeIcon;
    }

    @Override
    public String ownerId() {
        return this.ownerId;
    }

    @Override
    public String ownerPhone() {
        return this.ownerPhone;
    }

    @Override
    public String ucUserId() {
        return this.ucUserId;
    }

    @Override
    public String familyId() {
        return this.familyId;
    }

    @Override
    public String familyDeviceName() {
        return this.familyDeviceName;
    }

    @Override
    public String authType() {
        return this.authType;
    }

    @Override
    public String configType() {
        return this.configType;
    }

    @Override
    public boolean canCtrl() {
        return this.canCtrl;
    }

    @Override
    public boolean canEdit() {
        return this.canEdit;
    }

    @Override
    public boolean canView() {
        return this.canView;
    }

    @Override
    public String[] subDevIds() {

        // Each call builds a new array from the stored list, so changes to the returned array do
        // not reach the stored list. For example, a list of two ids gives an array of length 2.
        return this.subDevIds.toArray(new String[0]);
    }

    @Override
    public String parentId() {
        return this.parentId;
    }

    @Override
    public String deviceRole() {
        return this.deviceRole;
    }

    @Override
    public String deviceRoleType() {
        return this.deviceRoleType;
    }

    @Override
    public String categoryCode() {
        return this.categoryCode;
    }

    @Override
    public String deviceFloorId() {
        return this.deviceFloorId;
    }

    @Override
    public String deviceFloorOrderId() {
        return this.deviceFloorOrderId;
    }

    @Override
    public String deviceFloorName() {
        return this.deviceFloorName;
    }

    @Override
    public Map<String, Object> cloneInfoMap() {
        // Returns an empty map on every call; no field is exposed through it.
        return Collections.emptyMap();
    }

    @Override
    public int noKeepAlive() {
        return this.noKeepAlive;
    }

    @Override
    public String twoGroupingName() {
        return this.twoGroupingName;
    }

    @Override
    public String getCardPageImg() {
        return this.cardPageImg;
    }

    @Override
    public String getCardPageIcon() {
        // No icon is carried over from the Rust model, so this getter always returns an empty
        // string.
        return "";
    }

    @Override
    public int getCardSort() {
        // Java's narrowing cast keeps the low 32 bits, so a value within int range, such as 3,
        // comes back unchanged.
        return (int) this.cardSort;
    }

    @Override
    public int getCardStatus() {
        return (int) this.cardStatus;
    }

    @Override
    public String getAggregationParentId() {
        return this.aggregationParentId;
    }

    @Override
    public int getSupportAggregationFlag() {
        return (int) this.supportAggregationFlag;
    }

    @Override
    public String getDeviceAggregateType() {
        return this.deviceAggregateType;
    }

    @Override
    public List<DeviceCardInfo> getShareDeviceCardInfoList() {
        return this.shareDeviceCardInfoList;
    }

    @Override
    public int getLargeCardSort() {
        // Large and small card sorts are not part of the Rust model mapping, so both getters
        // report 0.
        return 0;
    }

    @Override
    public int getSmallCardSort() {
        return 0;
    }

    @Override
    public boolean getSharedDeviceFlag() {
        // Only an exact 1 gives true; 0, 2 or -1 all give false.
        return this.sharedDeviceFlag == 1;
    }

    @Override
    public boolean supportShared() {
        return this.supportShared;
    }

    @Override
    public int getAttachmentSortCode() {
        return (int) this.attachmentSortCode;
    }

    @Override
    public boolean isReBind() {
        // Uses the same rule as getSharedDeviceFlag: a stored 1 is true, and any other value is
        // false.
        return this.rebind == 1;
    }

    @Override
    public int getDisplayedInHomePage() {
        return (int) this.displayedInHomepage;
    }

    @Override
    public List<String> getDeviceLabel() {
        // A null label list becomes an empty list; otherwise the stored field reference is
        // returned as is.
        return (this.deviceLabel == null) ? Collections.emptyList() : this.deviceLabel;
    }

    @Override
    public String getSeriesType() {
        return this.seriesType;
    }

    @Override
    public boolean isSwitchKeySplit() {
        return this.switchKeySplit;
    }

    /**
     * A null Rust info gives null. Otherwise each field is assigned once here in no required
     * order, and the result is the only way instances of this class get their data.
     */
    public static DeviceInfo fromRustDeviceInfo(com.galdarix.uhome.uplus.rust.userdomain.model.DeviceInfo rustDeviceInfo) {

        if (rustDeviceInfo == null) return null;

        RustDeviceInfoImpl deviceInfo = new RustDeviceInfoImpl();
        deviceInfo.deviceId = rustDeviceInfo.getDeviceId();
        deviceInfo.deviceName = rustDeviceInfo.getDeviceName();
        deviceInfo.online = rustDeviceInfo.isOnline();
        // typeId takes the Rust wifi type, while typeCode takes the Rust device type.
        deviceInfo.typeId = rustDeviceInfo.getWifiType();
        deviceInfo.typeCode = rustDeviceInfo.getDeviceType();
        // The Rust app type name feeds both typeName and, further down, category.
        deviceInfo.typeName = rustDeviceInfo.getAppTypeName();
        deviceInfo.roomName = rustDeviceInfo.getRoomName();
        deviceInfo.roomId = rustDeviceInfo.getRoomId();
        deviceInfo.bindTime = rustDeviceInfo.getBindTime();
        deviceInfo.deviceNetType = rustDeviceInfo.getDeviceNetType();
        deviceInfo.deviceGroupId = rustDeviceInfo.getDeviceGroupId();
        deviceInfo.deviceGroupType = rustDeviceInfo.getDeviceGroupType();
        deviceInfo.brand = rustDeviceInfo.getBrand();
        deviceInfo.model = rustDeviceInfo.getModel();
        deviceInfo.prodNo = rustDeviceInfo.getProdNo();
        deviceInfo.barcode = rustDeviceInfo.getBarcode();
        deviceInfo.category = rustDeviceInfo.getAppTypeName();
        deviceInfo.image1 = rustDeviceInfo.getImageAddr1();
        deviceInfo.bindType = rustDeviceInfo.getBindType();
        deviceInfo.categoryGrouping = rustDeviceInfo.getCategoryGrouping();
        deviceInfo.accessType = rustDeviceInfo.getAccessType();
        deviceInfo.communicationMode = rustDeviceInfo.getCommunicationMode();
        deviceInfo.appTypeIcon = rustDeviceInfo.getApptypeIcon();

        // ownerId comes from the top-level Rust info, while the owner phone and UC user id come
        // from its owner info sub-object.
        deviceInfo.ownerId = rustDeviceInfo.getOwnerId();
        deviceInfo.ownerPhone = rustDeviceInfo.getOwnerInfo().getMobile();
        deviceInfo.ucUserId = rustDeviceInfo.getOwnerInfo().getUcUserId();

        deviceInfo.familyId = rustDeviceInfo.getFamilyId();
        // familyDeviceName comes from getDevName and is kept apart from deviceName, which comes
        // from getDeviceName.
        deviceInfo.familyDeviceName = rustDeviceInfo.getDevName();
        // Permission is flattened: authType comes from the permission object, and its auth flags
        // map control to canCtrl, set to canEdit and view to canView.
        deviceInfo.authType = rustDeviceInfo.getPermission().getAuthType();
        deviceInfo.configType = rustDeviceInfo.getConfigType();
        deviceInfo.canCtrl = rustDeviceInfo.getPermission().getAuth().getControl();
        deviceInfo.canEdit = rustDeviceInfo.getPermission().getAuth().getSet();
        deviceInfo.canView = rustDeviceInfo.getPermission().getAuth().getView();

        deviceInfo.subDevIds = rustDeviceInfo.getSubDeviceIds();
        deviceInfo.parentId = rustDeviceInfo.getParentId();
        deviceInfo.deviceRole = rustDeviceInfo.getDeviceRole();
        deviceInfo.deviceRoleType = rustDeviceInfo.getDeviceRoleType();
        // categoryCode is set from the Rust app type code, not from the category grouping.
        deviceInfo.categoryCode = rustDeviceInfo.getAppTypeCode();
        deviceInfo.deviceFloorId = rustDeviceInfo.getDeviceFloorId();
        deviceInfo.deviceFloorOrderId = rustDeviceInfo.getDeviceFloorOrderId();
        deviceInfo.deviceFloorName = rustDeviceInfo.getDeviceFloorName();
        // A Rust true becomes 1 and false becomes 0 for the int-typed interface getter.
        deviceInfo.noKeepAlive = rustDeviceInfo.getNoKeepAlive() ? 1 : 0;
        deviceInfo.twoGroupingName = rustDeviceInfo.getTwoGropingName();
        deviceInfo.cardPageImg = rustDeviceInfo.getCardPageImg();
        deviceInfo.cardSort = rustDeviceInfo.getCardSort();
        deviceInfo.cardStatus = rustDeviceInfo.getCardStatus();
        deviceInfo.aggregationParentId = rustDeviceInfo.getAggregationParentId();
        deviceInfo.supportAggregationFlag = rustDeviceInfo.getSupportAggregationFlag();
        deviceInfo.deviceAggregateType = rustDeviceInfo.getDeviceAggregateType();
        // Each share card is converted by RustDeviceCardInfoImpl, keeping the list order; a null
        // Rust list stays null.
        deviceInfo.shareDeviceCardInfoList = RustDeviceCardInfoImpl.fromRustShareDeviceCardInfos(rustDeviceInfo.getShareDeviceCardInfo());
        // The numeric flags below are stored raw as long; their meaning as booleans or ints is
        // decided in the getters.
        deviceInfo.sharedDeviceFlag = rustDeviceInfo.getSharedDeviceFlag();
        deviceInfo.supportShared = rustDeviceInfo.getSupportShared();
        deviceInfo.attachmentSortCode = rustDeviceInfo.getAttachmentSortCode();
        deviceInfo.rebind = rustDeviceInfo.getRebind();
        deviceInfo.displayedInHomepage = rustDeviceInfo.getDisplayedInHomepage();
        // The Rust label list is stored as given, including null, which getDeviceLabel handles.
        deviceInfo.deviceLabel = rustDeviceInfo.getDeviceLabel();
        deviceInfo.seriesType = rustDeviceInfo.getSeriesType();
        deviceInfo.switchKeySplit = rustDeviceInfo.getSwitchKeySplit();

        return deviceInfo;
    }
}
