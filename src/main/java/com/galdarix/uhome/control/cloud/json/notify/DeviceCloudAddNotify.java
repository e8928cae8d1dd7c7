/*
 * Holds one cloud-reported device as a JSON-bound notice that extends DeviceAddNotify with
 * addressing, grouping, version, role and connection fields. Instances come either from JSON
 * parsing, where each field is bound by its JSONField name, or from create, which copies a cached
 * DeviceEntry field by field. The netIdAddr string is the single source for getNetId and
 * getElementAddr, which split it at its last underscore. The active flag is never read from JSON:
 * parsed instances keep the default true, and create and DevicesCloudAddNotify.create set it
 * explicitly.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;

/**
 * 用于定义从云端收到设备列表中每个设备的信息
 */
@SuppressWarnings({"DeprecatedIsStillUsed", "deprecation"})  // 本文件不提示过时，且对本文件其它代码的调用也不会报过时
public class DeviceCloudAddNotify extends DeviceAddNotify {
    /**
     * < 表示是否为组设备
     */
    @JSONField(name = "isGroup")
    private boolean isGroup;

    /**
     * < 网络ID+地址, 如 1001_3 表示网络 1001，地址 3
     */
    @JSONField(name = "netIdAddr")
    private String netIdAddr;

    /**
     * < 元素地址
     */
    @JSONField(name = "addr")
    private int mElementAddr;

    /**
     * < 本地离线码
     */
    @JSONField(name = "machineId")
    private String mMachineId;

    /**
     * < 设备的外网产品码，即型号ID
     */
    @JSONField(name = "productCode")
    private String mProductCode;

    /**
     * < 插件/逻辑设备父设备
     */
    @JSONField(name = "parentDevId")
    private String mParentDevId;

    /**
     * < 设备组的网络ID
     */
    @JSONField(name = "groupId")
    private String mGroupId;

    /**
     * < 该空间成员所在用户组列表
     */
    @JSONField(name = "userGroupIds")
    private String userGroupIds;

    /**
     * < 设备版本号
     */
    @JSONField(name = "devVer")
    private String mDevVer;
    /**
     * < 角色:0:主,1:辅
     */
    @JSONField(name = "devRole")
    private int mDevRole;
    /**
     * < 通道:0:txt,1:xml
     */
    @JSONField(name = "channel")
    private int mChannel;
    /**
     * < 休眠状态:0休眠,1未休眠
     */
    @JSONField(name = "sleepState")
    private Integer mSleepState;

    /**
     * < 耗材耐用等级
     */
    @JSONField(name = "qualityLevel")
    private int qualityLevel;

    // Marked deserialize = false, so JSON parsing leaves it at the initializer value true. Only
    // setActive changes it, as create and DevicesCloudAddNotify.create do.
    @JSONField(deserialize = false)
    private boolean active = true;

    /**
     * 设备控制策略(目前仅有"rc":远程反控(默认值)和"rs":远程同控)
     */
    @JSONField(name = "controlStrategy")
    private String controlStrategy;

    /**
     * 组能力: 0:无组能力 1:可加入组 2:可创建组 3:无限制.
     */
    @JSONField(name = "groupAbility")
    private int groupAbility;

    /**
     * 组角色: 0:主机 1:成员.
     */
    @JSONField(name = "groupRole")
    private int groupRole;

    /**
     * 所属组ID列表，每个组ID以”，“分隔.
     */
    @JSONField(name = "groupIds")
    private String groupIds;

    /**
     * 服务器给设备分配的临时ID.
     */
    @JSONField(name = "deviceTmpId")
    private String deviceTmpId;

    /**
     * 设备名称.
     */
    @JSONField(name = "deviceName")
    private String name;

    /**
     * 设备0或1在线的原因.
     */
    @JSONField(name = "activeOfflineCause")
    private Integer activeOfflineCause;

    /**
     * Pid.
     */
    @JSONField(name = "pid")
    private String pid;

    /**
     * 数据传输格式.
     */
    @JSONField(name = "df")
    private String dataFormat;

    /**
     * 1的时候可以控制子设备, 0或-1不能控制.
     */
    @JSONField(name = "upRouter")
    private Integer upRouter;

