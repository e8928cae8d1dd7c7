/*
 * Turns device-update notifications into events for the rest of the app. handleReceive casts the
 * notify, refreshes the bind timestamp for cloud updates, then keeps only ble and local ones. BLE
 * devices in a provisioning state become ConfigDevInfo events via handleConfigurableNotify and
 * notifyConfigDevice, and complex direct-link devices are cached by publishDeviceUpdate.
 * Notifications with a set online version other than v_normal go to dealBindNotify, which emits a
 * NewDirectSearchDto. The rest go to dealNormalBusiness, which merges fields into the
 * UHomeDeviceInfo from UHomeDeviceManager; outgoing events all go through the shared
 * DeviceSearchNotifier.
 */
package app.notify;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;
import com.galdarix.uhome.search.service.entity.DeviceUpdateDto;
import com.galdarix.uhome.usdk.base.api.BLEKeyEntity;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.device.session.ConfigBindingMode;
import app.discovery.DeviceUpdateCache;
import device.ConfigDevInfo;
import device.NewDirectSearchDto;

/**
 * 设备更新通知处理器
 */
public class DeviceUpdateHandler extends NotifyHandler {
    public static DeviceUpdateHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Created eagerly when the class is initialized; getInstance just returns it.
     */
    public static final DeviceUpdateHandler INSTANCE = new DeviceUpdateHandler();

    /**
     * Accepts only a v_bind online version, device state 2, NewDirectLink binding mode and
     * verification method 0, 1 or 2, and logs and drops anything else. A match is copied field by
     * field into a NewDirectSearchDto and sent as a device update, then followed by a device
     * message with code 0.
     */
    public static void dealBindNotify(DeviceUpdateNotify updateNotify) {
        String module = updateNotify.getModule();
        String onLineVersion = updateNotify.getOnlineVer();
        // handleReceive reaches here only with a non-empty online version other than v_normal;
        // this narrows it further to v_bind.
        if (!onLineVersion.equals("v_bind")) {
            uSDKLogger.w("onLineVersion = %s", onLineVersion);
            return;
        }
        int devState = updateNotify.getDevState();
        // 只处理设备状态为2的通知
        if (devState != 2) {
            uSDKLogger.w("devState = %d", devState);
            return;
        }
        String configureBindingMode = updateNotify.getConfigureBindingMode();
        if (ConfigBindingMode.fromName(configureBindingMode) != ConfigBindingMode.NewDirectLink) {
            uSDKLogger.w("configureBindingMode = %d", configureBindingMode);
            return;
        }
        int verificationMethod = updateNotify.getVerificationMethod();
        // From handleReceive, method 2 arrives here only when complexDevType is neither "1" nor
        // "2", because those cases were already routed to publishDeviceUpdate.
        if (verificationMethod == 0 || verificationMethod == 1 || verificationMethod == 2) {
            NewDirectSearchDto newDirectSearchDto = new NewDirectSearchDto();
            newDirectSearchDto.module = module;
            newDirectSearchDto.devId = updateNotify.getDevId();
            newDirectSearchDto.uplusId = updateNotify.getUplusId();
            newDirectSearchDto.ipV4 = updateNotify.getIp4hostAddress();
            newDirectSearchDto.portV4 = updateNotify.getPort();
            newDirectSearchDto.name = updateNotify.getName();
            newDirectSearchDto.productCode = updateNotify.getProductCode();
            newDirectSearchDto.verificationMethod = updateNotify.getVerificationMethod();
            newDirectSearchDto.onLineVersion = onLineVersion;
            newDirectSearchDto.devState = devState;
            newDirectSearchDto.wifiMac = updateNotify.getWifiMac();
            newDirectSearchDto.configureBindingMode = configureBindingMode;
            newDirectSearchDto.protocolVers = updateNotify.getProtocolVers();
            newDirectSearchDto.protocol = ProtocolType.getInstance(updateNotify.getProtocol());
            newDirectSearchDto.extra = updateNotify.getComplexDevType();
            // The update goes through dispatch and the message below through dispatchToThread, two
            // different hand-off paths, so their relative delivery order is not fixed here.
            DeviceSearchNotifier.getInstance().notifyDeviceUpdate(newDirectSearchDto);
            DeviceSearchNotifier.getInstance().notifyDeviceMessageDefault(
                    module, updateNotify.getDevId(), updateNotify.getWifiMac(),
                    updateNotify.getBleDevId(), 0);
            return;
        }
        uSDKLogger.w("verificationMethod = %d", verificationMethod);
    }

