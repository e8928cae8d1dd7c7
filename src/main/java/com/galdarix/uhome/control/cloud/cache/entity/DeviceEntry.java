/*
 * Holds one cloud device record as a flat set of fields, filled either from JSON keys or by
 * copying a DeviceCloudAddNotify through of(). Identity is the device id alone: equals, hashCode
 * and compareTo look only at devId, so entries with different states still count as the same
 * device in sets and maps. To tell whether anything changed, callers use sameAsPersistEntry, which
 * compares the stored attributes except id, userId and the runtime-only ones, or
 * sameAsDeviceEntry, which adds those runtime-only fields. The sub-device number returned by
 * getElementAddr is parsed from netIdAddr on every call rather than read from the stored
 * elementAddr.
 */
package com.galdarix.uhome.control.cloud.cache.entity;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.json.notify.DeviceCloudAddNotify;

import annotation.JsonKey;

import java.util.Objects;

/**
 * Ordering, equality and hashing all key on devId only, while the two sameAs methods do the
 * field-by-field comparison.
 */
public class DeviceEntry implements Comparable<DeviceEntry>, Cloneable {
    @JsonKey("name")
    private String name;                // 设备命名
    /**
     * Like userId, id is not set by of() and is compared by neither sameAs method, so it stays 0
     * on entries built from a notification.
     */
    @JsonKey("id")
    private int id;
    @JsonKey("user_id")
    private String userId;              // 用户id
    @JsonKey("dev_id")
    private String devId;               // 设备id
    /**
     * Filled from the notification's type id in of(), not from a field named uplusId.
     */
    @JsonKey("uplus_id")
    private String uplusId;
    @JsonKey("online")
    private int online;                 // 设备在线状态
    @JsonKey("machine_id")
    private String machineId;           // 设备号
    @JsonKey("product_code")
    private String productCode;         // 产品编码
    /**
     * This stored value is compared in sameAsPersistEntry and printed by toString, but
     * getElementAddr ignores it and parses netIdAddr instead.
     */
    @JsonKey("element_addr")
    private int elementAddr;            // 子设备号
    /**
     * The text after the last '_' is what getElementAddr parses as the sub-device number.
     */
    @JsonKey("net_id_addr")
    private String netIdAddr;           // 以'_'分隔，末段为子设备号
    @JsonKey("is_group")
    private boolean isGroup;            // 是否是群组
    @JsonKey("group_id")
    private String groupId;             // 组网ID
    @JsonKey("user_group_ids")
    private String userGroupIds;
    @JsonKey("channel")
    private int channel;                // 连接通道
    @JsonKey("parent_dev_id")
    private String parentDevId;         // 父设备id
    @JsonKey("dev_ver")
    private String devVer;              // 设备软件版本号
    @JsonKey("dev_role")
    private int devRole;                // 设备角色
    @JsonKey("mesh_dev_key")
    private String meshDevKey;
    @JsonKey("bind_timestamp")
    private long bindTimestamp;         // 绑定时间戳
    @JsonKey("state_code")
    private int stateCode;              // 设备状态
    @JsonKey("quality_level")
    private int qualityLevel;           // 信号质量
    @JsonKey("group_ability")
    private int groupAbility;           // 组网操作能力
    @JsonKey("group_role")
    private int groupRole;              // 组网节点角色
    @JSONField(name = "groupIds")
    @JsonKey("group_ids")
    private String groupIds;
    @JsonKey("dev_tmp_id")
    private String deviceTmpId;         // 临时设备id
    @JsonKey("is_ble_auto_connect")
    private int isBLEAutoConnect;       // 蓝牙设备是否自动连接
    @JsonKey("pid")
    private String pid;
    @JsonKey("control_strategy")
    private String controlStrategy;     // 控制方式
    @JsonKey("data_format")
    private String dataFormat;
    /**
     * Boxed, so it may be null; the comparison uses Objects.equals, where null matches only null
     * and never 0.
     */
    @JsonKey("up_router")
    private Integer upRouter;
    private Integer offlineDays;        // 离线天数
    private Integer cloudAttrAlarmVers;
    private String offlineCode;

    /**
     * The three fields marked deserialize = false and serialize = false are left out of
     * sameAsPersistEntry and are checked only by sameAsDeviceEntry.
     */
    @JSONField(deserialize = false, serialize = false)
    private Integer sleepState;         // 设备休眠状态
    @JSONField(deserialize = false, serialize = false)
    private boolean active;             // 设备是否是激活状态
    @JSONField(deserialize = false, serialize = false)
    private Integer activeOfflineCause; // 激活下的断链原因

    /**
     * Leaves every field at its default of null, 0 or false until setters run.
     */
    public DeviceEntry() {
    }

