/*
 * Holds the identity, capability and connection state of one device in a top-level record plus
 * five per-channel sub-records: local network, cloud, Bluetooth, Bluetooth mesh and HRDP. All of
 * them fire through this record's single Monitor. Many setters compare the incoming value with the
 * stored one and, on a real change, call Monitor.notifyChange, which passes only the Type constant
 * to every registered IDeviceInfoMonitorSimple. Several setters ignore null or blank input or stay
 * silent on the first assignment, so a first value seeds the record without an event. Online flags
 * from the cloud, local and HRDP records are folded into one wifiOnlineState whenever any
 * sub-record's flag changes. Mesh group changes also fire on the Monitors of other devices found
 * through UHomeDeviceManager.
 */
package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The constructor is protected, so instances come from subclasses or this package. Each instance
 * creates its own Monitor and five sub-records that keep a reference back to it.
 */
public class DeviceInfo {

    /**
     * Values for BleInfo.mode. isProdTestMode checks the literal 1, which equals MODE_PROD_TEST.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_PROD_TEST = 1;

    /**
     * Values held by BaseInfo.isOnline. refreshWifiOnlineState treats DEVICE_OFFLINE (0) as a
     * signal to try the next source, so any non-zero flag wins.
     */
    public static final int DEVICE_OFFLINE = 0;
    public static final int DEVICE_ONLINE = 1;

    /*分组设备角色*/
    public static final int GROUP_ROLE_NORMAL = 0;/*非分组设备*/
    /**
     * Stored in groupRole. isVirtualGroup is true for GROUP_ROLE_USER and GROUP_ROLE_APP and false
     * for the other values.
     */
    public static final int GROUP_ROLE_USER = 1;
    public static final int GROUP_ROLE_APP = 2;
    public static final int GROUP_ROLE_DEV = 3;

    /*分组能力*/
    public static final int GROUP_ABILITY_NONSUPPORT = 0;/*非分组父设备*/
    public static final int GROUP_ABILITY_GATEWAY = 1;   /*分组管理设备:网关*/
    public static final int GROUP_ABILITY_GATEWAY_SUB_DEV = 2;   /*分组管理设备:网关下挂的子设备*/

    /**
     * Names the property that changed. It is the only argument listeners receive, so a listener
     * must read the current value back from this DeviceInfo.
     */
    public enum Type {
        BUSY,
        UPLUS_ID,
        IP,
        PORT,
        SHARE_PORT,
        DEV_PROTOCOL_TYPE,
        SECURITY_VERSION,
        GROUP,
        AUX_CONFIG_CAPABILITY,
        SLEEP_STATE_CHANGED,
        ONLINE_STATE,
        CONTROL_STATE,
        CLOUD_ACTIVE,
        QUALITY_LEVEL, /*wifi强度*/
        FIX_MODEL_BUG,
        PRODUCT_CODE,
        ELEMENT_ADDR_UPDATE,  /*蓝牙mesh群组设备元素地址变更*/
        AUTO_CONNECT_CHANGE,
        NAME_CHANGE,
        ACTIVE_OFFLINE_CAUSE_CHANGE,
        PID_CHANGE,//pid变化
        DATA_FORMAT_CHANGE,//上下发协议变化
        UP_ROUTER_CHANGE,
        OFFLINE_DAYS_CHANGE,
        WIFI_ONLINE_CHANGE,//wifi联网状态变化
        OFFLINE_CODE, //掉线错误码

    }

    /**
     * There is one Monitor per DeviceInfo. Every sub-record reaches it through its mInfo
     * back-reference, so events from all channels arrive at the same listeners.
     */
    protected Monitor monitor = new Monitor();

    /**
     * Callers register listeners here. The same Monitor carries events from the top-level setters
     * and from every sub-record.
     */
    public Monitor getMonitor() {
        return monitor;
    }

    /**
     * This is a non-static inner class, so it is tied to its enclosing DeviceInfo. The
     * package-private constructor keeps creation inside this package.
     */
    public class Monitor {

        /**
         * CopyOnWriteArraySet lets listeners be added or removed from other threads, or from
         * inside onChange, while a notification loop iterates over its own snapshot. Adding the
         * same listener twice keeps a single entry.
         */
        private Set<IDeviceInfoMonitorSimple> monitorSimpleSet = new CopyOnWriteArraySet<>();

        Monitor() {

        }

        public void addDeviceInfoMonitor(IDeviceInfoMonitorSimple monitorSimple) {
            monitorSimpleSet.add(monitorSimple);
        }

        /**
         * Package-private. After this call setters still update their fields, but the events reach
         * no one.
         */
        void clearMonitors() {
            monitorSimpleSet.clear();
        }

        public void rmDeviceInfoMonitor(IDeviceInfoMonitorSimple monitorSimple) {
            monitorSimpleSet.remove(monitorSimple);
        }

        /**
         * The old and new values are accepted but not forwarded: each listener gets only the Type.
         * Listeners run synchronously on the setter's thread in insertion order, so a slow
         * listener delays the setter. An exception thrown by one listener propagates out of the
         * setter and the remaining listeners are not called.
         */
        private void notifyChange(Type type, Object oldValue, Object newValue) {
            for (IDeviceInfoMonitorSimple monitorSimple : monitorSimpleSet) {
                monitorSimple.onChange(type);
            }
        }

    }

    public interface IDeviceInfoMonitor<T> {
        void onChange(T oldValue, T newValue);
    }

    /**
     * The only listener type the Monitor stores. onChange receives just the changed Type.
     */
    public interface IDeviceInfoMonitorSimple {
        void onChange(Type type);
    }

    /**
     * Supplies Bluetooth presence and binding state. When no bridge is set, isBLEExist answers
     * true and isBound answers false.
     */
    public interface DeviceBridge {
        boolean isBLEExist();

        boolean isBound();
    }

    /**
     * Shared base of every per-channel record: an online flag and a data format. The mInfo
     * back-reference lets the setters reach the owner's Monitor and its online-state aggregation.
     */
    public static class BaseInfo {
        private int isOnline;
        private String dataFormat;
        /**
         * Set once by the constructor. It is package-private so that subclasses and this package
         * can reach the owning record.
         */
        DeviceInfo mInfo;

