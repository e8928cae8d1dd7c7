/*
 * Wraps a DeviceBaseInfo as an UpDeviceInfo, answering base fields such as protocol, type and
 * model from it and keeping everything else in a DeviceExtras key-value store. The setters for the
 * basic, product, relation and permission records store each whole record under a group key and
 * also copy selected fields into flat dotted keys. Getters such as getFamilyId read those flat
 * keys back. Identity is a unique id built once from protocol and device id, and equals and
 * hashCode use only that id. updateInfo merges another info's extras only when the base info
 * reports a change, and cloneForSubDev builds sub-device info whose blank type fields come from
 * this device.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCardInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceExtras;
import com.galdarix.uhome.uplus.sedeviceinitkit.model.DeviceBasic;
import com.galdarix.uhome.updevice.model.DevicePermission;
import com.galdarix.uhome.uplus.sedeviceinitkit.model.DeviceProduct;
import com.galdarix.uhome.updevice.model.DeviceRelation;
import com.galdarix.uhome.updevice.model.DeviceWarranty;

import java.util.Map;

/**
 * 设备信息实现类
 */
public class UserDomainDevice implements UpDeviceInfo {

    /**
     * 设备基础信息
     */
    private final DeviceBaseInfo deviceBaseInfo;

    /**
     * 设备扩展对象
     */
    private final DeviceExtras deviceExtras;

    /**
     * 设备唯一标识
     */
    private final String identify;

    /**
     * 设备对象
     */
    private UpDevice device;

    public UserDomainDevice(DeviceBaseInfo deviceBaseInfo) {
        if (deviceBaseInfo == null) throw new IllegalArgumentException("UpDeviceBaseInfo cannot be NULL.");
        this.deviceBaseInfo = deviceBaseInfo;
        this.deviceExtras = new DeviceExtras();
        // The id is computed once here; updateBaseInfo does not recompute it, so equals and
        // hashCode keep using the protocol and device id present at construction.
        this.identify = UpDeviceHelper.genUniqueId(deviceBaseInfo.protocol(), deviceBaseInfo.deviceId());
    }

    /**
     * 获取设备唯一标识
     * @return
     */
    public String getIdentify() {
        return identify;
    }

    /**
     * 获取设备ID
     * @return
     */
    public String getDeviceId() {
        return deviceId();
    }

    /**
     * 获取产品标识
     * @return
     */
    public String getTypeId() {
        return typeId();
    }

    /**
     * The card fields read the extras the user's device list gives (the keys of updevice's
     * DeviceInfo, whose extras updateInfo merges in).
     */
    @Override
    public String getFamilyId() {
        // Reads the DI-Relation.familyId key filled by setRelation; this returns null when no
        // relation was set or the stored value is not a String.
        return getExtra(ExtraKey.FAMILY_ID, String.class);
    }

    @Override
    public boolean isSharedDevice() {
        // Boolean.TRUE.equals treats a missing key, a null value or any non-Boolean value as not
        // shared.
        return Boolean.TRUE.equals(getExtra(com.galdarix.uhome.updevice.model.DeviceInfo.ExtraKey.IS_SHARE_DEVICE));
    }

    @Override
    public boolean isAggregateDevice() {
        Object aggregateType = getExtra(com.galdarix.uhome.updevice.model.DeviceInfo.ExtraKey.DEVICE_AGGREGATE_TYPE);
        // Counts as aggregate only for a non-empty String; null, an empty string or any other type
        // gives false.
        return aggregateType instanceof String && !((String) aggregateType).isEmpty();
    }

    @Override
    public UpDeviceCardInfo getDeviceCardInfo() {
        Object sort = getExtra(com.galdarix.uhome.updevice.model.DeviceInfo.ExtraKey.CARD_SORT);
        Object status = getExtra(com.galdarix.uhome.updevice.model.DeviceInfo.ExtraKey.CARD_STATUS);
        // Both values must be Integer. For example, sort 2 and status 1 give a card info of (2,
        // 1), while a missing or differently typed status gives null.
        return sort instanceof Integer && status instanceof Integer ? new UpDeviceCardInfo((Integer) sort, (Integer) status) : null;
    }

    /**
     * 获取设备对象
     * @return
     */
    public UpDevice getDevice() {
        return device;
    }

    /**
     * 设置设备对象
     * @param device 设备对象
     */
    public void setDevice(UpDevice device) {
        this.device = device;
    }

    /**
     * 获取设备基本信息
     * @return 设备基本信息
     */
    public DeviceBasic getBasic() {
        // Returns null when no basic record was stored or the stored value is not a DeviceBasic.
        return getExtra(ExtraKey.BASIC, DeviceBasic.class);

    }