    /**
     * Merges a normal ble or local notification into the device record and announces it. The
     * record is looked up or created in UHomeDeviceManager by temporary id, devId and wifiMac. The
     * temporary id comes from the BLEKeyEntity stored for bleDevId and stays empty when there is
     * none. Configurable fields are written first, then DeviceInfo, then either the BLE or the
     * local sub-info, and finally listeners get notifyDeviceInfo.
     */
    public static void dealNormalBusiness(DeviceUpdateNotify updateNotify) {
        String module = updateNotify.getModule();
        boolean isBLE = "ble".equalsIgnoreCase(module);
        String wifiMac = updateNotify.getWifiMac();
        String bleDevId = updateNotify.getBleDevId();
        String devId = updateNotify.getDevId();
        BLEKeyEntity bleKeyEntity = BLEKeyEntity.getBLEKeyEntity(bleDevId);
        String deviceTmpId = "";
        if (bleKeyEntity != null) {
            uSDKLogger.d("dealNormalBusiness bleKeyEntity<%s>", bleKeyEntity);
            deviceTmpId = bleKeyEntity.getDeviceTmpId();
        }
        // 复杂直连设备不以wifiMac为索引，只用devId
        if ("local".equalsIgnoreCase(module) && isComplexDirectLink(updateNotify)) {
            wifiMac = "";
        }
        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().newIfAbsent(deviceTmpId, devId, wifiMac);
        ConfigurableDeviceInfo configurable = uHomeDeviceInfo.getConfigurableInfo();
        // 通知中HWPlatform、HWVer都不为空时才更新
        if (!TextUtils.isEmpty(updateNotify.getHwPlatform()) && !TextUtils.isEmpty(updateNotify.getHwVer())) {
            configurable.setHwPlatform(updateNotify.getHwPlatform());
            configurable.setHwVer(updateNotify.getHwVer());
            // The short id is plain concatenation, e.g. platform "P1" and version "2.0" give
            // "P12.0".
            configurable.setSwShortID(updateNotify.getHwPlatform() + updateNotify.getHwVer());
        }
        //非空才赋值
        if (!TextUtils.isEmpty(updateNotify.getProductCode())) {
            configurable.setProductCode(updateNotify.getProductCode());
        }
        // From here on, values are handed to the setters without the emptiness checks used above.
        configurable.setProtocolVers(updateNotify.getProtocolVers());
        //安全认证协议版本
        configurable.setProtoVer(updateNotify.getProtoVer());
        //安全认证协议
        configurable.setSecurityVersion(updateNotify.getSecurityVersionName());
        //通知中商品shortid
        configurable.setModelShortID(updateNotify.getModelShortID());
        //通知中配对模式
        configurable.setConfigVer(updateNotify.getConfigureBindingMode());
        //是否是局域网云协议
        configurable.setLanC(updateNotify.isLanC());
        // The configurable fields above are already written at this point, so they are updated
        // even when the priority check below drops the rest.
        DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
        // A stored priority of 0 means none is recorded, so any notification passes. Otherwise a
        // lower incoming value is dropped, e.g. stored 5 and incoming 3 returns here, while
        // incoming 5 or 7 continues. Only the local branch below writes connPriority.
        if (deviceInfo.getConnPriority() != 0L && updateNotify.getConnPriority() < deviceInfo.getConnPriority()) {
            uSDKLogger.d("notify.connPriority < deviceInfo.connPriority, cha =  %s, devId = %s",
                    (deviceInfo.getConnPriority() - updateNotify.getConnPriority()), updateNotify.getDevId());
            return;
        }
        deviceInfo.setDevId(devId);
        //已绑定设备不更新name
        if (!deviceInfo.isBound()) {
            deviceInfo.setName(updateNotify.getName());
        }
        deviceInfo.setConfigVer(updateNotify.getConfigureBindingMode());
        //设备是否支持升级
        deviceInfo.setUpdatable(updateNotify.getUpdatable() != 0);
        //是否是支持一键连接的设备
        deviceInfo.setIsSupportOneKeyConnect(updateNotify.getIsOneKeyConnect());
        String protocolVers = updateNotify.getProtocolVers();
        ProtocolType protocolType = ProtocolType.getInstance(updateNotify.getProtocol());
        // BLE and local notifications fill different sub-records: BleInfo here, LocalInfo in the
        // else branch.
        if (isBLE) {
            configurable.setIsNeedAuth(updateNotify.getIsNeedAuth());
            configurable.setMachineID(updateNotify.getBdAddress());
            configurable.setBleDevId(updateNotify.getBleDevId());
            configurable.setRssi(updateNotify.getRssi());
            configurable.setSuppGetAPList(updateNotify.isSuppGetAPList() == 1);
            // A bound device whose BLE presence is not recorded ends here. The configurable BLE
            // fields were already set, but BleInfo is not touched and listeners are not notified.
            if (deviceInfo.isBound() && !deviceInfo.isBLEExist()) {
                uSDKLogger.w("DeviceControlStrategyIn device<%s> is bound and ble no exist, so return!",
                        deviceInfo.getDevId());
                return;
            }
            deviceInfo.getBleInfo().setBleDevId(updateNotify.getBleDevId());
            //判断蓝牙配网是否支持wifi是否接入
            deviceInfo.getBleInfo().setAccessoryWifi(updateNotify.getAccessoryWifi());
            deviceInfo.getBleInfo().setProtocol(protocolType);
            //也需要给BleInfo设置
            deviceInfo.getBleInfo().setSecurityVersionName(updateNotify.getSecurityVersionName());
            deviceInfo.getBleInfo().setProtocolVers(protocolVers);
            // 默认是1，可连接状态
            deviceInfo.getBleInfo().setIsConnectable(parseConnectable(updateNotify.getIsConnectable()));
            deviceInfo.getBleInfo().setOTA(updateNotify.isOTA());
            // Marks the record with config status 3, the value handleConfigurableNotify reports
            // for BLE devices outside its normal provisioning branch.
            deviceInfo.setConfigStatus(DEVICE_BLE_CONFIG_STATUS);
            configurable.setProtocolVers(protocolVers);
            configurable.setProtocol(protocolType);
            if (!TextUtils.isEmpty(updateNotify.getProductCode())) {
                deviceInfo.setProductCode(updateNotify.getProductCode());
            }
            deviceInfo.getBleInfo().setDataFormat(updateNotify.getDataFormat());
        } else {
            deviceInfo.setUplusId(updateNotify.getUplusId());
            //是否支持网络质量字段 >0 表示支持
            deviceInfo.setSupportNetworkQuality(updateNotify.getSupportNetworkQuality() > 0);
            //绑定时间戳字段
            deviceInfo.setBindTimestamp(updateNotify.getBindTimestamp());
            //是否为Mesh网关设备
            deviceInfo.setMeshGW((updateNotify.getIsMeshGW() == 1));
            deviceInfo.getLocalInfo().setWifiMac(updateNotify.getDevId());
            deviceInfo.getLocalInfo().setMac(updateNotify.getWifiMac());
            deviceInfo.getLocalInfo().setIpv4(updateNotify.getIp4hostAddress());
            deviceInfo.getLocalInfo().setIpv6(updateNotify.getIp6hostAddress());
            deviceInfo.getLocalInfo().setPort(updateNotify.getPort());
            deviceInfo.getLocalInfo().setSharedPort(updateNotify.getSharedPort());
            deviceInfo.getLocalInfo().setSoftwareType(updateNotify.getSoftwareType());
            // 更新设备忙状态
            deviceInfo.getLocalInfo().setBusy(updateNotify.getBusy() > 0);
            deviceInfo.getLocalInfo().setSmartlinkSeed(updateNotify.getSmartlinkSeed());
            deviceInfo.getLocalInfo().setConfigMode(updateNotify.getConfigMode());
            deviceInfo.getLocalInfo().setHardwareVer(updateNotify.getHardwareVer());
            deviceInfo.getLocalInfo().setSoftwareVer(updateNotify.getSoftwareVer());
            deviceInfo.getLocalInfo().setProtocol(ProtocolType.getInstance(updateNotify.getProtocol()));
            //也需要给localInfo设置
            deviceInfo.getLocalInfo().setSecurityVersionName(updateNotify.getSecurityVersionName());
            deviceInfo.getLocalInfo().setProtocolVers(updateNotify.getProtocolVers());
            deviceInfo.getLocalInfo().setLocalKeyFlag(updateNotify.getLocalKeyFlag());
            //辅助绑定功能支持
            deviceInfo.setIsAuxConfigCapability(updateNotify.getIsAuxConfigCapability());
            //连接优先级
            deviceInfo.setConnPriority(updateNotify.getConnPriority());
            deviceInfo.getLocalInfo().setDataFormat(updateNotify.getDataFormat());
            // Only the local branch sends a device code (0) before the final device-info event.
            // The code goes through dispatch, while notifyDeviceInfo uses dispatchToThread.
            DeviceSearchNotifier.getInstance().notifyDeviceCode(updateNotify.getDevId(), 0);
        }

        // Reached by both branches unless an early return fired. Listeners get the object that was
        // just modified, not a snapshot of it.
        DeviceSearchNotifier.getInstance().notifyDeviceInfo(module, updateNotify.getStandProtocolName(), uHomeDeviceInfo);
    }