        BaseInfo(DeviceInfo info) {
            mInfo = info;
        }

        public int getIsOnline() {
            return isOnline;
        }

        /*数据格式为"1"时表示支持tlv*/
        public boolean isSupportTlv() {
            return StringUtil.equals(getDataFormat(), "1");
        }

        public String getDataFormat() {
            return dataFormat;
        }

        /**
         * Blank input is dropped, so the format can never be cleared. The first non-blank value is
         * stored silently. After that, changes are compared case-insensitively: "abc" to "ABC"
         * neither stores nor notifies, while "0" to "1" stores "1" and fires DATA_FORMAT_CHANGE.
         */
        public void setDataFormat(String dataFormat) {
            String oldDataFormat = this.dataFormat;
            if (StringUtil.isNullOrBlank(dataFormat)) {
                return;
            }
            if (StringUtil.isNullOrBlank(oldDataFormat)) {//oldValue为空时并不通知
                this.dataFormat = dataFormat;
                return;
            }
            if (!StringUtil.equalsIgnoreCase(oldDataFormat, dataFormat)) {
                this.dataFormat = dataFormat;
                mInfo.monitor.notifyChange(Type.DATA_FORMAT_CHANGE, oldDataFormat, dataFormat);
            }
        }

        /**
         * The order is: store the value, fire ONLINE_STATE, then recompute the aggregate.
         * refreshWifiOnlineState reads the stored flag, so the assignment must come before it. The
         * field starts at 0, so setting 0 on a fresh record does nothing.
         */
        public void setIsOnline(int isOnline) {
            int oldValue = this.isOnline;
            if (oldValue != isOnline) {
                this.isOnline = isOnline;
                mInfo.monitor.notifyChange(Type.ONLINE_STATE, oldValue, this.isOnline);
                mInfo.refreshWifiOnlineState();
            }
        }

    }

    /**
     * Local-network view of the device: addresses, ports, firmware versions, protocol and security
     * version. Only the IPv4, port, derived protocol type and security version setters fire
     * events; the rest store silently.
     */
    public static class LocalInfo extends BaseInfo {
        private String ipv4;
        private String ipv6;
        private int port;
        private int sharedPort;
        private boolean busy;
        private int configMode;
        private String softwareVer;
        private String softwareType;
        private String hardwareVer;
        private int smartlinkSeed;
        private String wifiMac;/*局域网wifi-mac*/
        private String protocolVers;
        private String mac;
        private int localKeyFlag;
        private ProtocolType protocol;

        private DevProtocolType devProtocolType;


        private int securityVersion;
        private String securityVersionName;

        private LocalInfo(DeviceInfo info) {
            super(info);
        }

        public int getSecurityVersion() {
            return securityVersion;
        }

        /**
         * Setting the number directly leaves securityVersionName untouched, so the name and number
         * can disagree.
         */
        public void setSecurityVersion(int securityVersion) {
            int old = this.securityVersion;
            if (old != securityVersion) {
                this.securityVersion = securityVersion;
                mInfo.monitor.notifyChange(Type.SECURITY_VERSION, old, this.securityVersion);
            }
        }

        public String getSecurityVersionName() {
            return securityVersionName;
        }

        /**
         * Stores the name unconditionally, then derives the number through
         * DeviceInfo.getSecurityVersion. For example, "cert0" gives 3, so SECURITY_VERSION fires
         * only if the previous number was not 3. An unknown or empty name yields 0.
         */
        public void setSecurityVersionName(String securityVersionName) {
            this.securityVersionName = securityVersionName;
            setSecurityVersion(DeviceInfo.getSecurityVersion(securityVersionName));
        }

        /**
         * Private, so the type changes only through setProtocol. Before the first setProtocol
         * call, getDevProtocolType returns null rather than the mapped default.
         */
        private void setDevProtocolType(DevProtocolType devProtocolType) {
            DevProtocolType oldProType = this.devProtocolType;
            if (oldProType != devProtocolType) {
                this.devProtocolType = devProtocolType;
                mInfo.monitor.notifyChange(Type.DEV_PROTOCOL_TYPE, oldProType, this.devProtocolType);
            }
        }

        public ProtocolType getProtocol() {
            return protocol;
        }

        public DevProtocolType getDevProtocolType() {
            return devProtocolType;
        }

        /**
         * The raw protocol is stored without an event; only the mapped family is compared. Going
         * from BLE_CAE_DEV_EPP to BLE_CAE_DEV_EPP_SAFE maps both to DEV_PROT_BT_EPP and fires
         * nothing. Going from COAP_CAE_DEV_STD to BLE_CAE_DEV_EPP fires DEV_PROTOCOL_TYPE.
         */
        public void setProtocol(ProtocolType protocol) {
            this.protocol = protocol;
            this.setDevProtocolType(getProtocolType(protocol));/*devProtocolType变化时通知监听者*/
        }

        public int getSmartlinkSeed() {
            return smartlinkSeed;
        }

        public void setSmartlinkSeed(int smartlinkSeed) {
            this.smartlinkSeed = smartlinkSeed;
        }

        public int getConfigMode() {
            return configMode;
        }

        public void setConfigMode(int configMode) {
            this.configMode = configMode;
        }

        public String getHardwareVer() {
            return hardwareVer;
        }

        public void setHardwareVer(String hardwareVer) {
            this.hardwareVer = hardwareVer;
        }

        public String getSoftwareVer() {
            return softwareVer;
        }

        public void setSoftwareVer(String softwareVer) {
            this.softwareVer = softwareVer;
        }

        public String getSoftwareType() {
            return softwareType;
        }

        public void setSoftwareType(String softwareType) {
            this.softwareType = softwareType;
        }

        public int getSharedPort() {
            return sharedPort;
        }

        public void setSharedPort(int sharedPort) {
            this.sharedPort = sharedPort;
        }

        public String getWifiMac() {
            return wifiMac;
        }

        public void setWifiMac(String wifiMac) {
            this.wifiMac = wifiMac;
        }

        public String getIpv4() {
            return ipv4;
        }

