/*
 * Tracks devices announced by direct-link broadcasts and reports them to two optional listeners.
 * onNewDirectLinkUpdate stores each broadcast as a pending config keyed by devId, converts it to a
 * ConfigDevInfo and passes it to handleConfigDevice. That method creates or refreshes an entry in
 * devices and reports an add or an update. Device callbacks to deviceListener are sent only while
 * scanning is true, which startConfigScan sets and stopConfigScan clears. Pending-config callbacks
 * ignore that flag, and onDirectLinkConfigDelete removes the devId from both maps.
 */
package app.discovery;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import app.device.session.ConnectionType;
import app.device.session.DeviceListener2;
import app.device.session.ResultCallback;
import app.notify.DeviceSearchNotifier;
import device.ConfigDevInfo;
import device.NewDirectSearchDto;
import softap.parse.DeviceIdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief 配置网络配置管理器
 * @Description: 配置序列配置添加与移除管理器
 */
public class DirectLinkConfigManager extends BaseSearchCallback {

    /**
     * 配置网络配置添加与移除监听
     */
    public interface DirectLinkConfigListener {

        /**
         * 配置网络配置添加
         */
        void onConfigAdded(NewDirectSearchDto directSearchDto);

        /**
         * 配置网络配置移除
         */
        void onConfigRemoved(String devId);

    }

    ///扫描状态与search搜索结果
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Devices keyed by devId. Entries survive a stop and a later start of a scan, so
     * startConfigScan can replay them, and only onDirectLinkConfigDelete removes them.
     */
    public final ConcurrentHashMap<String, UHomeDeviceInfo> devices = new ConcurrentHashMap<>();
    /**
     * Latest broadcast per devId, kept whether or not a config listener is set, so that
     * setConfigListener can replay them.
     */
    public final Map<String, NewDirectSearchDto> pendingConfigs = new ConcurrentHashMap<>();



    /**
     * Both listeners are read once into a local before each callback, so a concurrent setter
     * cannot clear the field between the null check and the call.
     */
    public DeviceListener2 deviceListener;
    public DirectLinkConfigListener configListener;

    public DirectLinkConfigManager() {
    }

    /**
     * @return DirectLinkConfigManager instance
     */
    public static DirectLinkConfigManager getInstance() {
        return app.discovery.DirectLinkConfigManager.SingletonHolder.getInstance();
    }

    /**
     * Holder idiom: the JVM initialises SingletonHolder, and so builds the single instance, once
     * on its first use.
     */
    public static class SingletonHolder {

        public static app.discovery.DirectLinkConfigManager getInstance() {
            return app.discovery.DirectLinkConfigManager.SingletonHolder.instance;
        }

        public static final app.discovery.DirectLinkConfigManager instance = new app.discovery.DirectLinkConfigManager();
    }

    /**
     * 配置网络配置添加
     */
    public final void addPendingConfig(NewDirectSearchDto directSearchDto) {

        // A later broadcast for the same devId replaces the stored one and is reported again as
        // added. devId must be non-null, because ConcurrentHashMap rejects null keys with
        // NullPointerException.
        pendingConfigs.put(directSearchDto.devId, directSearchDto);
        DirectLinkConfigListener listener = configListener;
        if (listener != null) {
            listener.onConfigAdded(directSearchDto);
        }
    }

    /**
     * 配置网络配置移除
     */
    public final void removePendingConfig(String devId) {

        // The listener hears only about devIds that were pending; removing an unknown id does
        // nothing.
        if (pendingConfigs.containsKey(devId)) {
            pendingConfigs.remove(devId);
            DirectLinkConfigListener listener = configListener;
            if (listener != null) {
                listener.onConfigRemoved(devId);
            }
        }

    }

    public void setDeviceListener(DeviceListener2 deviceListener) {
        this.deviceListener = deviceListener;
    }

    public void setConfigListener(DirectLinkConfigListener configListener) {
        this.configListener = configListener;

        // A newly set listener at once receives onConfigAdded for every config already pending.
        notifyPendingConfigs();
    }

    public void clearConfigListener() {
        this.configListener = null;
    }