    /**
     * True only for NewDirectLink binding with verification method 2 and complex device type "1"
     * or "2"; e.g. type "3" or method 1 gives false.
     */
    public static boolean isComplexDirectLink(DeviceUpdateNotify updateNotify) {
        return ConfigBindingMode.fromName(updateNotify.getConfigureBindingMode()) == ConfigBindingMode.NewDirectLink
                && updateNotify.getVerificationMethod() == 2
                && (StringUtil.equals(updateNotify.getComplexDevType(), "1")
                || StringUtil.equals(updateNotify.getComplexDevType(), "2"));
    }

    /**
     * Returns true when provisioning handling has consumed the notification, and false when
     * handleReceive should go on with normal processing.
     */
    public final boolean handleConfigurableNotify(DeviceUpdateNotify updateNotify) {
        final String module = updateNotify.getModule();
        // Non-BLE modules return false here, before clearSuppGetAPList changes anything on the
        // notification.
        if (!"ble".equalsIgnoreCase(module)) return false;
        //清除相应option
        clearSuppGetAPList(updateNotify);
        // 处在配网状态
        if (updateNotify.getConfigurable() == 1 || updateNotify.getTriggerConfigurable() == 1) {
            //1普通配网 2配网触发
            int status = (updateNotify.getTriggerConfigurable() == 1) ? 2 : 1;
            // The status is 2 when triggerConfigurable is 1, even if configurable is also 1, and 1
            // otherwise. With accessory Wi-Fi, the device id is devId falling back to wifiMac,
            // accepted only when selfBind is 1. Without it, the id is a non-blank devId, else the
            // BLE address.
            String devId;
            if (updateNotify.getAccessoryWifi() == 1) {
                devId = updateNotify.getDevId();
                if (TextUtils.isEmpty(devId)) {
                    devId = updateNotify.getWifiMac();
                }
                if (updateNotify.getSelfBind() != 1) {
                    uSDKLogger.w("SelfBound != 1, so give up %s", updateNotify);
                    return true;
                }
            } else if (StringUtil.isNotBlank(updateNotify.getDevId())) {
                devId = updateNotify.getDevId();
            } else {
                devId = updateNotify.getBdAddress();
            }
            // An empty choice ends processing but still returns true, so handleReceive does not
            // fall through to normal handling.
            if (TextUtils.isEmpty(devId)) {
                uSDKLogger.w("devId is empty, so give up %s", updateNotify);
                return true;
            }
            //配网模式下选出的设备标识写回通知
            updateNotify.setDevId(devId);
            // The chosen id was written back into the notification just before, so
            // ConfigDevInfo.devId carries it.
            notifyConfigDevice(updateNotify, status);
            // The chosen id goes in the wifiMac position, with an empty devId, code 6 and an empty
            // message.
            DeviceSearchNotifier.getInstance().notifyDeviceMessageDefault(
                    module, "", devId,
                    updateNotify.getBleDevId(), 6);
            return true;
        }
        //当前为可控设备
        else if (updateNotify.getControllable() == 1) {
            // Controllable devices fall through to return false and normal processing, except when
            // accessory Wi-Fi is set and the local key is not valid. Without accessory Wi-Fi, a
            // status-3 config event is sent first.
            if (updateNotify.getAccessoryWifi() == 1) {
                if (updateNotify.getLocalkeyValid() != 1) {
                    uSDKLogger.w("isLocalKeyValid != 1, so give up %s", updateNotify);
                    return true;
                }
            } else {
                uSDKLogger.d("isLocalKeyValid == 1,but AccessoryWifi ==1 ,can not give up %s", updateNotify);
                notifyConfigDevice(updateNotify, DEVICE_BLE_CONFIG_STATUS);
            }
        }
        //当前既不是配网状态也不是可控设备
        else {
            // Neither configurable nor controllable: a status-3 event is sent only when
            // accessoryWifi is 0, and the notification is consumed either way.
            if (updateNotify.getAccessoryWifi() == 0) {
                notifyConfigDevice(updateNotify, DEVICE_BLE_CONFIG_STATUS);
            }
            return true;
        }
        return false;
    }