    /**
     * 设置设备基本信息
     * @param basic 设备基本信息
     */
    public void setBasic(DeviceBasic basic) {
        // basic must not be null, because its getters are called right after the whole record is
        // stored.
        this.putExtra(ExtraKey.BASIC, basic);

        // The flat keys hold values copied at call time, so later changes to the record show up in
        // them only after setBasic is called again.
        this.putExtra(ExtraKey.DISPLAY_NAME, basic.getDisplayName());
        this.putExtra(ExtraKey.ROOM, basic.getPosition());
        this.putExtra(ExtraKey.ROOM_ID, basic.getRoomId());
        this.putExtra(ExtraKey.BIND_TIME, basic.getBindTime());
        this.putExtra(ExtraKey.ONLINE, basic.isOnline());

        this.putExtra(ExtraKey.SUB_DEV_IDS, basic.getSubDevIds());
        this.putExtra(ExtraKey.PARENT_ID, basic.getParentId());
        this.putExtra(ExtraKey.DEVICE_ROLE, basic.getDeviceRole());
        this.putExtra(ExtraKey.DEVICE_ROLE_TYPE, basic.getDeviceRoleType());
    }

    /**
     * 获取设备产品信息
     * @return 设备产品信息
     */
    public DeviceProduct getProduct() {
        return getExtra(ExtraKey.PRODUCT, DeviceProduct.class);
    }

    /**
     * 设置设备产品信息
     * @param product 设备产品信息
     */
    public void setProduct(DeviceProduct product) {
        // product must not be null; as with setBasic, the whole record and then snapshot copies of
        // its fields are stored.
        this.putExtra(ExtraKey.PRODUCT, product);

        this.putExtra(ExtraKey.BARCODE, product.getBarcode());
        this.putExtra(ExtraKey.BRAND, product.getBrand());
        this.putExtra(ExtraKey.BINDTYPE, product.getBindType());
        this.putExtra(ExtraKey.ACCESSTYPE, product.getAccessType());
        this.putExtra(ExtraKey.COMMUNICATION_MODE, product.getCommunicationMode());

        this.putExtra(ExtraKey.CONFIG_TYPE, product.getConfigType());
        this.putExtra(ExtraKey.CATEGORYGROUPING, product.getCategoryGrouping());
        this.putExtra(ExtraKey.IMAGE1, product.getImageAddr1());
        this.putExtra(ExtraKey.IMAGE2, product.getImageAddr2());
    }

    /**
     * 获取设备层级关系信息
     * @return 设备层级关系信息
     */
    public DeviceRelation getRelation() {
        return getExtra(ExtraKey.RELATION, DeviceRelation.class);
    }

    /**
     * 设置设备层级关系信息
     * @param relation 设备层级关系信息
     */
    public void setRelation(DeviceRelation relation) {
        // relation must not be null; FAMILY_ID written here is the key that getFamilyId reads.
        this.putExtra(ExtraKey.RELATION, relation);

        this.putExtra(ExtraKey.OWNER_ID, relation.getOwnerId());
        this.putExtra(ExtraKey.FAMILY_ID, relation.getFamilyId());
    }

    /**
     * 获取设备质保信息
     * @return 设备质保信息
     */
    public DeviceWarranty getWarranty() {
        return getExtra(ExtraKey.WARRANTY, DeviceWarranty.class);
    }

    /**
     * 设置设备质保信息
     * @param warranty 设备质保信息
     */
    public void setWarranty(DeviceWarranty warranty) {
        // Unlike the other record setters, warranty is stored only as a whole object, with no flat
        // keys.
        this.putExtra(ExtraKey.WARRANTY, warranty);
    }

    /**
     * 获取设备权限信息
     * @return 设备权限信息
     */
    public DevicePermission getPermission() {
        return getExtra(ExtraKey.PERMISSION, DevicePermission.class);
    }