    /**
     * Copies a cloud add notification into a new entry one setter at a time; id and userId are not
     * copied and stay 0 and null. The notify argument must be non-null, as its getters are called
     * straight away.
     */
    public static DeviceEntry of(DeviceCloudAddNotify notify) {
        DeviceEntry entry = new DeviceEntry();
        entry.setDevId(notify.getDevId());                  // 设备id
        // The notification calls this value its type id; here it becomes uplusId.
        entry.setUplusId(notify.getTypeId());               // 设备类型ID
        entry.setMachineId(notify.getMachineId());          // 设备号
        entry.setProductCode(notify.getProductCode());      // 产品编码
        entry.setOnline(notify.getOnline());                // 在线状态
        // Both netIdAddr and elementAddr are copied, but later reads of the sub-device number go
        // through netIdAddr, so the copied elementAddr only affects sameAsPersistEntry and
        // toString.
        entry.setNetIdAddr(notify.getNetIdAddr());
        entry.setElementAddr(notify.getElementAddr());      // 子设备号
        entry.setGroup(notify.isGroup());                   // 是否是群组
        entry.setChannel(notify.getChannel());              // 连接通道
        entry.setParentDevId(notify.getParentDevId());      // 父设备id
        entry.setDevVer(notify.getDevVer());                // 软件版本号
        entry.setDevRole(notify.getDevRole());              // 设备角色
        entry.setGroupId(notify.getGroupId());              // 组网ID
        entry.setUserGroupIds(notify.getUserGroupIds());
        entry.setMeshDevKey(notify.getMeshDeviceKey());
        // The notification's bind time is stored as bindTimestamp.
        entry.setBindTimestamp(notify.getBindTime());       // 绑定时间
        entry.setStateCode(notify.getStateCode());          // 设备状态
        entry.setQualityLevel(notify.getQualityLevel());    // 信号质量
        // sleepState, active and activeOfflineCause are the runtime-only trio that
        // sameAsDeviceEntry checks beyond the persisted fields.
        entry.setSleepState(notify.getSleepState());        // 休眠
        entry.setActive(notify.isActive());                 // 是否是激活状态
        entry.setControlStrategy(notify.getControlStrategy());  // 控制方式
        entry.setGroupAbility(notify.getGroupAbility());
        entry.setGroupRole(notify.getGroupRole());
        entry.setGroupIds(notify.getGroupIds());
        entry.setDeviceTmpId(notify.getDeviceTmpId());
        entry.setIsBLEAutoConnect(notify.getIsBLEAutoConnect());
        entry.setName(notify.getName());
        entry.setActiveOfflineCause(notify.getActiveOfflineCause());
        entry.setPid(notify.getPid());
        entry.setDataFormat(notify.getDataFormat());
        entry.setUpRouter(notify.getUpRouter());
        entry.setOfflineDays(notify.getOfflineDays());
        entry.setCloudAttrAlarmVers(notify.getCloudAttrAlarmVers());
        entry.setOfflineCode(notify.getOfflineCode());
        return entry;
    }

    /**
     * An entry whose online state or name changed still equals its older copy because only devId
     * is compared; sameAsDeviceEntry is the check that detects such changes.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof DeviceEntry)) return false;
        DeviceEntry entry = (DeviceEntry) o;
        // devId goes through StringUtil.equalsIgnoreNull, the same helper the sameAs methods use
        // for their string fields.
        return StringUtil.equalsIgnoreNull(devId, entry.devId);
    }

    public Integer getActiveOfflineCause() {
        return activeOfflineCause;
    }

    public long getBindTimestamp() {
        return bindTimestamp;
    }

    public int getChannel() {
        return channel;
    }

    public Integer getCloudAttrAlarmVers() {
        return cloudAttrAlarmVers;
    }

    public String getControlStrategy() {
        return controlStrategy;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getDevId() {
        return devId;
    }

    public int getDevRole() {
        return devRole;
    }

    public String getDevVer() {
        return devVer;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    /**
     * Parses the text after the last '_' in netIdAddr. For "12_34_5" lastIndexOf gives 5, the
     * start index becomes 6 and "5" parses to 5. With no '_' lastIndexOf gives -1, the start is 0
     * and the whole string is parsed, so "7" gives 7. A trailing '_' leaves an empty segment and
     * returns 0; text such as "a_b" makes parseInt throw, which is logged and also returns 0, so 0
     * stands for missing and unparsable alike.
     */
    public int getElementAddr() {
        // A null or empty netIdAddr returns 0 before any substring or parsing runs.
        if (TextUtils.isEmpty(netIdAddr)) {
            return 0;
        }
        try {
            int index = netIdAddr.lastIndexOf('_') + 1;    // 子设备地址起始位置
            String element = netIdAddr.substring(index);
            if (!TextUtils.isEmpty(element)) {
                return Integer.parseInt(element);
            }
        } catch (Exception e) {
            // Logs the whole netIdAddr with the exception text, then falls through to the closing
            // return of 0.
            uSDKLogger.w("getElementAddr, netIdAddr: " + netIdAddr + ", exception: " + e.toString());
        }
        return 0;
    }