    /**
     * Sets suppGetAPList to 0 on the notification itself. For controllable, auth-requiring or
     * trigger-configurable devices, notifyConfigDevice and dealNormalBusiness later read 0.
     */
    public final void clearSuppGetAPList(DeviceUpdateNotify notify) {
        //设备可控、需要鉴权或配网触发时不支持获取ap列表
        if (notify.getControllable() == 1 || notify.getIsNeedAuth() == 1
                || notify.getTriggerConfigurable() == 1)
            notify.setSuppGetAPList(0);
    }

    @Override
    public void handleReceive(BasicNotify notify) {
        // The notify must be a DeviceUpdateNotify; otherwise this cast throws ClassCastException.
        DeviceUpdateNotify updateNotify = (DeviceUpdateNotify) notify;
        String devId = updateNotify.getDevId();
        //云端通知时更新设备绑定时间戳
        if (DEVICE_UPDATE_CLOUD_MODULE.equals(updateNotify.getModule())) {
            // Cloud updates only refresh the bind timestamp, looked up with an empty temporary id.
            // The module check below then drops them, since only ble and local continue.
            UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().newIfAbsent("", devId);
            if (uHomeDeviceInfo != null) {
                uHomeDeviceInfo.getDeviceInfo().setBindTimestamp(updateNotify.getBindTimestamp());
            }
        }
        if (!DEVICE_UPDATE_BLE_MODULE.equalsIgnoreCase(updateNotify.getModule())
                && !"local".equalsIgnoreCase(updateNotify.getModule())) {
            return;
        }
        uSDKLogger.d("SEARCH", "LO", "notify search device<%s> update msg %s",
                new Object[]{updateNotify.getDevId(), updateNotify});
        //如果是蓝牙设备，且在配网业务中，则进去配网逻辑
        if (handleConfigurableNotify(updateNotify)) {
            uSDKLogger.d("SEARCH", "LO", "notify to config business", new Object[0]);
            return;
        }
        // Notifications that were not consumed as provisioning events need a devId to go further.
        if (TextUtils.isEmpty(updateNotify.getDevId())) {
            uSDKLogger.d("SEARCH", "LO", "Controllable dev devId must not null", new Object[0]);
            return;
        }
        //复杂直连设备处理逻辑
        if (isComplexDirectLink(updateNotify)) {
            publishDeviceUpdate(updateNotify);
            return;
        }
        String onlineVer = updateNotify.getOnlineVer();
        // An empty or v_normal online version takes the normal path. Any other value goes to
        // dealBindNotify, which acts only on v_bind.
        if (!TextUtils.isEmpty(onlineVer) && !onlineVer.equals(ONLINE_VERSION_1)) {
            dealBindNotify(updateNotify);
        } else {
            dealNormalBusiness(updateNotify);
        }

    }