    /**
     * 子设备不在线天数.
     */
    @JSONField(name = "offlineDays")
    private Integer offlineDays;

    /**
     * 动态属性的报警版本号.
     */
    @JSONField(name = "cloudAttrAlarmVers")
    private Integer cloudAttrAlarmVers;
    /**
     * 0: 不支持自动连接
     * 1: 支持自动连接
     */
    @JSONField(name = "isAutoConnect")
    private int isBLEAutoConnect;

    /**
     * 连接机制
     * 表示与云端或插件的连接方式, 有"http","mqtt","coap".
     */
    @JSONField(name = "communicationType")
    private String communicationType;

    /**
     * MESH白牌灯密钥.
     */
    @JSONField(name = "meshDeviceKey")
    private String meshDeviceKey;

    // Shortcut for create(entry, false), so a notice rebuilt from the cache without a flag is
    // marked inactive.
    public static DeviceCloudAddNotify create(DeviceEntry entry) {
        return create(entry, false);
    }

    // Builds a notice from a cached DeviceEntry by copying each value through its setter. The
    // entry must not be null, since its getters are called at once. Fields the entry does not
    // feed, such as communicationType and the element address, keep their defaults, null or 0.
    public static DeviceCloudAddNotify create(DeviceEntry entry, boolean active) {
        DeviceCloudAddNotify deviceAddNotify = new DeviceCloudAddNotify();
        // setDevId, setTypeId, setIntOnline, setBindTime, setStateCode and setOfflineCode are
        // inherited setters; the rest write fields of this class. The type id is taken from the
        // entry's uplus id.
        deviceAddNotify.setDevId(entry.getDevId());
        deviceAddNotify.setTypeId(entry.getUplusId());
        deviceAddNotify.setMachineId(entry.getMachineId());
        deviceAddNotify.setProductCode(entry.getProductCode());
        deviceAddNotify.setIntOnline(entry.getOnline());
        deviceAddNotify.setChannel(entry.getChannel());
        deviceAddNotify.setDevRole(entry.getDevRole());
        deviceAddNotify.setDevVer(entry.getDevVer());
        deviceAddNotify.setSleepState(entry.getSleepState());
        // Copied as a string; getNetId and getElementAddr parse it again on each call rather than
        // storing numbers.
        deviceAddNotify.setNetIdAddr(entry.getNetIdAddr());
        deviceAddNotify.setGroup(entry.isGroup());
        deviceAddNotify.setGroupId(entry.getGroupId());
        deviceAddNotify.setUserGroupIds(entry.getUserGroupIds());
        deviceAddNotify.setMeshDeviceKey(entry.getMeshDevKey());
        deviceAddNotify.setBindTime(entry.getBindTimestamp());
        deviceAddNotify.setStateCode(entry.getStateCode());
        deviceAddNotify.setQualityLevel(entry.getQualityLevel());

        deviceAddNotify.setParentDevId(entry.getParentDevId());
        // Set from the caller's flag, overriding the true default.
        deviceAddNotify.setActive(active);

        deviceAddNotify.setControlStrategy(entry.getControlStrategy());
        deviceAddNotify.setGroupAbility(entry.getGroupAbility());
        deviceAddNotify.setGroupRole(entry.getGroupRole());
        deviceAddNotify.setGroupIds(entry.getGroupIds());
        deviceAddNotify.setDeviceTmpId(entry.getDeviceTmpId());
        deviceAddNotify.setIsBLEAutoConnect(entry.getIsBLEAutoConnect());
        deviceAddNotify.setName(entry.getName());
        deviceAddNotify.setActiveOfflineCause(entry.getActiveOfflineCause());
        deviceAddNotify.setPid(entry.getPid());
        deviceAddNotify.setDataFormat(entry.getDataFormat());
        deviceAddNotify.setUpRouter(entry.getUpRouter());
        deviceAddNotify.setOfflineDays(entry.getOfflineDays());
        deviceAddNotify.setOfflineCode(entry.getOfflineCode());
        deviceAddNotify.setCloudAttrAlarmVers(entry.getCloudAttrAlarmVers());
        return deviceAddNotify;
    }