    /**
     * 启动配置网络配置扫描
     *
     * @param callback 是否成功回调
     */
    public void startConfigScan(ResultCallback<Void> callback) {
        // When Wi-Fi is off, the callback gets both notifyFunDisabled with code 20 and an
        // internal-error failure, and scanning keeps its previous value.
        if (!NetUtil.isWifiEnabled(SDKRuntime.getInstance().getContext())) {
            uSDKLogger.w("NewDirect search: wifi disable!");
            notifyFunDisabled(callback, 20);
            CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        uSDKLogger.d("startConfigScan");
        // scanning must be true before the replay, because notifyDeviceAdded ignores every call
        // while it is false.
        scanning.set(true);
        CallbackCaller.success(callback, null);
        notifyAllDevicesAdded();
    }

    /**
     * 停止配置网络配置扫描
     *
     * @param callback 是否成功回调
     */
    public void stopConfigScan(ICallback<Void> callback) {
        uSDKLogger.d("stopConfigScan");
        // Deletes are reported before scanning is cleared; in the reverse order
        // notifyDeviceDeleted would return early for every device. The devices map itself is not
        // emptied.
        notifyAllDevicesDeleted();
        scanning.set(false);
        CallbackCaller.success(callback, null);
    }

    /**
     * @param directSearchDto 配置直连广播
     *                        内部调用
     */
    @Override
    public void onNewDirectLinkUpdate(NewDirectSearchDto directSearchDto) {

        // A null devId is rejected here before it reaches pendingConfigs and devices, whose
        // ConcurrentHashMap keys cannot be null.
        if (directSearchDto.devId == null) {
            uSDKLogger.e("handleDirectLinkConfigUpdate with null devId");
            return;
        }

        addPendingConfig(directSearchDto);

        ///直连 更新配置网络设备列表
        ConfigDevInfo devInfo = new ConfigDevInfo();
        devInfo.setDevId(directSearchDto.devId);
        devInfo.setMac(directSearchDto.mac);
        devInfo.setUplusId(directSearchDto.uplusId);
        devInfo.setIpV4(directSearchDto.ipV4);
        devInfo.setPortV4(directSearchDto.portV4);
        devInfo.setName(directSearchDto.name);
        devInfo.setProductCode(directSearchDto.productCode);
        devInfo.setVerificationMethod(directSearchDto.verificationMethod);
        devInfo.setOnLineVersion(directSearchDto.onLineVersion);
        devInfo.setDevState(directSearchDto.devState);
        // These fixed values reach ConfigurableDeviceInfo through handleConfigDevice only when the
        // device is first seen; later broadcasts update config status but not config type or
        // search channel.
        devInfo.setConfigType(ConnectionType.NewDirectLink.code);
        devInfo.setConfigStatus(1);
        devInfo.setSearchType(4);
        devInfo.setAllConfigTypes(ConnectionType.NewDirectLink.code);
        devInfo.setWifiMac(directSearchDto.wifiMac);
        devInfo.setProtocolVers(directSearchDto.protocolVers);
        devInfo.setProtocol(directSearchDto.protocol);


        // When the uplusId cannot be parsed the result is null, and the main and minor types stay
        // unset.
        SDKUtils.DeviceTypeInfo deviceTypeInfo = SDKUtils.parseDeviceTypeAndSpecialId(directSearchDto.uplusId);
        if(deviceTypeInfo!=null){
            devInfo.setTypeMain(deviceTypeInfo.getMainType().getId());
            devInfo.setTypeMinor(deviceTypeInfo.getMiddleType());
        }

        handleConfigDevice(devInfo);

    }

    public final void notifyDeviceAdded(UHomeDeviceInfo deviceInfo) {
        if (!scanning.get()) {
            return;
        }
        DeviceListener2 listener = deviceListener;
        if (listener != null && deviceInfo != null) {
            listener
                    .onDeviceAdd(cloneWithChannel(deviceInfo, 4));
            /// 回调出去
        }
    }

    public final void notifyAllDevicesAdded() {
        for (Map.Entry<String, UHomeDeviceInfo> item : devices.entrySet())
            notifyDeviceAdded(item.getValue());
    }

    public final void notifyDeviceUpdate(UHomeDeviceInfo deviceInfo) {
        if (!scanning.get()) {
            return;
        }
        DeviceListener2 listener = deviceListener;
        if (listener != null && deviceInfo != null) {
            listener.onDeviceUpdate(
                    cloneWithChannel(deviceInfo, 4));
        }
    }
    public final void notifyPendingConfigs() {

        DirectLinkConfigListener listener = configListener;
        if (listener == null) {
            return;
        }
        for (NewDirectSearchDto item : pendingConfigs.values()) {
            listener.onConfigAdded(item);
        }
    }
    @Override
    public void handleConfigDevice(ConfigDevInfo devInfo) {
        // The base-class handling runs first, even when devId is null and this method then
        // returns.
        super.handleConfigDevice(devInfo);

        String devId = devInfo.getDevId();

        if (devId == null) {
            uSDKLogger.d("illegal deviceId is null");
            return;
        }


        boolean change = false;

        UHomeDeviceInfo deviceInfo = devices.get(devId);
        if (deviceInfo == null) {

            String devTmpId;
            // The temporary id comes from the MAC when tmpIdType is "1"; otherwise it is a hash of
            // devId.
            if (StringUtil.equals(devInfo.getTmpIdType(), "1")) {
                devTmpId = buildDeviceTmpId(devInfo.getMac(), null);
            } else {
                devTmpId = DeviceIdUtils.hashDeviceId(devInfo.getDevId());
            }

            deviceInfo = deviceManager.newIfAbsent(devTmpId, devId, "");

            ConfigurableDeviceInfo configurableInfo = deviceInfo.getConfigurableInfo();
            configurableInfo.setDevId(devInfo.getDevId());
            configurableInfo.setConfigTypeCode(devInfo.getConfigType());
            configurableInfo.setUplusId(devInfo.getUplusId());
            configurableInfo.setIpV4(devInfo.getIpV4());
            configurableInfo.setPortV4(devInfo.getPortV4());
            configurableInfo.setName(devInfo.getName());
            configurableInfo.setProductCode(devInfo.getProductCode());
            configurableInfo.setVerificationMethod(devInfo.getVerificationMethod());
            configurableInfo.setOnLineVersion(devInfo.getOnLineVersion());
            configurableInfo.setDevState(devInfo.getDevState());
            configurableInfo.setSelfBound(true);
            configurableInfo.setConfigStatus(devInfo.getConfigStatus());
            configurableInfo.setUpdateTime(System.currentTimeMillis());
            configurableInfo.setSearchChannel(devInfo.getSearchType());
            configurableInfo.setAllConfigTypes(devInfo.getAllConfigTypes());
            configurableInfo.setWifiMac(devInfo.getWifiMac());
            configurableInfo.setProtocolVers(devInfo.getProtocolVers());
            configurableInfo.setProtocol(devInfo.getProtocol());

            // The entry is stored before the add is reported, so a listener reading devices during
            // the callback already sees it.
            devices.put(devId, deviceInfo);
            notifyDeviceAdded(deviceInfo);
        } else {
            ///当前设备存在，更新状态
            ConfigurableDeviceInfo configurableInfo = deviceInfo.getConfigurableInfo();
            // uplusId, verification method and device state are written every time but do not
            // count as a change. Only the six setters whose boolean results are OR-ed into change
            // can trigger an update callback. Each setter call sits left of ||, so it still runs
            // after change is already true.
            configurableInfo.setUplusId(devInfo.getUplusId());
            configurableInfo.setVerificationMethod(devInfo.getVerificationMethod());
            configurableInfo.setDevState(devInfo.getDevState());
            change = configurableInfo.setIpV4(devInfo.getIpV4()) || change;
            change = configurableInfo.setPortV4(devInfo.getPortV4()) || change;
            change = configurableInfo.setName(devInfo.getName()) || change;
            change = configurableInfo.setProductCode(devInfo.getProductCode()) || change;
            change = configurableInfo.setOnLineVersion(devInfo.getOnLineVersion()) || change;
            change = configurableInfo.setConfigStatus(devInfo.getConfigStatus()) || change;

            devices.put(devId, deviceInfo);
            // The update time is refreshed on every broadcast, whether or not anything changed.
            configurableInfo.setUpdateTime(System.currentTimeMillis());

            if (change) {
                notifyDeviceUpdate(deviceInfo);
            }
        }

    }


    public void stopAllSearches() {
        // Keys are copied first so the loop walks a fixed list. Each device gets the stop-search
        // offline code through DeviceSearchNotifier, and nothing is removed from devices.
        List<String> keys = new ArrayList<>(devices.keySet());

        for (String key : keys) {

            uSDKLogger.d("SEARCH", "SCK", "stopNativeService remove devId: " + key);

            DeviceSearchNotifier.getInstance().notifyDeviceCode(key, ErrorConst.ERR_USDK_STOP_SEARCH_CAUSE_OFFLINE.getErrorId());
        }
    }

    public final void notifyAllDevicesDeleted() {
        // Bulk deletion passes channel 0 to the listener, while onDirectLinkConfigDelete passes
        // its offline reason in the same position.
        for (Map.Entry<String, UHomeDeviceInfo> item : devices.entrySet())
            notifyDeviceDeleted(item.getValue(), 0);
    }

    /**
     * The channel argument goes to onDeviceDel unchanged; the clone itself is always made with 4.
     */
    public final void notifyDeviceDeleted(UHomeDeviceInfo deviceInfo, int channel) {
        if (!scanning.get()) {
            return;
        }
        DeviceListener2 listener = deviceListener;
        if (listener != null && deviceInfo != null) {
            listener.onDeviceDel(cloneWithChannel(deviceInfo,
                    4), channel);
        }
    }


    /**
     * @param devId 设备Id
     *              内部调用
     */
    @Override
    public void onDirectLinkConfigDelete(String devId, int deviceOfflineReason) {

        // The pending config and the device entry are removed together. The device delete is
        // reported only if the device was in devices, and only while scanning.
        if (devId == null) {
            uSDKLogger.e("handleDirectLinkConfigDelete with null devId");
            return;
        }

        removePendingConfig(devId);
        UHomeDeviceInfo deviceInfo = devices.get(devId);
        if (deviceInfo != null) {
            devices.remove(devId);
            notifyDeviceDeleted(deviceInfo, deviceOfflineReason);
        }
    }

    @Override
    public UHomeDeviceInfo cloneWithChannel(UHomeDeviceInfo deviceInfo, int channel) {
        // Every listener callback in this class goes through here. Listeners therefore receive the
        // base clone after resetSignalInfo has been applied to it, rather than the object stored
        // in devices.
        UHomeDeviceInfo result = super.cloneWithChannel(deviceInfo, channel);
        resetSignalInfo(result);
        return result;
    }

}