    /**
     * Builds a ConfigDevInfo from the notification and sends it through notifyDeviceConfig.
     * swShortID is set only when both hardware platform and version are non-empty, e.g. "P1" and
     * "2.0" give "P12.0". state carries the raw configurable flag, and configStatus is the
     * caller's 1, 2 or 3.
     */
    public final void notifyConfigDevice(DeviceUpdateNotify updateNotify, int configStatus) {
        ConfigDevInfo info = new ConfigDevInfo();
        info.setDevId(updateNotify.getDevId());
        info.setMachineID(updateNotify.getBdAddress());
        info.setBleDevId(updateNotify.getBleDevId());
        info.setName(updateNotify.getName());
        info.setTypeMain(updateNotify.getTypeMain());
        info.setTypeMinor(updateNotify.getTypeMinor());
        info.setProductCode(updateNotify.getProductCode());
        info.setAccessoryWifi(updateNotify.getAccessoryWifi());
        info.setRssi(updateNotify.getRssi());
        info.setConfigStatus(configStatus);
        info.setConfigMode(updateNotify.getConfigMode());
        info.setProtocolVers(updateNotify.getProtocolVers());
        info.setWifiMac(updateNotify.getWifiMac());
        info.setSecurityVersion(updateNotify.getSecurityVersionName());
        info.setProtoVer(updateNotify.getProtoVer());
        info.setConfigVer(updateNotify.getConfigureBindingMode());
        info.setKeyVer(updateNotify.getKeyVer());
        String shortID;
        String hwPlatform = updateNotify.getHwPlatform();
        String hwVer = updateNotify.getHwVer();
        info.setHwPlatform(hwPlatform);
        info.setHwVer(hwVer);
        info.setState(updateNotify.getConfigurable());
        if (!TextUtils.isEmpty(hwPlatform) && !TextUtils.isEmpty(hwVer)) {
            shortID = hwPlatform + hwVer;
            info.setSwShortID(shortID);
        }
        info.setModelShortID(updateNotify.getModelShortID());
        //是否是支持一键连接的设备
        info.setOneKeyConnect(updateNotify.getIsOneKeyConnect());
        info.setNeedAuth(updateNotify.getIsNeedAuth());
        info.setProtocol(ProtocolType.getInstance(updateNotify.getProtocol()));
        info.setConfigStatus(configStatus);
        //是否支持自动连接
        info.setAutoConnect(updateNotify.isSuppDNConfig());
        //设备是否支持获取ap列表辅助连接功能
        info.setSuppGetAPList(updateNotify.isSuppGetAPList() == 1);
        info.setLanC(updateNotify.isLanC());
        DeviceSearchNotifier.getInstance().notifyDeviceConfig(info);
    }