    public Integer getActiveOfflineCause() {
        return activeOfflineCause;
    }

    public int getChannel() {
        return mChannel;
    }

    public Integer getCloudAttrAlarmVers() {
        return cloudAttrAlarmVers;
    }

    public String getCommunicationType() {
        return communicationType;
    }

    /**
     * 设备控制策略(目前仅有"rc":远程反控(默认值)和"rs":远程同控).
     */
    public String getControlStrategy() {
        return controlStrategy;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public int getDevRole() {
        return mDevRole;
    }

    public String getDevVer() {
        return mDevVer;
    }

    /**
     * 服务器给设备分配的临时ID.
     */
    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    // Returns the part of netIdAddr after its last underscore as an int. It returns 0 when the
    // string is null or empty, the tail is empty, or the tail does not parse. For "1001_3",
    // lastIndexOf gives 4 and substring(5) is "3", so 3 is returned. With no underscore pos is -1,
    // the whole string is parsed, and "7" gives 7.
    public int getElementAddr() {
        if (TextUtils.isEmpty(netIdAddr)) {
            return 0;
        }

        try {
            int pos = netIdAddr.lastIndexOf('_');
            String elementAddr = netIdAddr.substring(pos + 1);
            // A trailing underscore, as in "1001_", leaves an empty tail, which skips parsing and
            // falls through to the debug log and 0.
            if (!TextUtils.isEmpty(elementAddr)) {
                return Integer.parseInt(elementAddr);
            }
        } catch (Exception e) {
            // Integer.parseInt throws NumberFormatException for non-digits or values beyond int
            // range, such as "1001_x" or "1001_99999999999". After the warning the method still
            // reaches the debug log before returning 0.
            uSDKLogger.w("getElementAddr, netIdAddr: " + netIdAddr + ", exception: " + e.toString());
        }

        uSDKLogger.d("getElementAddr by netIdAddr( %s), return: 0", netIdAddr);
        return 0;
    }

    public int getGroupAbility() {
        return groupAbility;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public int getIsBLEAutoConnect() {
        return isBLEAutoConnect;
    }

    public String getMachineId() {
        return mMachineId;
    }

    public String getMeshDeviceKey() {
        return meshDeviceKey;
    }

    public String getName() {
        return this.name;
    }

    // Returns the part of netIdAddr before its last underscore as an int, or 0 when there is none
    // or it does not parse. For "1001_3", pos is 4 and "1001" gives 1001.
    public int getNetId() {
        if (TextUtils.isEmpty(netIdAddr)) {
            return 0;
        }

        try {
            int pos = netIdAddr.lastIndexOf('_');
            // pos must be positive. With no underscore (pos -1) or a leading one such as "_3" (pos
            // 0) there is no network part, and 0 is returned. Because the split is at the last
            // underscore, "10_20_3" yields "10_20", which fails to parse and gives 0 with a
            // warning.
            if (pos > 0) {
                String netId = netIdAddr.substring(0, pos);
                if (!TextUtils.isEmpty(netId)) {
                    return Integer.parseInt(netId);
                }
            }
        } catch (Exception e) {
            // Non-numeric or out-of-range text lands here. The warning is followed by the debug
            // log and the 0 return below.
            uSDKLogger.w("getNetId, netIdAddr: " + netIdAddr + ", exception: " + e.toString());
        }

        uSDKLogger.d("getNetId by netIdAddr( %s), return: 0", netIdAddr);
        return 0;
    }

    public String getNetIdAddr() {
        return netIdAddr;
    }

    public Integer getOfflineDays() {
        return offlineDays;
    }

    public String getParentDevId() {
        return mParentDevId;
    }

    public String getPid() {
        return pid;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    // An Integer, so an absent sleep state stays null instead of 0. Unboxing it to int without a
    // null check throws NullPointerException.
    public Integer getSleepState() {
        return mSleepState;
    }

    public Integer getUpRouter() {
        return upRouter;
    }

    public String getUserGroupIds() {
        return userGroupIds;
    }

    // True unless set otherwise. Parsed instances keep the default, create uses its argument
    // (false in the one-argument form), and DevicesCloudAddNotify.create clears it for each
    // device.
    public boolean isActive() {
        return active;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActiveOfflineCause(Integer activeOfflineCause) {
        this.activeOfflineCause = activeOfflineCause;
    }

    public void setChannel(int channel) {
        this.mChannel = channel;
    }

    public void setCloudAttrAlarmVers(Integer cloudAttrAlarmVers) {
        this.cloudAttrAlarmVers = cloudAttrAlarmVers;
    }

    public void setCommunicationType(String communicationType) {
        this.communicationType = communicationType;
    }

    public void setControlStrategy(String controlStrategy) {
        this.controlStrategy = controlStrategy;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDevRole(int devRole) {
        this.mDevRole = devRole;
    }

    public void setDevVer(String devVer) {
        this.mDevVer = devVer;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    @Deprecated
    public void setElementAddr(int elementAddr) {
        this.mElementAddr = elementAddr;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setGroupAbility(int groupAbility) {
        this.groupAbility = groupAbility;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public void setIsBLEAutoConnect(int isBLEAutoConnect) {
        this.isBLEAutoConnect = isBLEAutoConnect;
    }

    public void setMachineId(String machineId) {
        this.mMachineId = machineId;
    }

    public void setMeshDeviceKey(String meshDeviceKey) {
        this.meshDeviceKey = meshDeviceKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetIdAddr(String netIdAddr) {
        this.netIdAddr = netIdAddr;
    }

    public void setOfflineDays(Integer offlineDays) {
        this.offlineDays = offlineDays;
    }

    public void setParentDevId(String parentDevId) {
        this.mParentDevId = parentDevId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public void setSleepState(Integer sleepState) {
        this.mSleepState = sleepState;
    }

    public void setUpRouter(Integer upRouter) {
        this.upRouter = upRouter;
    }

    public void setUserGroupIds(String userGroupIds) {
        this.userGroupIds = userGroupIds;
    }

    @Override
    public String toString() {
        // Lists devId and offlineCode through the inherited getters, plus the fields of this
        // class. It leaves out meshDeviceKey, communicationType, the element address and the other
        // inherited values, and null fields print as "null".
        StringBuilder builder = new StringBuilder("DeviceCloudAddNotify{");

        builder.append("devId='").append(this.getDevId()).append('\'');
        builder.append(", netIdAddr='").append(this.netIdAddr).append('\'');
        builder.append(", isGroup=").append(this.isGroup);
        builder.append(", mMachineId='").append(this.mMachineId).append('\'');
        builder.append(", mProductCode='").append(this.mProductCode).append('\'');
        builder.append(", mParentDevId='").append(this.mParentDevId).append('\'');
        builder.append(", mGroupId='").append(this.mGroupId).append('\'');
        builder.append(", userGroupIds='").append(this.userGroupIds).append('\'');
        builder.append(", mDevVer='").append(this.mDevVer).append('\'');
        builder.append(", mDevRole=").append(this.mDevRole);
        builder.append(", mChannel=").append(this.mChannel);
        builder.append(", sleepState=").append(mSleepState);
        builder.append(", qualityLevel=").append(this.qualityLevel);
        builder.append(", active=").append(this.active);
        builder.append(", controlStrategy=").append(this.controlStrategy);
        builder.append(", groupAbility=").append(this.groupAbility);
        builder.append(", groupRole=").append(this.groupRole);
        builder.append(", groupIds=").append(this.groupIds);
        builder.append(", deviceTmpId='").append(this.deviceTmpId).append('\'');
        builder.append(", deviceName='").append(this.name).append('\'');
        builder.append(", activeOfflineCause=").append(this.activeOfflineCause);
        builder.append(", pid='").append(this.pid).append('\'');
        builder.append(", dataFormat=").append(this.dataFormat);
        builder.append(", upRouter=").append(this.upRouter);
        builder.append(", offlineDays=").append(this.offlineDays);
        builder.append(", offlineCode=").append(this.getOfflineCode());
        builder.append(", cloudAttrAlarmVers=").append(this.cloudAttrAlarmVers);
        builder.append('}');

        return builder.toString();
    }
}