        /**
         * Null or empty input is ignored, so the address can be replaced but never cleared. An
         * equal value is also ignored, and IP fires only on a real change.
         */
        public void setIpv4(final String ipv4) {
            final String oldIpv4 = this.ipv4;
            if (!TextUtils.isEmpty(ipv4) && !Objects.equals(ipv4, oldIpv4)) {
                this.ipv4 = ipv4;
                mInfo.monitor.notifyChange(Type.IP, oldIpv4, this.ipv4);
            }
        }

        public String getIpv6() {
            return ipv6;
        }

        public void setIpv6(String ipv6) {
            this.ipv6 = ipv6;
        }

        public boolean isBusy() {
            return busy;
        }

        public void setBusy(boolean busy) {
            this.busy = busy;
        }

        public int getPort() {
            return port;
        }

        /**
         * Zero or negative ports are ignored, so once a positive port is held it can only move to
         * another positive port. For example, 0 to 5000 fires PORT, and a later 5000 to 0 keeps
         * 5000.
         */
        public void setPort(int port) {
            final int oldPort = this.port;
            final int newPort = port;
            if (newPort > 0 && oldPort != newPort) {
                this.port = newPort;
                mInfo.monitor.notifyChange(Type.PORT, oldPort, newPort);
            }
        }

        public String getProtocolVers() {
            return protocolVers;
        }

        public void setProtocolVers(String protocolVers) {
            this.protocolVers = protocolVers;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getLocalKeyFlag() {
            return localKeyFlag;
        }

        public void setLocalKeyFlag(int localKeyFlag) {
            this.localKeyFlag = localKeyFlag;
        }
    }

    /**
     * Cloud-side view of the device: firmware version, offline cause and duration, activation flag
     * and alarm version.
     */
    public static class CloudInfo extends BaseInfo {
        private String devVer;
        private int activeOfflineCause;
        private Integer offlineDays;/*离线天数*/
        private boolean cloudActive; /*是否云端激活过的设备*/
        private int cloudAttrAlarmVers;

        private CloudInfo(DeviceInfo info) {
            super(info);
        }

        public String getDevVer() {
            return devVer;
        }

        public void setDevVer(String devVer) {
            this.devVer = devVer;
        }

        public boolean isCloudActive() {
            return cloudActive;
        }

        public int getCloudAttrAlarmVers() {
            return cloudAttrAlarmVers;
        }

        public void setCloudAttrAlarmVers(int cloudAttrAlarmVers) {
            this.cloudAttrAlarmVers = cloudAttrAlarmVers;
        }

        /**
         * Acts as a one-way latch. False to true stores the value and fires CLOUD_ACTIVE. True to
         * false is logged and refused. An unchanged value does nothing.
         */
        public void setCloudActive(final boolean cloudActive) {
            final boolean old = this.cloudActive;
            if (old && !cloudActive) {
                uSDKLogger.w("device<%s> notify CLOUD_ACTIVE change no need, is already activation!", mInfo.devId);
                return;
            }
            if (old != cloudActive) {
                this.cloudActive = cloudActive;
                uSDKLogger.d("device<%s> notify CLOUD_ACTIVE change origin = %s, new = %s", mInfo.devId, old,
                        cloudActive);
                mInfo.monitor.notifyChange(Type.CLOUD_ACTIVE, old, this.cloudActive);
            }
        }

        public int getActiveOfflineCause() {
            return activeOfflineCause;
        }

        /**
         * Null leaves the cause as it is. Any non-null value is stored, and
         * ACTIVE_OFFLINE_CAUSE_CHANGE fires only when it differs. The primitive field starts at 0,
         * so a first value of 0 is silent.
         */
        public void setActiveOfflineCause(Integer activeOfflineCauseIn) {
            if (activeOfflineCauseIn == null) {
                uSDKLogger.d("device<%s> activeOfflineCauseIn set with null, so return!", mInfo.devId);
                return;
            } else {
                uSDKLogger.d("device<%s> activeOfflineCauseIn set activeOfflineCause from:%d to:%d",
                        mInfo.devId, this.activeOfflineCause, activeOfflineCauseIn);
            }
            int oldActiveOfflineCause = this.activeOfflineCause;
            int newActiveOfflineCause = activeOfflineCauseIn;
            this.activeOfflineCause = newActiveOfflineCause;
            if (oldActiveOfflineCause != newActiveOfflineCause) {
                mInfo.monitor.notifyChange(Type.ACTIVE_OFFLINE_CAUSE_CHANGE, oldActiveOfflineCause,
                        activeOfflineCauseIn);
            }
        }

        /**
         * Reports 0 until a value has been set.
         */
        public int getOfflineDays() {
            return offlineDays == null ? 0 : offlineDays;
        }

        /**
         * Null input is ignored. The first value seeds the field, and if that value is 0 the
         * method returns with no event. Any other first value falls through and, since the old
         * value was null, fires. Example: first 3 fires from null to 3, a second 3 fires nothing,
         * then 5 fires from 3 to 5.
         */
        public void setOfflineDays(Integer offlineDaysIn) {
            if (offlineDaysIn == null) {
                uSDKLogger.d("device<%s> offlineDays set with null, so return!", mInfo.devId);
                return;
            }

            Integer oldOfflineDays = this.offlineDays;
            if (oldOfflineDays == null) {
                this.offlineDays = offlineDaysIn;
                if (this.offlineDays == 0) {
                    return;//第一次设置为0时不通知
                }
            }

            uSDKLogger.d("device<%s> offlineDaysIn set offlineDays from:%s to:%d",
                    mInfo.devId, offlineDays + "", offlineDaysIn);
            this.offlineDays = offlineDaysIn;
            if (!Objects.equals(oldOfflineDays, offlineDays)) {
                mInfo.monitor.notifyChange(Type.OFFLINE_DAYS_CHANGE, oldOfflineDays, offlineDaysIn);
            }
        }

    }

    /**
     * Bluetooth view of the device. It keeps its own protocol, Wi-Fi MAC and security version
     * separate from LocalInfo. Only the security version and auto-connect setters fire events.
     */
    public static class BleInfo extends BaseInfo {
        private String bleDevId;
        private int accessoryWifi;
        private ProtocolType protocol;
        private String protocolVers;
        private String wifiMac;
        private int securityVersion;
        private String securityVersionName;
        private int bleStatus;
        private int isConnectable;
        private boolean isOTA;/*是否本地OTA升级中*/
        private int mode;
        private boolean qcNeedCare;

