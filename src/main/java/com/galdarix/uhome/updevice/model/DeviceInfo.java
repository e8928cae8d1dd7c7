/*
 * Wraps a required base record with a string-keyed extras map that carries every other fact about
 * a device. setBasic, setProduct, setRelation and setPermission each store a whole object under a
 * section key and also flatten its fields into their own keys. Typed readers such as getFamilyId,
 * isSharedDevice and getDeviceCardInfo then read those keys and check the runtime type. A unique
 * id is derived once from protocol and device id at construction. updateInfo, cloneForSubDev and
 * the equality methods work on the base record and the extras together, while the attached
 * UpDevice lives outside the map.
 */
package com.galdarix.uhome.updevice.model;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCardInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceExtras;

import java.util.Map;
import java.util.Objects;


public class DeviceInfo implements UpDeviceInfo {

    /**
     * The reference is final, so updateBaseInfo can only work through this object's own update
     * method.
     */
    private final DeviceBaseInfo deviceBaseInfo;
    private final DeviceExtras deviceExtras;
    /**
     * Computed once in the constructor from protocol and device id. A later updateBaseInfo does
     * not recompute it, even if those values change.
     */
    private final String identify;

    /**
     * Not part of equals, hashCode or the extras map.
     */
    private UpDevice device;

    /**
     * Stays -1 until set. It takes part in equals and hashCode, so changing it changes how this
     * object hashes, which matters while it sits in a hash-based collection.
     */
    private int clickCount = -1;

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public DeviceInfo(DeviceBaseInfo deviceBaseInfo) {
        // Rejected early because every base-info accessor below delegates to this object without a
        // null check.
        if (deviceBaseInfo == null) {
            throw new IllegalArgumentException("UpDeviceBaseInfo cannot be NULL.");
        }
        this.deviceBaseInfo = deviceBaseInfo;
        this.deviceExtras = new DeviceExtras();
        this.identify = UpDeviceHelper.genUniqueId(deviceBaseInfo.protocol(), deviceBaseInfo.deviceId());
    }

    public String getIdentify() {
        return identify;
    }


    @Override
    public String getDeviceId() {
        return deviceId();
    }