    /**
     * Complex direct-link updates without a non-blank wifiMac are logged and dropped. The rest are
     * converted with DeviceUpdateDto.of and stored in DeviceUpdateCache rather than sent to
     * listeners here.
     */
    public static void publishDeviceUpdate(DeviceUpdateNotify updateNotify) {
        if (StringUtil.isNullOrBlank(updateNotify.getWifiMac())) {
            uSDKLogger.w("Notify device<%s> update mac empty!", updateNotify.getDevId());
            return;
        }
        DeviceUpdateDto dto = DeviceUpdateDto.of(updateNotify);
        DeviceUpdateCache.getInstance().addDevice(dto);

    }

    private static final String DEVICE_UPDATE_BLE_MODULE = "ble";
    private static final String DEVICE_UPDATE_CLOUD_MODULE = "cloud";
    /**
     * Only an empty online version or this value selects dealNormalBusiness.
     */
    private static final String ONLINE_VERSION_1 = "v_normal";
    /**
     * Config status for BLE devices outside the normal provisioning branch of
     * handleConfigurableNotify; dealNormalBusiness also stores it on BLE records.
     */
    private static final int DEVICE_BLE_CONFIG_STATUS = 3;

    /**
     * Null or blank gives 1. Otherwise Integer.parseInt is tried, so "0" gives 0, while "abc" or "
     * 2 " (parseInt rejects surrounding spaces) is logged and also gives 1.
     */
    public static int parseConnectable(String isConnectable) {
        int connectable = 1;
        if (StringUtil.isNullOrBlank(isConnectable)) {
            // 默认为可连接状态 (isConnectable == 1)
        } else {
            try {
                connectable = Integer.parseInt(isConnectable);
            } catch (NumberFormatException e) {
                uSDKLogger.e("Convert connectable to int value error origin = " + isConnectable);
            }
        }
        return connectable;
    }
}