        private Integer isAutoConnect; /*是否自动连接, null表示未设置*/

        public static final String V6 = "6";
        public static final String V4 = "4";
        public static final String V5 = "5";

        public int getSecurityVersion() {
            return securityVersion;
        }

        private BleInfo(DeviceInfo info) {
            super(info);
        }

        public void setSecurityVersion(int securityVersion) {
            int old = this.securityVersion;
            if (old != securityVersion) {
                this.securityVersion = securityVersion;
                mInfo.monitor.notifyChange(Type.SECURITY_VERSION, old, this.securityVersion);
            }
        }

        public String getSecurityVersionName() {
            return securityVersionName;
        }

        /**
         * Uses the same derivation as LocalInfo; for example, "1.0.0" gives 1. SECURITY_VERSION
         * fires through the shared Monitor, so listeners cannot tell whether the local or the
         * Bluetooth value changed.
         */
        public void setSecurityVersionName(String securityVersionName) {
            this.securityVersionName = securityVersionName;
            setSecurityVersion(DeviceInfo.getSecurityVersion(securityVersionName));
        }

        /**
         * Derived on each call rather than stored, so changing the Bluetooth protocol never fires
         * DEV_PROTOCOL_TYPE. A null protocol maps to DEV_PROT_EPP.
         */
        public DevProtocolType getDevProtocolType() {
            return getProtocolType(protocol);
        }

        public ProtocolType getProtocol() {
            return protocol;
        }

        public void setProtocol(ProtocolType protocol) {
            this.protocol = protocol;
        }

        public int getAccessoryWifi() {
            return accessoryWifi;
        }

        public void setAccessoryWifi(int accessoryWifi) {
            this.accessoryWifi = accessoryWifi;
        }

        public String getBleDevId() {
            return bleDevId;
        }

        /**
         * Null may replace a null or empty id, but is refused while a non-empty id is held; the
         * refusal is logged with the caller's stack when uSDKLogger.isDebug() is true. An empty
         * string is not null, so it still overwrites.
         */
        public void setBleDevId(String bleDevId) {
            if (bleDevId == null) {
                /*已有bleDevId时不允许置为null*/
                if (!TextUtils.isEmpty(this.bleDevId)) {
                    uSDKLogger.d("setBleDevId to null " +
                            (uSDKLogger.isDebug() ? uSDKLogger.getLastStack(5) : ""));
                    return;
                }
            }
            this.bleDevId = bleDevId;
        }

        public String getProtocolVers() {
            return protocolVers;
        }

        public void setProtocolVers(String protocolVers) {
            this.protocolVers = protocolVers;
        }

        public int getBleStatus() {
            return bleStatus;
        }

        public void setBleStatus(int bleStatus) {
            this.bleStatus = bleStatus;
        }

        public int getIsConnectable() {
            return isConnectable;
        }

        public void setIsConnectable(int isConnectable) {
            this.isConnectable = isConnectable;
        }

        public boolean isOTA() {
            return isOTA;
        }

        public void setOTA(boolean OTA) {
            isOTA = OTA;
        }

        public String getWifiMac() {
            return wifiMac;
        }

        public void setWifiMac(String wifiMac) {
            this.wifiMac = wifiMac;
        }

        /**
         * Returns 0 until the first set, so callers cannot tell an unset value from an explicit 0.
         */
        public int getIsAutoConnect() {
            return isAutoConnect == null ? 0 : isAutoConnect;
        }

        /**
         * The first call only records the value. Later calls fire AUTO_CONNECT_CHANGE when the
         * value differs. The Integer field is unboxed for the comparison, so values are compared,
         * not references.
         */
        public void setIsAutoConnect(int isAutoConnectIn) {
            if (isAutoConnect == null) {
                isAutoConnect = isAutoConnectIn;
            } else if (isAutoConnect != isAutoConnectIn) {
                int old = isAutoConnect;
                isAutoConnect = isAutoConnectIn;
                mInfo.monitor.notifyChange(Type.AUTO_CONNECT_CHANGE, old, isAutoConnect);
            }
        }

        public int getMode() {
            return mode;
        }