    /**
     * 设置设备权限信息
     * @param permission 设备权限信息
     */
    public void setPermission(DevicePermission permission) {
        // permission must not be null; the three access flags are stored under CTRL, EDIT and VIEW
        // exactly as canCtrl, canEdit and canView return them.
        this.putExtra(ExtraKey.PERMISSION, permission);

        this.putExtra(ExtraKey.AUTH_TYPE, permission.getAuthType());
        this.putExtra(ExtraKey.CTRL, permission.canCtrl());
        this.putExtra(ExtraKey.EDIT, permission.canEdit());
        this.putExtra(ExtraKey.VIEW, permission.canView());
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

    /**
     * Same as the three-argument form with a null default.
     */
    public <T> T getExtra(String key, Class<T> clazz) {
        return getExtra(key, clazz, null);
    }

    public <T> T getExtra(String key, Class<T> clazz, T defValue) {
        // A blank key returns the default without a lookup. Pass wrapper classes such as
        // Boolean.class, because a primitive class like boolean.class never matches a stored
        // value, so the default would always come back.
        if (UpDeviceHelper.isBlank(key)) return defValue;
        Object obj = getExtra(key);
        // isInstance is false for null, so a missing key also yields the default. For example,
        // asking for String.class on a key holding a Boolean returns defValue.
        if (clazz.isInstance(obj)) {
            return clazz.cast(obj);
        } else {
            return defValue;
        }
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
        // Incoming extras are merged only when updateBaseInfo reports a change; otherwise they are
        // dropped and this device's extras stay as they were.
        boolean updated = updateBaseInfo(deviceInfo);
        if (updated) {
            putExtras(deviceInfo.getExtras());
        }
    }

    /**
     * 更新设备信息
     * @param deviceBaseInfo 设备信息
     * @return
     */
    @Override
    public boolean updateBaseInfo(UpDeviceBaseInfo deviceBaseInfo) {
        // Delegates to the held base info, which is changed in place; identify is not rebuilt
        // afterwards.
        return this.deviceBaseInfo.updateBaseInfo(deviceBaseInfo);
    }

    /**
     *  生成副本
     * @param deviceBaseInfo 设备基础信息
     * @return 返回副本对象
     */
    @Override
    public UpDeviceInfo cloneForSubDev(UpDeviceBaseInfo deviceBaseInfo) {
        // Only DeviceBaseInfo instances can be used; any other UpDeviceBaseInfo implementation
        // yields null.
        if (deviceBaseInfo instanceof DeviceBaseInfo) {
            // The cast does not copy, so the passed object itself is filled in below and becomes
            // the new device's base info.
            DeviceBaseInfo clone = (DeviceBaseInfo) deviceBaseInfo;

            // Each blank field takes this device's value while set fields are kept. For example, a
            // sub-device with a blank typeName and model but its own prodNo ends with this
            // device's typeName and model and keeps its prodNo.
            if (UpDeviceHelper.isBlank(clone.typeId())) {
                clone.setTypeId(typeId());
            }
            if (UpDeviceHelper.isBlank(clone.typeName())) {
                clone.setTypeName(typeName());
            }
            if (UpDeviceHelper.isBlank(clone.model())) {
                clone.setModel(model());
            }
            if (UpDeviceHelper.isBlank(clone.prodNo())) {
                clone.setProdNo(prodNo());
            }

            // The new instance starts with empty extras, because none of this device's extras are
            // copied. Its identify comes from the sub-device's own protocol and device id.
            return new UserDomainDevice(clone);
        } else {
            return null;
        }
    }

    /**
     * to string
     * @return 转换
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "identify='" + identify + '\'' +
                "deviceBaseInfo='" + deviceBaseInfo.toString() + '\'' +
                '}';
    }

    /**
     * 比较类是否相等
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a UserDomainDevice, even when
        // the ids match.
        if (o == null || getClass() != o.getClass()) return false;
        UserDomainDevice that = (UserDomainDevice) o;
        // Only identify is compared, so two instances with the same protocol and device id are
        // equal even when their extras differ.
        return identify.equals(that.identify);
    }

    /**
     * 获取hashcode
     * @return
     */
    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal instances always share a hash code.
        return identify.hashCode();
    }


    /**
     * Keys without a dot, such as DI-Basic, hold whole records. Dotted keys such as DI-Basic.room
     * hold single fields copied from those records by the matching setter.
     */
    public interface ExtraKey {

        public final static String BASIC = "DI-Basic";
        public final static String DISPLAY_NAME = "DI-Basic.displayName";
        public final static String ROOM = "DI-Basic.room";
        public final static String ROOM_ID = "DI-Basic.roomId";
        public final static String BIND_TIME = "DI-Basic.bindTime";
        public final static String ONLINE = "DI-Basic.online";
        public final static String SUB_DEV_IDS = "DI-Basic.subDevIds";
        public final static String PARENT_ID = "DI-Basic.parentId";
        public final static String DEVICE_ROLE = "DI-Basic.deviceRole";
        public final static String DEVICE_ROLE_TYPE = "DI-Basic.deviceRoleType";

        public final static String PRODUCT = "DI-Product";
        public final static String BARCODE = "DI-Product.barcode";
        public final static String BRAND = "DI-Product.brand";
        public final static String BINDTYPE = "DI-Product.bindType";
        public final static String ACCESSTYPE = "DI-Product.accessType";
        public final static String COMMUNICATION_MODE = "DI-Product.comunicationMode";
        public final static String CONFIG_TYPE = "DI-Product.configType";
        public final static String CATEGORYGROUPING = "DI-Product.categoryGrouping";
        public final static String IMAGE1 = "DI-Product.imageAddr1";
        public final static String IMAGE2 = "DI-Product.imageAddr2";

        public final static String RELATION = "DI-Relation";
        public final static String OWNER_ID = "DI-Relation.ownerId";
        public final static String FAMILY_ID = "DI-Relation.familyId";

        /**
         * Has no dotted companions, because setWarranty stores only the whole record.
         */
        public final static String WARRANTY = "DI-Warranty";

        public final static String PERMISSION = "DI-Permission";
        public final static String AUTH_TYPE = "DI-Permission.authType";
        public final static String CTRL = "DI-Permission.ctrl";
        public final static String EDIT = "DI-Permission.edit";
        public final static String VIEW = "DI-Permission.view";

        public final static String CONNECTION_MODE = "DI-ConnectionMode";
        public final static String ORDER = "DI-Order";
    }
}