    public int getGroupAbility() {
        return groupAbility;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public int getId() {
        return id;
    }

    public int getIsBLEAutoConnect() {
        return isBLEAutoConnect;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getMeshDevKey() {
        return meshDevKey;
    }

    public String getName() {
        return name;
    }

    public String getNetIdAddr() {
        return netIdAddr;
    }

    public String getOfflineCode() {
        return offlineCode;
    }

    public Integer getOfflineDays() {
        return offlineDays;
    }

    public int getOnline() {
        return online;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public String getPid() {
        return pid;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public Integer getSleepState() {
        return sleepState;
    }

    public int getStateCode() {
        return stateCode;
    }

    public Integer getUpRouter() {
        return upRouter;
    }

    public String getUplusId() {
        return uplusId;
    }

    public String getUserGroupIds() {
        return userGroupIds;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Hashes devId alone so it agrees with equals; a null devId does not throw, since Objects.hash
     * wraps it in a one-element array and yields 31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(devId);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * Full change check: true only when every persisted attribute matches and sleepState, active
     * and activeOfflineCause match too. The null test and the same-reference test run before any
     * field is read, which keeps a null argument away from sameAsPersistEntry.
     */
    public boolean sameAsDeviceEntry(DeviceEntry other) {
        if (other == null) return false;
        if (this == other) return true;
        return this.sameAsPersistEntry(other)                   // 持久化属性相同
                && Objects.equals(this.sleepState, other.sleepState)    // 休眠
                && this.active == other.active                          // 激活
                && Objects.equals(this.activeOfflineCause, other.activeOfflineCause);  // 激活下断链原因
    }

    /**
     * Compares every field except id, userId and the three runtime-only ones, stopping at the
     * first mismatch because && short-circuits. It reads other's fields at once with no null
     * check, so a null argument throws NullPointerException. Primitives use ==, the Integer fields
     * use Objects.equals so null matches only null, and strings use StringUtil.equalsIgnoreNull.
     * elementAddr here is the stored field, not the value getElementAddr parses.
     */
    public boolean sameAsPersistEntry(DeviceEntry other) {
        return this.online == other.online                  // 在线状态
                && this.elementAddr == other.elementAddr    // 子设备号
                && StringUtil.equalsIgnoreNull(this.netIdAddr, other.netIdAddr)
                && this.isGroup == other.isGroup            // 是否是群组
                && this.channel == other.channel            // 连接通道
                && this.devRole == other.devRole            // 设备角色
                && this.bindTimestamp == other.bindTimestamp    // 绑定时间戳
                && this.qualityLevel == other.qualityLevel  // 信号质量
                && this.stateCode == other.stateCode        // 设备状态
                && StringUtil.equalsIgnoreNull(this.devId, other.devId)                 // 设备id
                && StringUtil.equalsIgnoreNull(this.uplusId, other.uplusId)
                && StringUtil.equalsIgnoreNull(this.machineId, other.machineId)         // 设备号
                && StringUtil.equalsIgnoreNull(this.productCode, other.productCode)     // 产品编码
                && StringUtil.equalsIgnoreNull(this.groupId, other.groupId)             // 组网的组id
                && StringUtil.equalsIgnoreNull(this.groupIds, other.groupIds)           // 组网的组ids
                && StringUtil.equalsIgnoreNull(this.userGroupIds, other.userGroupIds)
                && StringUtil.equalsIgnoreNull(this.parentDevId, other.parentDevId)     // 父设备id
                && StringUtil.equalsIgnoreNull(this.devVer, other.devVer)               // 软件版本号
                && StringUtil.equalsIgnoreNull(this.meshDevKey, other.meshDevKey)
                && StringUtil.equalsIgnoreNull(this.deviceTmpId, other.deviceTmpId)
                && StringUtil.equalsIgnoreNull(this.name, other.name)
                && StringUtil.equalsIgnoreNull(this.pid, other.pid)
                && StringUtil.equalsIgnoreNull(this.controlStrategy, other.controlStrategy)
                && this.groupAbility == other.groupAbility
                && this.groupRole == other.groupRole
                && Objects.equals(this.upRouter, other.upRouter)
                && Objects.equals(this.offlineDays, other.offlineDays)
                && Objects.equals(this.cloudAttrAlarmVers, other.cloudAttrAlarmVers)
                && StringUtil.equalsIgnoreNull(this.dataFormat, other.dataFormat)
                && this.isBLEAutoConnect == other.isBLEAutoConnect
                && StringUtil.equalsIgnoreNull(this.offlineCode, other.offlineCode);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActiveOfflineCause(Integer activeOfflineCause) {
        this.activeOfflineCause = activeOfflineCause;
    }

    public void setBindTimestamp(long bindTimestamp) {
        this.bindTimestamp = bindTimestamp;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCloudAttrAlarmVers(Integer cloudAttrAlarmVers) {
        this.cloudAttrAlarmVers = cloudAttrAlarmVers;
    }

    public void setControlStrategy(String controlStrategy) {
        this.controlStrategy = controlStrategy;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevRole(int devRole) {
        this.devRole = devRole;
    }

    public void setDevVer(String devVer) {
        this.devVer = devVer;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    /**
     * Stores the field only; getElementAddr does not read it back, so the value seen there comes
     * from netIdAddr.
     */
    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    /**
     * Writes isGroup; the setter drops the "is" prefix while the getter keeps it as isGroup().
     */
    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setGroupAbility(int groupAbility) {
        this.groupAbility = groupAbility;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsBLEAutoConnect(int isBLEAutoConnect) {
        this.isBLEAutoConnect = isBLEAutoConnect;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setMeshDevKey(String meshDevKey) {
        this.meshDevKey = meshDevKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setting netIdAddr also changes what getElementAddr returns on its next call.
     */
    public void setNetIdAddr(String netIdAddr) {
        this.netIdAddr = netIdAddr;
    }

    public void setOfflineCode(String offlineCode) {
        this.offlineCode = offlineCode;
    }

    public void setOfflineDays(Integer offlineDays) {
        this.offlineDays = offlineDays;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    /**
     * Null is allowed and counts as a distinct state: sameAsDeviceEntry compares it with
     * Objects.equals, so null never matches 0.
     */
    public void setSleepState(Integer sleepState) {
        this.sleepState = sleepState;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setUpRouter(Integer upRouter) {
        this.upRouter = upRouter;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void setUserGroupIds(String userGroupIds) {
        this.userGroupIds = userGroupIds;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints the stored elementAddr, not the parsed one, and includes sleepState and active but
     * not activeOfflineCause; null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "Entry{" +
                "name='" + name + '\'' +
                ", id=" + id +
                "', userId=" + userId +
                "', devId='" + devId + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", online=" + online +
                ", machineId='" + machineId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", elementAddr=" + elementAddr +
                ", netIdAddr='" + netIdAddr + '\'' +
                ", isGroup=" + isGroup +
                ", groupId='" + groupId + '\'' +
                ", userGroupIds='" + userGroupIds + '\'' +
                ", channel=" + channel +
                ", parentDevId='" + parentDevId + '\'' +
                ", devVer='" + devVer + '\'' +
                ", devRole=" + devRole +
                ", meshDevKey='" + meshDevKey + '\'' +
                ", bindTimestamp=" + bindTimestamp +
                ", stateCode=" + stateCode +
                ", qualityLevel=" + qualityLevel +
                ", active=" + active +
                ", sleepState=" + sleepState +
                ", controlStrategy=" + controlStrategy +
                ", groupAbility=" + groupAbility +
                ", groupRole=" + groupRole +
                ", groupIds=" + groupIds +
                ", deviceTmpId=" + deviceTmpId +
                ", isBLEAutoConnect=" + isBLEAutoConnect +
                ", pid='" + pid + '\'' +
                ", dataFormat=" + dataFormat +
                ", upRouter=" + upRouter +
                ", offlineDays=" + offlineDays +
                ", cloudAttrAlarmVers=" + cloudAttrAlarmVers +
                ", offlineCode=" + offlineCode +
                '}';
    }

    /**
     * Shallow copy through Object.clone. Each field is a primitive or an immutable String or
     * Integer, so a setter on the copy cannot change the original. Because the class implements
     * Cloneable, super.clone does not throw CloneNotSupportedException and the null fallback is
     * not reached.
     */
    @Override
    public DeviceEntry clone() {
        DeviceEntry entry = null;
        try {
            entry = (DeviceEntry) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return entry;
    }

    /**
     * Orders by devId with String's natural, char-by-char order, so "A10" sorts before "A9"
     * because '1' is less than '9'. Both entries need a non-null devId; a null on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(DeviceEntry o) {
        return devId.compareTo(o.devId);
    }
}