        /**
         * Checks the literal 1, the value of MODE_PROD_TEST.
         */
        public boolean isProdTestMode() {
            return mode == 1;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public boolean isQcNeedCare() {
            return qcNeedCare;
        }

        public void setQcNeedCare(boolean qcNeedCare) {
            this.qcNeedCare = qcNeedCare;
        }

        /**
         * dataFormat is read through the inherited getter because the field is private to
         * BaseInfo. The online flag and qcNeedCare are not printed.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("BleInfo{");
            sb.append("bleDevId='").append(bleDevId).append('\'');
            sb.append(", accessoryWifi=").append(accessoryWifi);
            sb.append(", protocol=").append(protocol);
            sb.append(", protocolVers='").append(protocolVers).append('\'');
            sb.append(", wifiMac='").append(wifiMac).append('\'');
            sb.append(", securityVersion=").append(securityVersion);
            sb.append(", securityVersionName='").append(securityVersionName).append('\'');
            sb.append(", bleStatus=").append(bleStatus);
            sb.append(", isConnectable=").append(isConnectable);
            sb.append(", isOTA=").append(isOTA);
            sb.append(", mode=").append(mode);
            sb.append(", isAutoConnect=").append(isAutoConnect);
            sb.append(", dataFormat='").append(getDataFormat()).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Bluetooth mesh view: element address, network id, and this device's group links. Group-link
     * changes notify the group devices' own Monitors rather than this one.
     */
    public static class BleMeshInfo extends BaseInfo {

        private int elementAddr;  /*群组设备元素地址*/
        private int netId;
        private String netIdAddr;

        /**
         * Parsed form of userGroupIds, rebuilt by setUserGroupIds. getUserGroups returns this same
         * list, so changes made through it alter membership without updating userGroupIds.
         */
        private List<String> myUserGroups = new ArrayList<>();
        private String myGroupDevId;
        private String userGroupIds;

        private String machineId;
        private boolean isGroup; /*是否是群组*/

        private String devKey;
        private String bleDevId;

        public BleMeshInfo(DeviceInfo info) {
            super(info);
        }

        public int getElementAddr() {
            return elementAddr;
        }

        /**
         * Fires ELEMENT_ADDR_UPDATE on any change. Because the field starts at 0, the first
         * non-zero address also fires.
         */
        public void setElementAddr(int elementAddr) {
            final int old = this.elementAddr;
            if (old != elementAddr) {
                this.elementAddr = elementAddr;
                mInfo.monitor.notifyChange(Type.ELEMENT_ADDR_UPDATE, old, this.elementAddr);
            }
        }

        public int getNetId() {
            return netId;
        }

        public void setNetId(int netId) {
            this.netId = netId;
        }

        public String getNetIdAddr() {
            return netIdAddr;
        }

        public void setNetIdAddr(String netIdAddr) {
            this.netIdAddr = netIdAddr;
        }

        public String getMyGroupDevId() {
            return myGroupDevId;
        }

        /**
         * On a change, both the previous and the new group device are told. Each id is resolved
         * through UHomeDeviceManager.newIfAbsent with an empty first argument, and GROUP fires on
         * that device's Monitor. Empty ids and null lookups are skipped; for example, "g1" to ""
         * notifies only g1.
         */
        public void setMyGroupDevId(String myGroupDevId) {
            String originMyGroupDevId = this.myGroupDevId;
            if (!StringUtil.equals(originMyGroupDevId, myGroupDevId)) {
                uSDKLogger.d("dev<%s> setMyGroupDevId original myGroupDevId = %s, new: %s", mInfo.getDevId(),
                        this.myGroupDevId, myGroupDevId);
                this.myGroupDevId = myGroupDevId;

                if (!TextUtils.isEmpty(originMyGroupDevId)) {
                    UHomeDeviceInfo rmGroupDevInfo = UHomeDeviceManager.getInstance().newIfAbsent("",
                            originMyGroupDevId);//通知原群组设备
                    if (rmGroupDevInfo != null) {
                        rmGroupDevInfo.getDeviceInfo().monitor.notifyChange(Type.GROUP, false, false);
                    }
                }

                if (!TextUtils.isEmpty(myGroupDevId)) {
                    UHomeDeviceInfo addGroupDevInfo = UHomeDeviceManager.getInstance().newIfAbsent("",
                            myGroupDevId);//通知新群组设备
                    if (addGroupDevInfo != null) {
                        addGroupDevInfo.getDeviceInfo().monitor.notifyChange(Type.GROUP, false, false);
                    }
                }
            }
        }

        /*所属群组id，逗号分隔*/
        public void setUserGroupIds(String userGroupIds) {
            // Unchanged input returns early, so no group device is notified.
            if (StringUtil.equals(this.userGroupIds, userGroupIds)) {
                return;
            }
            uSDKLogger.d("dev<%s> setUserGroupIds original userGroupIds = %s, new: %s", mInfo.getDevId(),
                    this.userGroupIds, userGroupIds);
            /*更新最新状态，并通知群组设备刷新*/
            List<String> originGroupList = new ArrayList<>(myUserGroups);
            this.userGroupIds = userGroupIds;
            myUserGroups.clear();
            if (!TextUtils.isEmpty(userGroupIds)) {
                // Splits on bare commas with no trimming, and String.split drops trailing empty
                // entries. So "a,b," gives ["a", "b"], while "a, b" gives ["a", " b"] with a
                // leading space.
                String[] groupIds = userGroupIds.split(",");
                myUserGroups.addAll(Arrays.asList(groupIds));
            }
            /*通知被移除和新增的群组设备*/
            for (String str : originGroupList) {
                if (!myUserGroups.contains(str)) {//删除群组
                    UHomeDeviceInfo addGroupDevInfo = UHomeDeviceManager.getInstance().newIfAbsent("", str);//获取群组设备信息
                    if (addGroupDevInfo != null) {
                        addGroupDevInfo.getDeviceInfo().monitor.notifyChange(Type.GROUP, false, false);
                    } else {
                        uSDKLogger.d("update remove off group<%s>, however can't find group device info", str);
                    }
                }
            }
            for (String str : myUserGroups) {
                if (!originGroupList.contains(str)) {//新增群组
                    UHomeDeviceInfo addGroupDevInfo = UHomeDeviceManager.getInstance().newIfAbsent("", str);//获取群组设备信息
                    if (addGroupDevInfo != null) {
                        addGroupDevInfo.getDeviceInfo().monitor.notifyChange(Type.GROUP, false, false);
                    } else {
                        uSDKLogger.d("update new add group<%s>, however can't find group device info", str);
                    }
                }
            }
        }

        public String getUserGroupIds() {
            return userGroupIds;
        }

        public List<String> getUserGroups() {
            return myUserGroups;
        }

        public boolean isGroup() {
            return isGroup;
        }

        /**
         * Fires GROUP on this device's own Monitor, unlike the group-id setters above, which
         * target the group devices.
         */
        public void setGroup(boolean group) {
            boolean old = isGroup;
            if (old != group) {
                isGroup = group;
                mInfo.monitor.notifyChange(Type.GROUP, old, isGroup);
            }
        }


        public String getDevKey() {
            return devKey;
        }

        public void setDevKey(String devKey) {
            this.devKey = devKey;
        }

        public String getBleDevId() {
            return bleDevId;
        }

        public void setBleDevId(String bleDevId) {
            this.bleDevId = bleDevId;
        }

        public String getMachineId() {
            return machineId;
        }

        public void setMachineId(String machineId) {
            this.machineId = machineId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("BleMeshInfo{");
            sb.append("devKey='").append(devKey).append('\'');
            sb.append(", bleDevId='").append(bleDevId).append('\'');
            sb.append(", elementAddr=").append(elementAddr);
            sb.append(", netIdAddr=").append(netIdAddr);
            sb.append(", myGroupDevId='").append(myGroupDevId).append('\'');
            sb.append(", userGroupIds='").append(userGroupIds).append('\'');
            sb.append(", machineId='").append(machineId).append('\'');
            sb.append(", isGroup=").append(isGroup);
            sb.append('}');
            return sb.toString();
        }
    }


    /**
     * Holds the device model for the HRDP link. Its online flag is the last source consulted by
     * refreshWifiOnlineState.
     */
    public static class HrdpInfo extends BaseInfo {
        private HRDPDevModel deviceModel;

        HrdpInfo(DeviceInfo info) {
            super(info);
        }

        public HRDPDevModel getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(HRDPDevModel deviceModel) {
            this.deviceModel = deviceModel;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("HrdpInfo{");
            sb.append("deviceModel=").append(deviceModel);
            sb.append('}');
            return sb.toString();
        }
    }

    protected DeviceInfo() {
    }

    /**
     * Without a bridge, isBLEExist and isBound fall back to fixed answers.
     */
    public void setDeviceBridge(DeviceBridge bridge) {
        mBridge = bridge;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUplusId() {
        return uplusId;
    }

    /**
     * Empty input is refused, so the id cannot be cleared. On a change, the type info is reparsed
     * from the new id before UPLUS_ID fires. Listeners calling getDeviceType or getSpecialId
     * inside onChange therefore see values matching the new id.
     */
    public void setUplusId(String uplusId) {
        String oldUplusId = this.uplusId;
        final String newUplusId = uplusId;

        if (TextUtils.isEmpty(newUplusId)) {
            uSDKLogger.d("set typeId to null so return");
            return;/*不允许uplusId为null*/
        }
        if (TextUtils.isEmpty(oldUplusId) || !oldUplusId.equals(newUplusId)) {
            this.uplusId = newUplusId;
            setTypeInfo(SDKUtils.parseDeviceTypeAndSpecialId(newUplusId));
            this.monitor.notifyChange(Type.UPLUS_ID, oldUplusId, newUplusId);
        }
    }

    private String devId;/*设备ID*/
    private String deviceTmpId; /*设备临时id*/

    /*设备型号id*/
    private String uplusId;
    private String name;
    private String productCode;
    private boolean supportNetworkQuality;
    private boolean updatable;
    private int configStatus;
    private int qualityLevel; /*wifi强度*/
    private int sleepState;
    private String parentDevId;

    private long updateTime;

    private SDKUtils.DeviceTypeInfo typeInfo;
    private DevProtocolType devProtocolType;
    private long bindTimestamp;
    private int channel;
    private long connPriority;
    private int isAuxConfigCapability;

    private int isSupportOneKeyConnect;
    /**
     * Written only by refreshWifiOnlineState. It holds the first non-offline flag among cloud,
     * local and HRDP.
     */
    private int wifiOnlineState;//联网状态

    private String pid;

    /**
     * Stays null until the first non-null set; getUpRouter reports 0 meanwhile.
     */
    private Integer upRouter;

    private String[] groupIds;
    private int groupAbility;
    private int groupRole;

    private int offlineCode;

    private boolean needUplusId;
    private String configVer;
    private DeviceBridge mBridge;
    private String controlStrategy;
    private int devRole;

    private boolean isMeshGW;

    /**
     * Each sub-record is built with this DeviceInfo so its setters can reach monitor and
     * refreshWifiOnlineState. Field initializers run before the constructor body, so the
     * sub-records exist as soon as construction finishes.
     */
    private LocalInfo localInfo = new LocalInfo(this);
    private CloudInfo cloudInfo = new CloudInfo(this);
    private BleInfo bleInfo = new BleInfo(this);
    private BleMeshInfo bleMeshInfo = new BleMeshInfo(this);
    private HrdpInfo hrdpInfo = new HrdpInfo(this);

    /**
     * Null is ignored. Any other value is stored, and SLEEP_STATE_CHANGED fires only when it
     * differs from the previous state, which starts at 0.
     */
    public void setSleepState(Integer sleepStateIn) {
        if (sleepStateIn == null) {
            uSDKLogger.d("sleepStateIn set sleepState<%s> with null, so return!", devId);
            return;
        } else {
            uSDKLogger.d("sleepStateIn set sleepState<%s> from:%d  to:%d", devId, this.sleepState, sleepStateIn);
        }
        int oldSleepState = this.sleepState;
        int newSleepState = sleepStateIn;
        this.sleepState = newSleepState;
        if (oldSleepState != newSleepState) {
            monitor.notifyChange(Type.SLEEP_STATE_CHANGED, oldSleepState, sleepStateIn);
        }
    }

    public int getSleepState() {
        return sleepState;
    }

    public boolean isMeshGW() {
        return isMeshGW;
    }

    public void setMeshGW(boolean meshGW) {
        isMeshGW = meshGW;
    }

    /**
     * Maps the transport protocol to a device protocol family. Both BLE_CAE variants give
     * DEV_PROT_BT_EPP, and both COAP_CAE variants give DEV_PROT_STD. Null or any other value gives
     * DEV_PROT_EPP, with a warning logged for null.
     */
    static DevProtocolType getProtocolType(final ProtocolType protocolType) {
        DevProtocolType typeEnum;
        if (protocolType == null) {
            typeEnum = DevProtocolType.DEV_PROT_EPP;
            uSDKLogger.w("getProtocolType, protocol is null so ret DEV_PROT_EPP");
        } else {
            switch (protocolType) {
                case BLE_CAE_DEV_EPP:
                case BLE_CAE_DEV_EPP_SAFE:
                    typeEnum = DevProtocolType.DEV_PROT_BT_EPP;
                    break;
                case COAP_CAE_DEV_STD:
                case COAP_CAE_DEV_STD_SAFE:
                    typeEnum = DevProtocolType.DEV_PROT_STD;
                    break;
                default:
                    typeEnum = DevProtocolType.DEV_PROT_EPP;
                    break;
            }
        }
        return typeEnum;
    }

    public SDKUtils.DeviceTypeInfo getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(SDKUtils.DeviceTypeInfo info) {
        this.typeInfo = info;
    }

    /**
     * Matches the name exactly and case-sensitively: "0.5.0" and "1.1.0" give 2, "1.0.0" gives 1,
     * "cert0" gives 3 and "psk0" gives 4. Null, empty or any other name gives 0.
     */
    public static int getSecurityVersion(String securityVersionName) {
        if (TextUtils.isEmpty(securityVersionName)) {
            return 0;
        }
        switch (securityVersionName) {
            case "0.5.0":
            case "1.1.0":
                return 2;
            case "1.0.0":
                return 1;
            case "cert0":
                return 3;
            case "psk0":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * typeInfo is set only through setTypeInfo, which setUplusId calls. Before that happens, this
     * getter and the two after it log an error and return null, 0 and null.
     */
    public DeviceType getDeviceType() {
        if (typeInfo == null) {
            uSDKLogger.e("getDeviceType fail typeInfo is null");
            return null;
        }
        return typeInfo.getMainType();
    }

    public int getMiddleType() {
        if (typeInfo == null) {
            uSDKLogger.e("getMiddleType fail typeInfo is null");
            return 0;
        }
        return typeInfo.getMiddleType();
    }

    public String getSpecialId() {
        if (typeInfo == null) {
            uSDKLogger.e("getSpecialId fail typeInfo is null");
            return null;
        }
        return typeInfo.getSpecialId();
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.setProductCode(productCode, true);
    }

    /**
     * With notify true, empty input is refused and PRODUCT_CODE fires only on a change. With
     * notify false, any value, null or empty included, is stored with no check and no event. The
     * one-argument form uses notify true.
     */
    public void setProductCode(String productCode, boolean notify) {
        if (notify) {
            String oldProductCode = this.productCode;
            final String newProductCode = productCode;

            if (TextUtils.isEmpty(newProductCode)) {
                uSDKLogger.d("set productCode to null so return");
                return;/*不允许productCode为null*/
            }
            if (StringUtil.equals(oldProductCode, newProductCode)) {
                return;
            }
            this.productCode = newProductCode;
            this.monitor.notifyChange(Type.PRODUCT_CODE, oldProductCode, newProductCode);
        } else {
            this.productCode = productCode;
        }
    }

    public boolean isSupportNetworkQuality() {
        return supportNetworkQuality;
    }

    public void setSupportNetworkQuality(boolean supportNetworkQuality) {
        this.supportNetworkQuality = supportNetworkQuality;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getBindTimestamp() {
        return bindTimestamp;
    }

    /**
     * Equal or older values are ignored. Because the field starts at 0, a zero or negative
     * timestamp is never stored.
     */
    public void setBindTimestamp(long bindTimestamp) {
        /*只保留更新的时间戳*/
        if (bindTimestamp > this.bindTimestamp) {
            this.bindTimestamp = bindTimestamp;
        }
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getIsAuxConfigCapability() {
        return isAuxConfigCapability;
    }

    public void setIsAuxConfigCapability(int isAuxConfigCapability) {
        int oldIsAuxConfigCapability = this.isAuxConfigCapability;
        int newIsAuxConfigCapability = isAuxConfigCapability;
        if (oldIsAuxConfigCapability == newIsAuxConfigCapability) {
            return;
        }
        this.isAuxConfigCapability = isAuxConfigCapability;
        monitor.notifyChange(Type.AUX_CONFIG_CAPABILITY, oldIsAuxConfigCapability, newIsAuxConfigCapability);
    }

    /**
     * Only the exact value 1 counts as supported; for example, 2 or -1 read as false.
     */
    public boolean getIsSupportOneKeyConnect() {
        return isSupportOneKeyConnect == 1;
    }

    public void setIsSupportOneKeyConnect(int isSupportOneKeyConnect) {
        this.isSupportOneKeyConnect = isSupportOneKeyConnect;
    }

    public int getConfigStatus() {
        return configStatus;
    }

    public void setConfigStatus(int configStatus) {
        this.configStatus = configStatus;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    /**
     * Fires QUALITY_LEVEL on a change. Setting 0 on a fresh record is silent because the field
     * starts at 0.
     */
    public void setQualityLevel(int qualityLevel) {
        int oldValue = this.qualityLevel;
        if (oldValue != qualityLevel) {
            this.qualityLevel = qualityLevel;
            this.monitor.notifyChange(Type.QUALITY_LEVEL, oldValue, this.qualityLevel);
        }
    }

    public String getConfigVer() {
        return configVer;
    }

    public void setConfigVer(String configVer) {
        this.configVer = configVer;
    }

    public boolean isNeedUplusId() {
        return this.needUplusId;
    }

    /**
     * FIX_MODEL_BUG fires before the field is updated, so a listener calling isNeedUplusId inside
     * onChange still sees false. True to true, and any change to false, are silent.
     */
    public void setNeedUplusId(boolean needUplusId) {
        if (!this.needUplusId && needUplusId) {/*仅在由false变为true时通知*/
            this.monitor.notifyChange(Type.FIX_MODEL_BUG, "", "");
        }
        this.needUplusId = needUplusId;
    }

    public String getControlStrategy() {
        return controlStrategy;
    }

    public void setControlStrategy(String controlStrategy) {
        this.controlStrategy = controlStrategy;
    }

    public int getGroupAbility() {
        return groupAbility;
    }

    public void setGroupAbility(int groupAbility) {
        this.groupAbility = groupAbility;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public String[] getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String[] groupIds) {
        this.groupIds = groupIds;
    }

    /*用户分组或App分组时为虚拟组设备*/
    public boolean isVirtualGroup() {
        return (this.groupRole == GROUP_ROLE_APP || this.groupRole == GROUP_ROLE_USER);
    }

    /**
     * With no bridge set, reports Bluetooth as present and logs the fallback.
     */
    public boolean isBLEExist() {
        if (mBridge == null) {
            uSDKLogger.d("call uSDKDevice method[isBLEExist] with empty bridge, so return!");
            return true;
        }
        return mBridge.isBLEExist();
    }

    /**
     * With no bridge set, reports the device as not bound and logs the fallback.
     */
    public boolean isBound() {
        if (mBridge == null) {
            uSDKLogger.d("call uSDKDevice method[isBound] with empty bridge, so return!");
            return false;
        }
        return mBridge.isBound();
    }


    public String getName() {
        return name;
    }

    /**
     * A blank old name is overwritten silently, even by null or blank input. After that,
     * NAME_CHANGE fires whenever StringUtil.equals reports a difference. For example, "" to
     * "Fridge" is silent, then "Fridge" to "Kitchen" fires.
     */
    public void setName(String name) {
        String oldName = this.name;
        final String newName = name;

        if (StringUtil.isNullOrBlank(oldName)) {/*原始名称为空时候不通知*/
            this.name = name;
            return;
        } else if (StringUtil.equals(oldName, newName)) {
            return;
        }
        this.name = name;
        this.monitor.notifyChange(Type.NAME_CHANGE, oldName, newName);
    }

    public long getConnPriority() {
        return connPriority;
    }

    public void setConnPriority(long connPriority) {
        this.connPriority = connPriority;
    }

    public String getPid() {
        return pid;
    }

    /*原pid为空时只赋值不通知*/
    public void setPid(String pid) {
        if (StringUtil.isNullOrBlank(pid)) {
            return;/* pid为空则直接不处理 */
        }
        final String tmpPid = this.pid;
        if (StringUtil.isNullOrBlank(tmpPid)) {
            this.pid = pid;
            return;
        }

        // Logged on every call past the first non-blank pid, even when the value is unchanged. The
        // event below fires only on a difference.
        uSDKLogger.d("Device<%s> set pid from:%s to:%s", devId, tmpPid, pid);
        if (!StringUtil.equals(tmpPid, pid)) {
            this.pid = pid;
            this.monitor.notifyChange(Type.PID_CHANGE, tmpPid, pid);
        }
    }

    public int getUpRouter() {
        if (upRouter == null) {
            return 0;
        }
        return upRouter;
    }

    /**
     * Null input is ignored. Unlike setPid, the first value does fire: the old value is null, so
     * Objects.equals is false and UP_ROUTER_CHANGE goes out. For example, null to 1 fires, and 1
     * to 1 does not.
     */
    public void setUpRouter(Integer inUpRouter) {
        if (inUpRouter == null) {
            uSDKLogger.d("set upRouter: with null upRouter");
            return;
        }
        final Integer oldUpRouter = this.upRouter;
        if (upRouter == null) {
            this.upRouter = inUpRouter;
            uSDKLogger.d("set upRouter: oldVal is null");
        }

        uSDKLogger.d("set upRouter: Device<%s> from:%d to:%d", devId, oldUpRouter, inUpRouter);
        this.upRouter = inUpRouter;
        if (!Objects.equals(oldUpRouter, inUpRouter)) {
            uSDKLogger.d("set upRouter: Device<%s> notify change", devId);
            this.monitor.notifyChange(Type.UP_ROUTER_CHANGE, oldUpRouter, inUpRouter);
        }
    }

    /**
     * Picks the first non-offline flag in the order cloud, local, HRDP; cloud 0, local 1 and HRDP
     * 2 give 1. It is called from BaseInfo.setIsOnline, so a change in the Bluetooth or mesh flag
     * also triggers a recompute, even though those flags are not read here.
     */
    private void refreshWifiOnlineState() {
        /*依次取云端、局域网、HRDP的在线状态*/
        int newState = cloudInfo.getIsOnline();
        if (newState == DEVICE_OFFLINE) {
            newState = this.localInfo.getIsOnline();
        }
        if (newState == DEVICE_OFFLINE) {
            newState = this.hrdpInfo.getIsOnline();
        }
        int oldState = this.wifiOnlineState;
        uSDKLogger.d("Device<%s> set refreshWifiOnlineState from:%d  to:%d",
                this.devId, oldState, newState);
        if (oldState != newState) {
            this.wifiOnlineState = newState;
            monitor.notifyChange(Type.WIFI_ONLINE_CHANGE, oldState, this.wifiOnlineState);
        }
    }

    public int getWifiOnlineState() {
        return wifiOnlineState;
    }

    public int getOfflineCode() {
        return offlineCode;
    }

    /**
     * Null is ignored. Any other value is stored, and OFFLINE_CODE fires only when it differs from
     * the previous code, which starts at 0.
     */
    public void setOfflineCode(Integer offlineCode) {
        if (offlineCode == null) {
            uSDKLogger.d("setOfflineCode<%s> with null, so return!", devId);
            return;
        } else {
            uSDKLogger.d("offlineCode<%s> from:%d  to:%d", devId, this.offlineCode, offlineCode);
        }
        int oldValue = this.offlineCode;
        int newValue = offlineCode;
        this.offlineCode = newValue;
        if (oldValue != newValue) {
            monitor.notifyChange(Type.OFFLINE_CODE, oldValue, newValue);
        }
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public void setDevRole(int devRole) {
        this.devRole = devRole;
    }

    public int getDevRole() {
        return devRole;
    }

    /**
     * LocalInfo and CloudInfo do not override toString, so they print in Object's default form.
     * The Bluetooth, mesh and HRDP records print their own fields.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceInfo{");
        sb.append("devId=").append(devId);
        sb.append("deviceTmpId=").append(deviceTmpId);
        sb.append(", uplusId=").append(uplusId);
        sb.append(", productCode=").append(productCode);
        sb.append(", supportNetworkQuality=").append(supportNetworkQuality);
        sb.append(", typeInfo=").append(typeInfo);
        sb.append(", devProtocolType=").append(devProtocolType);
        sb.append(", bindTimestamp=").append(bindTimestamp);
        sb.append(", connPriority=").append(connPriority);
        sb.append(", isAuxConfigCapability=").append(isAuxConfigCapability);
        sb.append(", isSupportOneKeyConnect=").append(isSupportOneKeyConnect);
        sb.append(", updatable=").append(updatable);
        sb.append(", configStatus=").append(configStatus);
        sb.append(", qualityLevel=").append(qualityLevel);
        sb.append(", pid='").append(pid).append('\'');
        sb.append(", upRouter=").append(upRouter);
        sb.append(", localInfo=").append(localInfo);
        sb.append(", cloudInfo=").append(cloudInfo);
        sb.append(", bleInfo=").append(bleInfo);
        sb.append(", bleMeshInfo=").append(bleMeshInfo);
        sb.append(", hrdpInfo=").append(hrdpInfo);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns the sub-record held by this DeviceInfo, so callers change shared state and fire its
     * events directly. The four getters after it work the same way.
     */
    public LocalInfo getLocalInfo() {
        return localInfo;
    }

    public CloudInfo getCloudInfo() {
        return cloudInfo;
    }

    public BleInfo getBleInfo() {
        return bleInfo;
    }

    public BleMeshInfo getBleMeshInfo() {
        return bleMeshInfo;
    }

    public HrdpInfo getHrdpInfo() {
        return hrdpInfo;
    }
}