    @Override
    public String getFamilyId() {
        // Set by setRelation. Any non-String value, including a missing key, gives null.
        Object value = getExtra(ExtraKey.FAMILY_ID);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    @Override
    public boolean isSharedDevice() {
        // Written by setProduct. A missing or non-Boolean value counts as not shared.
        Object isShared = getExtra(ExtraKey.IS_SHARE_DEVICE);
        if (isShared instanceof Boolean) {
            return (Boolean) isShared;
        } else {
            return false;
        }
    }

    @Override
    public boolean isAggregateDevice() {
        Object aggregateType = getExtra(ExtraKey.DEVICE_AGGREGATE_TYPE);
        // True only for a non-empty String. A null or "" from DeviceBasic gives false, while " "
        // gives true because isEmpty does not trim.
        if (aggregateType instanceof String) {
            return !((String) aggregateType).isEmpty();
        } else {
            return false;
        }
    }

    @Override
    public UpDeviceCardInfo getDeviceCardInfo() {
        Object value = getExtra(ExtraKey.CARD_SORT);
        Object status = getExtra(ExtraKey.CARD_STATUS);
        // Both sort and status must be boxed Integers. If either key is missing or holds another
        // type, such as a Long or a String, no card info is built and null is returned.
        if (value instanceof Integer && status instanceof Integer) {
            return new UpDeviceCardInfo((int) value, (int) status);
        }
        return null;
    }



    public String getTypeId() {
        // Reads the base record, not the TYPE_ID extra written by setBasic, so the two can differ
        // if the DeviceBasic carries another type id.
        return typeId();
    }

    public UpDevice getDevice() {
        return device;
    }

    public void setDevice(UpDevice device) {
        this.device = device;
    }

    public DeviceBasic getBasic() {
        // Returns null when no DeviceBasic is stored under the key.
        return getExtra(ExtraKey.BASIC, DeviceBasic.class);
    }

    public void setBasic(DeviceBasic basic) {
        // The whole object is stored first. With a null basic, null is stored here and then the
        // next getter call throws NullPointerException, so callers must pass a non-null value.
        putExtra(ExtraKey.BASIC, basic);

        // The flattened keys are snapshots of the getter results. Later setter calls on the same
        // DeviceBasic change what getBasic returns but not these keys, except the sub-device
        // array, whose reference is shared.
        putExtra(ExtraKey.DISPLAY_NAME, basic.getDisplayName());
        // Position is written under both ROOM and ROOM_NAME, so readers of either key see the same
        // value.
        putExtra(ExtraKey.ROOM, basic.getPosition());
        putExtra(ExtraKey.ROOM_NAME, basic.getPosition());
        putExtra(ExtraKey.ROOM_ID, basic.getRoomId());
        putExtra(ExtraKey.BIND_TIME, basic.getBindTime());
        // Primitive values are autoboxed, so ONLINE holds a Boolean and ATTACHMENT_SORT_CODE holds
        // an Integer.
        putExtra(ExtraKey.ONLINE, basic.isOnline());
        putExtra(ExtraKey.SUB_DEV_IDS, basic.getSubDevIds());
        putExtra(ExtraKey.PARENT_ID, basic.getParentId());
        putExtra(ExtraKey.DEVICE_ROLE, basic.getDeviceRole());
        putExtra(ExtraKey.DEVICE_ROLE_TYPE, basic.getDeviceRoleType());
        // This is the value isAggregateDevice tests for being non-empty.
        putExtra(ExtraKey.DEVICE_AGGREGATE_TYPE, basic.getDeviceAggregateType());
        putExtra(ExtraKey.DEVICE_NET_TYPE, basic.getDeviceNetType());
        putExtra(ExtraKey.DEVICE_GROUP_ID, basic.getDeviceGroupId());
        putExtra(ExtraKey.DEVICE_GROUP_TYPE, basic.getDeviceGroupType());
        putExtra(ExtraKey.TYPE_ID, basic.getTypeId());
        putExtra(ExtraKey.ATTACHMENT_SORT_CODE, basic.getAttachmentSortCode());

    }

    public DeviceOrder getOrder() {
        return getExtra(ExtraKey.ORDER, DeviceOrder.class);
    }

    public void setOrder(DeviceOrder order) {
        putExtra(ExtraKey.ORDER, order);
    }

    public DeviceProduct getProduct() {
        return getExtra(ExtraKey.PRODUCT, DeviceProduct.class);
    }

    public void setProduct(DeviceProduct product) {
        // Same pattern as setBasic: a null product is stored under PRODUCT, and then the following
        // getter call throws NullPointerException.
        putExtra(ExtraKey.PRODUCT, product);

        putExtra(ExtraKey.BARCODE, product.getBarcode());
        putExtra(ExtraKey.BRAND, product.getBrand());
        putExtra(ExtraKey.BINDTYPE, product.getBindType());
        putExtra(ExtraKey.ACCESSTYPE, product.getAccessType());
        putExtra(ExtraKey.COMMUNICATION_MODE, product.getCommunicationMode());
        putExtra(ExtraKey.CONFIG_TYPE, product.getConfigType());
        putExtra(ExtraKey.CATEGORYGROUPING, product.getCategoryGrouping());
        putExtra(ExtraKey.TWOGROUPINGNAME, product.getTwoGroupingName());
        putExtra(ExtraKey.CATEGORY, product.getCategory());
        putExtra(ExtraKey.CATEGORY_CODE, product.getCategoryCode());
        putExtra(ExtraKey.IMAGE1, product.getImageAddr1());
        putExtra(ExtraKey.IMAGE2, product.getImageAddr2());
        putExtra(ExtraKey.APP_TYPE_ICON, product.getAppTypeIcon());
        putExtra(ExtraKey.NO_KEEP_ALIVE, product.getNoKeepAlive());
        putExtra(ExtraKey.CARD_PAGE_IMG, product.getCardPageImg());
        putExtra(ExtraKey.CARD_PAGE_ICON, product.getCardPageIcon());
        putExtra(ExtraKey.SMALL_CARD_SORT, product.getSmallCardSort());
        putExtra(ExtraKey.LARGE_CARD_SORT, product.getLargeCardSort());
        // getDeviceCardInfo reads these two keys and builds card info only if both arrive as
        // Integer objects.
        putExtra(ExtraKey.CARD_SORT, product.getCardSort());
        putExtra(ExtraKey.CARD_STATUS, product.getCardStatus());
        putExtra(ExtraKey.AGGREGATION_PARENT_ID, product.getAggregationParentId());
        putExtra(ExtraKey.SUPPORT_AGGREGATION_FLAG, product.getSupportAggregationFlag());
        // isSharedDevice reads this key and treats anything other than a Boolean as false.
        putExtra(ExtraKey.IS_SHARE_DEVICE, product.isSharedDevice());
        putExtra(ExtraKey.DEVICE_CARD_FAMILY_SORT_INFOS, product.getDeviceCardFamilySortInfos());
        putExtra(ExtraKey.IS_SUPPORT_SHARE, product.isSupportShare());

        putExtra(ExtraKey.IS_REBIND, product.getRebind());
        putExtra(ExtraKey.DISPLAYED_IN_HOME_PAGE, product.getDisplayedInHomePage());
        putExtra(ExtraKey.DEVICE_LABEL, product.getDeviceLabel());
        putExtra(ExtraKey.SERIES_TYPE, product.getSeriesType());

        putExtra(ExtraKey.SWITCH_KEY_SPLIT, product.isSwitchKeySplit());
    }


    public DeviceRelation getRelation() {
        return getExtra(ExtraKey.RELATION, DeviceRelation.class);
    }


    public void setRelation(DeviceRelation relation) {
        // A null relation is stored, and then the next line throws NullPointerException.
        putExtra(ExtraKey.RELATION, relation);
        putExtra(ExtraKey.OWNER_ID, relation.getOwnerId());
        putExtra(ExtraKey.OWNER_PHONE, relation.getOwnerPhone());
        // getFamilyId reads this key.
        putExtra(ExtraKey.FAMILY_ID, relation.getFamilyId());
        putExtra(ExtraKey.FLOOR_ID, relation.getDeviceFloorId());
        putExtra(ExtraKey.FLOOR_ORDER_ID, relation.getDeviceFloorOrderId());
        putExtra(ExtraKey.FLOOR_NAME_ID, relation.getDeviceFloorName());

        putExtra(ExtraKey.UCUSREID, relation.getUcUserId());
    }

    public DeviceWarranty getWarranty() {
        return getExtra(ExtraKey.WARRANTY, DeviceWarranty.class);
    }

    public void setWarranty(DeviceWarranty warranty) {
        putExtra(ExtraKey.WARRANTY, warranty);
    }

    public DevicePermission getPermission() {
        return getExtra(ExtraKey.PERMISSION, DevicePermission.class);
    }

    public void setPermission(DevicePermission permission) {
        putExtra(ExtraKey.PERMISSION, permission);
        // The authorization type and the canCtrl, canEdit and canView results are copied under
        // their own keys, so they can be read without the DevicePermission object. A null
        // permission is stored and then throws on the next line.
        putExtra(ExtraKey.AUTH_TYPE, permission.getAuthType());
        putExtra(ExtraKey.CTRL, permission.canCtrl());
        putExtra(ExtraKey.EDIT, permission.canEdit());
        putExtra(ExtraKey.VIEW, permission.canView());
    }


    @Override
    public String protocol() {
        return deviceBaseInfo.protocol();
    }

    @Override
    public String deviceId() {
        return deviceBaseInfo.deviceId();
    }

    @Override
    public String typeId() {
        return deviceBaseInfo.typeId();
    }

    @Override
    public String typeName() {
        return deviceBaseInfo.typeName();
    }

    @Override
    public String typeCode() {
        return deviceBaseInfo.typeCode();
    }

    @Override
    public String model() {
        return deviceBaseInfo.model();
    }

    @Override
    public String prodNo() {
        return deviceBaseInfo.prodNo();
    }

    @Override
    public String parentId() {
        return deviceBaseInfo.parentId();
    }

    @Override
    public String subDevNo() {
        return deviceBaseInfo.subDevNo();
    }



    @Override
    public int getExtrasCount() {
        return deviceExtras != null ? deviceExtras.getExtrasCount() : 0;
    }

    public <T> T getExtra(String key, Class<T> typeCls) {
        return getExtra(key, typeCls, null);
    }

    public <T> T getExtra(String key, Class<T> typeCls,
                          T defVal) {
        // A blank key returns the default without touching the map.
        if (UpDeviceHelper.isBlank(key)) {
            return defVal;
        }

        Object value = getExtra(key);
        // isInstance is false for null, so a missing key and a value of another type both give
        // defVal. For example, a Long stored where Integer.class is requested yields defVal.
        return typeCls.isInstance(value) ? typeCls.cast(value) : defVal;
    }

    @Override
    public Object getExtra(String key) {
        return deviceExtras != null ? deviceExtras.getExtra(key) : null;
    }

    @Override
    public void putExtra(String key, Object value) {
        if (deviceExtras != null) {
            deviceExtras.putExtra(key, value);
        }
    }

    @Override
    public Map<String, Object> getExtras() {
        return deviceExtras != null ? deviceExtras.getExtras() : null;
    }

    @Override
    public void putExtras(Map<String, Object> extras) {
        if (deviceExtras != null) {
            deviceExtras.putExtras(extras);
        }
    }

    @Override
    public void updateInfo(UpDeviceInfo deviceInfo) {
        // The other info's extras are passed to putExtras only when updateBaseInfo reports true.
        // On false, none of its extras are applied here.
        if (updateBaseInfo(deviceInfo)) {
            putExtras(deviceInfo.getExtras());
        }
    }

    @Override
    public boolean updateBaseInfo(UpDeviceBaseInfo deviceBaseInfo) {
        return this.deviceBaseInfo.updateBaseInfo(deviceBaseInfo);
    }

    @Override
    public UpDeviceInfo cloneForSubDev(UpDeviceBaseInfo deviceBaseInfo) {
        // Any other UpDeviceBaseInfo implementation gives null.
        if (deviceBaseInfo instanceof DeviceBaseInfo) {
            DeviceBaseInfo baseInfo = (DeviceBaseInfo) deviceBaseInfo;

            // Blank fields of the sub-device's record are filled from this parent. The passed
            // object is modified in place, so the caller's instance changes too.
            if (UpDeviceHelper.isBlank(baseInfo.typeId())) {
                baseInfo.setTypeId(this.typeId());
            }
            if (UpDeviceHelper.isBlank(baseInfo.typeName())) {
                baseInfo.setTypeName(this.typeName());
            }
            if (UpDeviceHelper.isBlank(baseInfo.model())) {
                baseInfo.setModel(this.model());
            }
            if (UpDeviceHelper.isBlank(baseInfo.prodNo())) {
                baseInfo.setProdNo(this.prodNo());
            }

            // The clone gets a fresh DeviceExtras, not this object's extras. Its identify comes
            // from the sub-device's own protocol and device id.
            return new DeviceInfo(baseInfo);
        }
        return null;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceBaseInfo=" + deviceBaseInfo +
                ", deviceExtras=" + deviceExtras +
                ", identify='" + identify + '\'' +
                ", device=" + device +
                ", clickCount=" + clickCount +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass comparison means an instance is never equal to an instance of a subclass.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeviceInfo that = (DeviceInfo) obj;
        // device is left out, so two infos that differ only in their attached UpDevice are equal.
        return clickCount == that.clickCount
                && Objects.equals(deviceBaseInfo, that.deviceBaseInfo)
                && Objects.equals(deviceExtras, that.deviceExtras)
                && Objects.equals(identify, that.identify);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so the two stay consistent.
        return Objects.hash(deviceBaseInfo, deviceExtras, identify, clickCount);
    }

    /**
     * Keys share a section prefix. Whole objects sit under the bare section name, such as
     * DI-Basic, and their flattened fields sit under the section name plus a dot and the field
     * name. Lookups use these exact strings, so changing a value changes which map entry readers
     * of getExtras find.
     */
    public interface ExtraKey {

        String BINDTYPE = "DI-Product.bindType";
        String ACCESSTYPE = "DI-Product.accessType";
        String COMMUNICATION_MODE = "DI-Product.comunicationMode";
        String CONFIG_TYPE = "DI-Product.configType";
        String CATEGORYGROUPING = "DI-Product.categoryGrouping";
        String TWOGROUPINGNAME = "DI-Product.twoGroupingName";
        String CATEGORY = "DI-Product.category";

        String CATEGORY_CODE = "DI-Product.categoryCode";

        String IMAGE1 = "DI-Product.imageAddr1";
        String IMAGE2 = "DI-Product.imageAddr2";

        String APP_TYPE_ICON = "DI-Product.apptypeIcon";

        String NO_KEEP_ALIVE = "DI-Product.noKeepAlive";

        String CARD_PAGE_IMG = "DI-Product.cardPageImg";

        String CARD_PAGE_ICON = "DI-Product.cardPageIcon";

        String SMALL_CARD_SORT = "DI-Product.smallCardSort";

        String LARGE_CARD_SORT = "DI-Product.largeCardSort";
        String BARCODE = "DI-Product.barcode";
        String BRAND = "DI-Product.brand";

        String BIND_TIME = "DI-Basic.bindTime";

        String CARD_SORT = "DI-Product.cardSort";
        String CARD_STATUS = "DI-Product.cardStatus";



        String ONLINE = "DI-Basic.online";

        String BASIC = "DI-Basic";

        String DISPLAY_NAME = "DI-Basic.displayName";

        String ROOM = "DI-Basic.room";

        String ROOM_NAME = "DI-Basic.roomName";

        String ROOM_ID = "DI-Basic.roomId";

        String SUB_DEV_IDS = "DI-Basic.subDevIds";

        String PARENT_ID = "DI-Basic.parentId";

        String DEVICE_ROLE = "DI-Basic.deviceRole";

        String DEVICE_ROLE_TYPE = "DI-Basic.deviceRoleType";

        String DEVICE_NET_TYPE = "DI-Basic.deviceNetType";

        String DEVICE_AGGREGATE_TYPE = "DI-Basic.deviceAggregateType";

        String DEVICE_GROUP_ID = "DI-Basic.deviceGroupId";

        String DEVICE_GROUP_TYPE = "DI-Basic.deviceGroupType";

        String TYPE_ID = "DI-Basic.typeId";

        String ATTACHMENT_SORT_CODE = "DI-Basic.attachmentSortCode";

        String ORDER = "DI-Order";

        String PRODUCT = "DI-Product";

        String IS_SUPPORT_SHARE = "DI-Product.supportShared";

        String IS_SHARE_DEVICE = "DI-Product.sharedDeviceFlag";

        String IS_REBIND = "DI-Product.reBind";


        String DEVICE_CARD_FAMILY_SORT_INFOS = "DI-Product.cardInfos";

        String AGGREGATION_PARENT_ID = "DI-Product.aggregationParentId";
        String SUPPORT_AGGREGATION_FLAG = "DI-Product.supportAggregationFlag";
        String DISPLAYED_IN_HOME_PAGE = "DI-Product.displayedInHomePage";

        String DEVICE_LABEL = "DI-Product.deviceLabel";

        String SERIES_TYPE = "DI-Product.seriesType";
        String SWITCH_KEY_SPLIT = "DI-Product.switchKeySplit";


        String RELATION = "DI-Relation";
        String OWNER_ID = "DI-Relation.ownerId";
        String OWNER_PHONE = "DI-Relation.ownerPhone";
        String FAMILY_ID = "DI-Relation.familyId";
        String FLOOR_ID = "DI-Relation.devFloorId";
        String FLOOR_ORDER_ID = "DI-Relation.devFloorOrderId";
        String FLOOR_NAME_ID = "DI-Relation.devFloorName";

        String UCUSREID = "DI-Relation.ucUserId";

        String WARRANTY = "DI-Warranty";

        String PERMISSION = "DI-Permission";

        String AUTH_TYPE = "DI-Permission.authType";
        String CTRL = "DI-Permission.ctrl";
        String EDIT = "DI-Permission.edit";
        String VIEW = "DI-Permission.view";

        String CONNECTION_MODE = "DI-ConnectionMode";
    }
}
