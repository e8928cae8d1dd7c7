/*
 * Turns the uSDK scanner's reports of devices that can be set up on the network into add, update
 * and remove events for one listener, each event carrying JSON built by DiscoverDataHelper. A
 * device is kept only if it passes the filter for the current build (lite or normal). It must then
 * resolve to a DeviceAppType, first from three in-memory caches and otherwise from an app-server
 * request. Resolved devices are stored in discoverDeviceMap by devId, and that map decides whether
 * an update is sent as an add or an update. Server lookups run on the scheduler's daemon thread
 * and notify on its ui thread, and their answers fill the caches so later devices of the same kind
 * resolve locally. init must supply the scheduler before any server lookup can run, and
 * getDiscoverDevicesInfos rebuilds the full JSON list from the stored devices.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover;

import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.AppServerRepository;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.DeviceAppType;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.DeviceDiscoverResponseData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.devicelist.AppServerDeviceListManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.ConfigType;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.DiscoverDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginScheduler;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>description: 发现设备管理类
 */
public class DiscoverManager implements IDeviceScannerListener {

    /**
     * Created once in the constructor and never reassigned, so every server lookup goes through
     * this one instance.
     */
    private final AppServerRepository appServerRepository;

    /**
     * Stays null until init runs; getDeviceListAppType skips all server lookups while it is null.
     */
    private UsdkPluginScheduler scheduler;
    //保存productNo对应的DeviceAppType
    private final Map<String, DeviceAppType> prodNoCacheMap = new ConcurrentHashMap<>();
    //保存大类+中类组合对应的DeviceAppType
    private final Map<String, DeviceAppType> bigAndMiddleClassCacheMap = new ConcurrentHashMap<>();
    //保存热点名对应的DeviceAppType
    private final Map<String, DeviceAppType> wifiNameCache = new ConcurrentHashMap<>();

    /**
     * Holds one listener at a time. While it is null, events still update the maps and caches, but
     * the notifications are dropped rather than queued.
     */
    private IDiscoverListener listener = null;

    //保存可配网的设备列表
    private final Map<String, DiscoverDevice> discoverDeviceMap = new ConcurrentHashMap<>();

    /**
     * Registering with the scanner first means events that arrive while the existing list is
     * loaded are still delivered. The existing list is then loaded the first time getInstance is
     * called, and again once init supplies the scheduler needed for server lookups.
     */
    private DiscoverManager() {
        // The singleton is built here; the holder class is loaded on the first getInstance call.
        DeviceScanner.getSingleInstance().addDeviceScannerListener(this);
        appServerRepository = new AppServerRepository();
        // At this point all three caches are empty and scheduler is null. Every device that passes
        // the filters therefore goes to the server list, and getDeviceListAppType returns at once,
        // so the map stays empty until init repeats this load.
        updateDiscoverDevices();
    }

    /**
     * The JVM initializes this holder only when INSTANCE is first read, which makes creation lazy
     * and thread-safe without locking.
     */
    private static final class Singleton {
        private static final DiscoverManager INSTANCE = new DiscoverManager();
    }

    public static DiscoverManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Call once the scheduler exists. Calling it again is harmless: it reloads the scanner list,
     * refreshes the stored devices whose type is cached and asks the server again for the rest.
     */
    public void init(UsdkPluginScheduler scheduler) {
        this.scheduler = scheduler;
        // Now that a scheduler is set, devices that missed the cache during construction get their
        // server lookups.
        updateDiscoverDevices();
    }

    /**
     * 可配网设备 添加 回调函数
     *
     * @param configurableDevice
     */
    @Override
    public void onDeviceAdd(ConfigurableDevice configurableDevice) {

        UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd device is {}", configurableDevice);
        if (configurableDevice == null || configurableDevice.getDevId() == null || configurableDevice.getDevId().isEmpty()) {
            //devId 为空不回调
            UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd device or deviceId not right");
            return;
        }
        //设备种类过滤
        if (!filterDevice(configurableDevice)) {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd filter error return");
            return;
        }
        // Collects the three lookup keys. The class keys come from UsdkPluginUtils converting the
        // scanner's type codes, so they may be empty even when the raw type is set.
        String prodNo = configurableDevice.getProductCode();
        String bigClass = UsdkPluginUtils.getBigClass(configurableDevice.getType());
        String middleClass = UsdkPluginUtils.getMiddleClass(configurableDevice.getMiddleType());
        String wifiName = configurableDevice.getHotSpotName();

        // A device needs at least one key. For example, one with no product code or class but a
        // hotspot name still goes ahead and is looked up by that name.
        if ((prodNo == null || prodNo.isEmpty())
                && (bigClass == null || bigClass.isEmpty())
                && (wifiName == null || wifiName.isEmpty())) {

            UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd device info empty");
            //如果上报的productNo、大类和热点名都为空则不回调
            return;
        }
        // The cache answer depends only on the first non-empty key, as getAppTypeFromCache
        // explains; a null here means a server request.
        DeviceAppType deviceAppType = getAppTypeFromCache(prodNo, bigClass, middleClass, wifiName);
        if (deviceAppType != null) {
            JSONObject jsonObject = DiscoverDataHelper.getDiscoverJsonData(deviceAppType, configurableDevice, false);
            if (jsonObject != null) {
                notifyDeviceAdd(jsonObject);
            } else {
                UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd getDiscoverJson error");
            }
            // Storing the device marks its devId as already notified, so onDeviceUpdate later
            // sends update events for it instead of add events.
            addDiscoverDeviceToMap(configurableDevice, deviceAppType);
        } else {
            // On a cache miss nothing is stored now. The add event and the storing happen later,
            // and only if the server resolves a type.
            getAppTypeFromServer(prodNo, bigClass, middleClass, wifiName, configurableDevice);
        }
    }

    /**
     * 可配网设备 更新 回调函数
     *
     * @param configurableDevice
     */
    @Override
    public void onDeviceUpdate(ConfigurableDevice configurableDevice) {
        UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device is {}", configurableDevice);
        if (configurableDevice == null || configurableDevice.getDevId() == null || configurableDevice.getDevId().isEmpty()) {
            //devId 为空不回调
            UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device or deviceId not right");
            return;
        }

        // A device that no longer passes the filter is handled as a removal. For example, in the
        // normal build a BLE device whose config status leaves CONFIG_ABLE is removed.
        if (!filterDevice(configurableDevice)) {
            //如果不合法，则删除列表中对应的item，并且触发一个onRemoveDiscoveredDevice回调
            JSONObject jsonObject = DiscoverDataHelper.getDiscoverJsonData(null, configurableDevice, true);
            if (jsonObject != null) {
                // The map entry and the name number are dropped before the listener is called, so
                // a listener that reads getDiscoverDevicesInfos in its callback no longer sees
                // this device.
                removeDiscoverDevice(configurableDevice);
                removeDiscoverDeviceName(configurableDevice);
                notifyDeviceRemove(jsonObject);
            }
            UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device remove object is {}", jsonObject);
            return;
        }

        String prodNo = configurableDevice.getProductCode();
        String bigClass = UsdkPluginUtils.getBigClass(configurableDevice.getType());
        String middleClass = UsdkPluginUtils.getMiddleClass(configurableDevice.getMiddleType());
        String wifiName = configurableDevice.getHotSpotName();

        if ((prodNo == null || prodNo.isEmpty())
                && (bigClass == null || bigClass.isEmpty())
                && (wifiName == null || wifiName.isEmpty())) {
            //如果上报的productNo、大类和热点名都为空则不回调
            UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device info empty");
            return;
        }

        // Read before the cache step below can store the device, so it reflects whether the device
        // was stored by an earlier event.
        boolean isAlreadyNotifyDevice = isAlreadyNotifyDevice(configurableDevice.getDevId());

        DeviceAppType deviceAppType = getAppTypeFromCache(prodNo, bigClass, middleClass, wifiName);
        // A cache hit for a device already stored only sends the event. The stored DiscoverDevice
        // keeps the snapshot taken when the device was added.
        if (deviceAppType != null) {
           //更新 触发一个onUpdateDiscoveredDevice，没有更新，触发一个onAddDiscoveredDevice
           JSONObject jsonObject = DiscoverDataHelper.getDiscoverJsonData(deviceAppType, configurableDevice, false);
            if (jsonObject != null) {
                UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate isAlreadyNotifyDevice is {}", isAlreadyNotifyDevice);
                //如果已经push to H5，则onUpdateDiscoveredDevice，否则onAddDiscoveredDevice
                if (isAlreadyNotifyDevice) {
                    notifyDeviceUpdate(jsonObject);
                } else {
                    notifyDeviceAdd(jsonObject);
                }
            } else {
                UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate jsonObject is null");
            }
            if (!isAlreadyNotifyDevice) {
                addDiscoverDeviceToMap(configurableDevice, deviceAppType);
            }
        } else {
            // The server path always ends in an add event. A stored device whose keys are no
            // longer cached, for example because its product code changed, is overwritten in the
            // map and announced again as added.
            getAppTypeFromServer(prodNo, bigClass, middleClass, wifiName, configurableDevice);
        }
    }

    /**
     * Normalizes the request keys: null becomes an empty string, and a class code of "0" is also
     * sent as empty. For example, (null, "0", "0", "X") is sent as ("", "", "", "X").
     */
    private void getAppTypeFromServer(String prodNo, String bigClass,
                                      String middleClass, String wifiName,
                                      ConfigurableDevice configurableDevice) {
        if (appServerRepository != null) {
            //接口调用，空参数替换为空字符串，大类和中类为"0"时也替换为空字符串
            if (prodNo == null) {
                prodNo = "";
            }
            if (bigClass == null || bigClass.equals("0")) {
                bigClass = "";
            }
            if ( middleClass == null || middleClass.equals("0")) {
                middleClass = "";
            }
            if (wifiName == null) {
                wifiName = "";
            }

            String finalProdNo = prodNo;
            String finalBigClass = bigClass;
            String finalMiddleClass = middleClass;
            String finalWifiName = wifiName;

            // The flatMap body runs on the daemon thread, so the caches and the device map are
            // written off the ui thread; both are concurrent maps.
            appServerRepository.getDeviceDiscoverInfo(finalProdNo, finalBigClass, finalMiddleClass, finalWifiName)
                    .flatMap(response -> {
                        //获取到结果
                        UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer response is {}", response);
                        DiscoverAppTypeResult discoverAppTypeResult = new DiscoverAppTypeResult();
                        if (response == null || !response.isSuccess()) {
                            discoverAppTypeResult.setData(null);
                            discoverAppTypeResult.setSuccess(false);
                        } else {
                            DeviceAppType deviceAppType = DiscoverDataHelper.parseDeviceAppType(response);
                            // In the lite build an unsupported type counts as a failure and
                            // nothing is cached, so the next event for the same device asks the
                            // server again.
                            if (deviceAppType == null || (UsdkPluginUtils.isLiteVersion() && !deviceAppType.isSupported())) {
                                discoverAppTypeResult.setData(null);
                                discoverAppTypeResult.setSuccess(false);
                            } else {
                                JSONObject jsonObject = DiscoverDataHelper.getDiscoverJsonData(deviceAppType, configurableDevice, false);
                                //成功回调1次
                                updateAppType(deviceAppType, response.getData());
                                // The device is stored here, before the ui-thread callback, even
                                // when the JSON built above is null.
                                addDiscoverDeviceToMap(configurableDevice, deviceAppType);
                                discoverAppTypeResult.setData(jsonObject);
                                discoverAppTypeResult.setSuccess(true);
                            }
                        }
                        return Observable.just(discoverAppTypeResult);
                    })
                    .subscribeOn(scheduler.daemon())
                    .observeOn(scheduler.ui())
                    .subscribe(discoverAppTypeResult -> {
                        // Only a success with JSON produces an add event. A failure leaves the
                        // device unstored, so it is looked up again on its next event.
                        if (discoverAppTypeResult == null || !discoverAppTypeResult.isSuccess() || discoverAppTypeResult.getData() == null) {
                            //如果解析失败不回调
                            UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer json is null ");
                        } else {
                            notifyDeviceAdd(discoverAppTypeResult.getData());
                        }
                    }, throwable -> {
                        // Errors are only logged and not retried; the device stays out of the map.
                        UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer throwable is {} ", throwable.toString());
                        throwable.printStackTrace();
                    });
        } else {
            UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer appServerRepository is null ");
        }
    }

    /**
     * 可配网设备 删除 回调函数
     *
     * @param configurableDevice
     */
    @Override
    public void onDeviceRemove(ConfigurableDevice configurableDevice) {
        UsdkPluginLog.logger().info("DiscoverManager onDeviceRemove device is {}", configurableDevice);
        if (configurableDevice == null || configurableDevice.getDevId() == null || configurableDevice.getDevId().isEmpty()) {
            //devId 为空不回调
            UsdkPluginLog.logger().info("DiscoverManager onDeviceRemove device is empty");
            return;
        }

        // No filter is applied here. Any report with a devId leads to a removal attempt, so the
        // listener can receive a remove event for a device it was never told was added.
        JSONObject jsonObject = DiscoverDataHelper.getDiscoverJsonData(null, configurableDevice, true);
        UsdkPluginLog.logger().info("DiscoverManager onDeviceRemove object {}", jsonObject);
        if (jsonObject != null) {
            //从map中删除及删除设备名称，然后回调
            removeDiscoverDevice(configurableDevice);
            // Freeing the name number relies on the device's type still being in the cache under
            // its current keys.
            removeDiscoverDeviceName(configurableDevice);
            notifyDeviceRemove(jsonObject);
        }

    }

    /**
     * 根据H5版本和设备类型过滤设备
     *
     * @param device
     * @return boolean true 合法的设备 false 不合法
     */
    private boolean filterDevice(ConfigurableDevice device) {
        // The build type chooses which rule set decides whether a device is kept; both rule sets
        // take the same device object.
        if (UsdkPluginUtils.isLiteVersion()) {
            return filterDeviceForLite(device);
        }
        return filterDeviceForNormal(device);
    }


    /**
     * Lite版本的设备类型过滤
     * 方法的合法标志是
     * 1.productNo不为空
     * 2.配网类型为1或者8
     * 3.配网状态和控制状态不为空
     * 4.状态为可配网且控制状态为NONE，或控制状态为可控且无需认证
     *
     * @param device 设备
     * @return boolean true 合法的设备 false 不合法
     */
    private boolean filterDeviceForLite(ConfigurableDevice device) {
        String prodNum = device.getProductCode();
        UsdkPluginLog.logger().info("DiscoverManager filterDeviceForLite prodNo is {}", prodNum);

        // A product code is required in the lite build, unlike the normal build, which never
        // checks it.
        if (prodNum == null || prodNum.isEmpty()) {
            return false;
        }

        int configType = device.getConfigType();
        UsdkPluginLog.logger().info("DiscoverManager filterDeviceForLite configType is {}", configType);

        if (configType != ConfigType.BLE && configType != ConfigType.SOFT_AP) {
            return false;
        }

        ConfigStatus status = device.getConfigStatus();
        UsdkPluginLog.logger().info("DiscoverManager filterDeviceForLite status is {}", status);
        if (status == null) {
            return false;
        }

        DeviceControlState controlState = device.getControlState();
        UsdkPluginLog.logger().info("DiscoverManager filterDeviceForLite controlState is {}", controlState);

        if (controlState == null) {
            return false;
        }

        // The lite rule in worked form: a BLE device with status CONFIG_ABLE and control state
        // NONE passes. The same device with control state CONTROLLABLE passes only if
        // getIsNeedAuth returns 0, whatever its config status, provided the status is non-null.
        if ((status == ConfigStatus.CONFIG_ABLE && controlState == DeviceControlState.NONE)
                || ((controlState == DeviceControlState.CONTROLLABLE
                || controlState == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
                || controlState == DeviceControlState.CONTROLLABLE_NEW_FLOW)
                && device.getIsNeedAuth() == 0)) {
            return true;
        }

        return false;
    }

    /**
     * 正常版本的设备类型过滤
     * 方法的合法标志是
     * 1.配网类型为1、8、32时，状态为可配网
     * 2.配网类型为2时，设备未绑定或状态为ALREADY_CONFIGURED
     * 3.配网类型为16、64时，设备未绑定
     *
     * @param device 设备
     * @return boolean true 合法的设备 false 不合法
     */
    private boolean filterDeviceForNormal(ConfigurableDevice device) {
        // The NEW_DIRECT_LINK, BLE_ADV and PURE_BLE types depend on the bound-device list held by
        // AppServerDeviceListManager, so the result can change once that list is refreshed. Any config type not listed here is
        // rejected.
        int configType = device.getConfigType();
        UsdkPluginLog.logger().info("DiscoverManager filterDeviceForNormal configType is {}", configType);
        UsdkPluginLog.logger().info("DiscoverManager filterDeviceForNormal configStatus is {}", device.getConfigStatus());
        // Starts as rejected, so the default branch and any case that does not set it leave the
        // device filtered out.
        boolean isGood = false;
        switch (configType) {
            case ConfigType.BLE:
            case ConfigType.SOFT_AP:
            case ConfigType.BLE_MESH:
                //只需要判断是不是可配网
                if (device.getConfigStatus() != null && device.getConfigStatus() == ConfigStatus.CONFIG_ABLE) {
                    isGood = true;
                }
                break;
            // Unlike the three cases above, the config status is not checked here; only the
            // bound-device check counts.
            case ConfigType.NEW_DIRECT_LINK:
                //判断是否是未绑定的设备
                isGood = AppServerDeviceListManager.isDeviceNotBind(device.getDevId());
                break;
            case ConfigType.BLE_ADV:
                //判断是否是未绑定的设备
                isGood = AppServerDeviceListManager.isDeviceNotBind(device.getDevId());
                break;
            // A PURE_BLE device passes if it is unbound, or if the scanner already reports it as
            // configured.
            case ConfigType.PURE_BLE:
                isGood = AppServerDeviceListManager.isDeviceNotBind(device.getDevId()) ||
                        (device.getConfigStatus() != null && device.getConfigStatus() == ConfigStatus.ALREADY_CONFIGURED);
                break;
            default:
                break;
        }
        return isGood;
    }

    /**
     * 从缓存中获取DeviceAppType，优先级:prodNo > bigClass + middleClass > wifiName
     *
     * @param prodNo
     * @param bigClass
     * @param middleClass
     * @param wifiName
     * @return
     */
    private DeviceAppType getAppTypeFromCache(String prodNo, String bigClass, String middleClass, String wifiName) {
        // There is no fallback between keys. For example, if prodNo "P1" is not in prodNoCacheMap,
        // null is returned even when the device's class key is cached, and a server request
        // follows.
        if (prodNo != null && !prodNo.isEmpty()) {
            return prodNoCacheMap.get(prodNo);
        } else if (bigClass != null && !bigClass.isEmpty()) {
            // The class key is the big class with the middle class appended. For example, "A" and
            // "B" give "AB", and "A" with an empty middle class gives "A"; updateAppType builds
            // the key the same way.
            String key = bigClass;
            if (middleClass != null && !middleClass.isEmpty()) {
                key = key + middleClass;
            }
            return bigAndMiddleClassCacheMap.get(key);
        } else if (wifiName != null && !wifiName.isEmpty()) {
            return wifiNameCache.get(wifiName);
        }
        return null;
    }

    /**
     * 更新缓存
     *
     * @param deviceAppType
     */
    private void updateAppType(DeviceAppType deviceAppType, DeviceDiscoverResponseData responseData) {
        // Stores one app type under up to three keys taken from the server response. Either
        // argument being null leaves the caches untouched.
        if (deviceAppType == null || responseData == null) {
            return;
        }
        String prodNo = responseData.getProdNo();
        String bigClass = responseData.getBigtypeCode();
        String middleClass = responseData.getMidtypeCode();
        String wifiName = responseData.getWifiname();
        // Only null is excluded here, so an empty product code is stored under "".
        // getAppTypeFromCache never looks up an empty product code, so that entry is never read.
        if (prodNo != null) {
            prodNoCacheMap.put(prodNo, deviceAppType);
        }

        if (bigClass != null && !bigClass.isEmpty()) {
            String key = bigClass;
            if (middleClass != null && !middleClass.isEmpty()) {
                key = key + middleClass;
            }
            bigAndMiddleClassCacheMap.put(key, deviceAppType);
        }

        if (wifiName != null && !wifiName.isEmpty()) {
            wifiNameCache.put(wifiName, deviceAppType);
        }
    }

    /**
     * These three helpers differ only in the event name passed to the listener; the listener is
     * read without locking, so a concurrent removeDiscoverListener may or may not stop an event
     * already under way.
     */
    private void notifyDeviceAdd(JSONObject jsonObject) {
        if (listener != null) {
            UsdkPluginLog.logger().info("DiscoverManager notifyDeviceAdd jsonObject is {} ", jsonObject.toString());
            //设备回调
            listener.onDiscoveredDeviceChanged("onAddDiscoveredDevice", jsonObject);
        }
    }

    private void notifyDeviceUpdate(JSONObject jsonObject) {
        if (listener != null) {
            UsdkPluginLog.logger().info("DiscoverManager notifyDeviceUpdate jsonObject is {} ", jsonObject.toString());
            //设备回调
            listener.onDiscoveredDeviceChanged("onUpdateDiscoveredDevice", jsonObject);
        }
    }

    private void notifyDeviceRemove(JSONObject jsonObject) {
        if (listener != null) {
            UsdkPluginLog.logger().info("DiscoverManager notifyDeviceRemove jsonObject is {} ", jsonObject.toString());
            //设备回调
            listener.onDiscoveredDeviceChanged("onRemoveDiscoveredDevice", jsonObject);
        }
    }

    /**
     * Membership in the map is set by every path that stores a device, so it stands for "an add
     * was handled for this devId". The devId match is exact and case-sensitive.
     */
    private boolean isAlreadyNotifyDevice(String deviceId) {
        return discoverDeviceMap.containsKey(deviceId);
    }

    /**
     * Replaces any earlier listener; only the latest one receives events.
     */
    public void setDiscoverListener(IDiscoverListener listener) {
        UsdkPluginLog.logger().info("DiscoverManager setDiscoverListener listener is {} ", listener);
        this.listener = listener;
    }

    /**
     * Events after this call are dropped, not buffered.
     */
    public void removeDiscoverListener() {
        UsdkPluginLog.logger().info("DiscoverManager removeDiscoverListener listener is {} ", listener);
        this.listener = null;
    }

    /**
     * 1.获取现有的全部扫描设备列表，并过滤
     * 2.获取每个设备的AppType，优先级：缓存 > 向服务器查询并更新缓存
     * 3.将缓存中有AppType的设备保存或更新到 discoverDevices map 中
     */
    public void updateDiscoverDevices() {
        // Devices found in the cache are only stored and produce no event. Devices sent to the
        // server produce an add event when their lookup succeeds.
        UsdkPluginLog.logger().info("DiscoverManager upDateDiscoverDevicesInfos start");
        // Reads the scanner's current snapshot; devices that arrive later come in through
        // onDeviceAdd instead.
        ArrayList<ConfigurableDevice> devices = DeviceScanner.getSingleInstance().getConfigurableDevices();
        if (devices == null || devices.isEmpty()) {
            return;
        }

        List<ConfigurableDevice> needGetTypeServer = new ArrayList<>();
        for (ConfigurableDevice device : devices) {
            if (device == null || device.getDevId() == null || device.getDevId().isEmpty()) {
                //devId 为空不回调
                continue;
            }
            if (!filterDevice(device)) {
                continue;
            }
            UsdkPluginLog.logger().info("DiscoverManager upDateDiscoverDevicesInfos dev is {}", device);

            String prodNo = device.getProductCode();
            String bigClass = UsdkPluginUtils.getBigClass(device.getType());
            String middleClass = UsdkPluginUtils.getMiddleClass(device.getMiddleType());
            String wifiName = device.getHotSpotName();

            if ((prodNo == null || prodNo.isEmpty())
                    && (bigClass == null || bigClass.isEmpty())
                    && (wifiName == null || wifiName.isEmpty())) {
                UsdkPluginLog.logger().info("DiscoverManager upDateDiscoverDevicesInfos device info empty");
                //如果上报的productNo、大类和热点名都为空则不回调
                continue;
            }

            DeviceAppType deviceAppType = getAppTypeFromCache(prodNo, bigClass, middleClass, wifiName);
            if (deviceAppType != null) {
                addDiscoverDeviceToMap(device, deviceAppType);
            } else {
                needGetTypeServer.add(device);
            }
        }

        // All cache misses are requested together; with no scheduler yet this is a no-op, and they
        // are retried on the next call.
        getDeviceListAppType(needGetTypeServer);
    }

    /**
     * 将保留的发现设备，根据获取到的app type 生成json格式数据
     * @return 可配网设备json格式数据
     */
    public JSONArray getDiscoverDevicesInfos() {

        // Returns an empty array rather than null when nothing is stored. A fresh JSON object is
        // built for each stored device on every call.
        JSONArray discoverArray = new JSONArray();
        //先取得保存的设备列表数据
        UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos discoverDevice size is {}", discoverDeviceMap.size());
        if (discoverDeviceMap.isEmpty()) {
            return discoverArray;
        }

        Collection<DiscoverDevice> discoverDevices = discoverDeviceMap.values();
        for (DiscoverDevice discoverDevice : discoverDevices) {
            if (discoverDevice == null) {
                continue;
            }
            ConfigurableDevice dev = discoverDevice.getDevice();
            DeviceAppType deviceAppType = discoverDevice.getAppType();
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos device is {},  appType is {}", dev, deviceAppType);

            // Runs the filter again on the stored snapshot, so a device stored earlier that fails
            // it now is left out, although its map entry stays.
            if (dev == null || dev.getDevId() == null || dev.getDevId().isEmpty() || !filterDevice(dev) || deviceAppType == null) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos param error");
                continue;
            }
            JSONObject jsonObject = DiscoverDataHelper.getDiscoverJsonData(deviceAppType, dev, false);
            if (jsonObject != null) {
                discoverArray.put(jsonObject);
            } else {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos getDiscoverJson error");
            }
        }
        return discoverArray;
    }

    /**
     * 向服务器请求设备App type
     * @param devices 没有本地的缓存的设备
     */
    private void getDeviceListAppType(List<ConfigurableDevice> devices) {
        // With no scheduler the list is dropped, not kept; a later updateDiscoverDevices call
        // gathers the misses again.
        if (devices == null || devices.isEmpty() || scheduler == null) {
            return;
        }
        // Devices are checked one by one on the daemon thread. Each valid device starts its own
        // server request, and getAppTypeFromServer sets its own threads for the reply.
        Observable.fromIterable(devices).map(device -> {
            if (device == null || device.getDevId() == null || device.getDevId().isEmpty()) {
                //devId 为空不回调
                return null;
            }
            UsdkPluginLog.logger().info("DiscoverManager getDeviceListAppType device is {}", device.getDevId());
            return device;
        }).subscribeOn(scheduler.daemon()).subscribe(device -> {
            if (device != null) {
                String prodNo = device.getProductCode();
                String bigClass = UsdkPluginUtils.getBigClass(device.getType());
                String middleClass = UsdkPluginUtils.getMiddleClass(device.getMiddleType());
                String wifiName = device.getHotSpotName();

                if ((prodNo == null || prodNo.isEmpty())
                        && (bigClass == null || bigClass.isEmpty())
                        && (wifiName == null || wifiName.isEmpty())) {
                    //如果上报的productNo、大类和热点名都为空则不回调
                    UsdkPluginLog.logger().info("DiscoverManager getDeviceListAppType device info empty");
                    return;
                }
                // The key check repeats the one in updateDiscoverDevices because this method takes
                // any list, not only a pre-checked one.
                getAppTypeFromServer(prodNo, bigClass, middleClass, wifiName, device);
            }
        }, throwable -> {
            // A failure here ends the whole stream, so the remaining devices in the list get no
            // request.
            throwable.printStackTrace();
        });
    }

    /**
     * Wraps the device and its type as one entry and replaces any earlier entry with the same
     * devId. Devices without a devId are ignored.
     */
    private void addDiscoverDeviceToMap(ConfigurableDevice device, DeviceAppType deviceAppType) {
        if (device == null || deviceAppType == null) {
            return;
        }
        String devId = device.getDevId();
        if (devId != null && !devId.isEmpty()) {
            discoverDeviceMap.put(devId, new DiscoverDevice(device, deviceAppType));
        }
    }

    /**
     * Removing an absent devId does nothing, so duplicate remove reports are harmless.
     */
    private void removeDiscoverDevice(ConfigurableDevice device) {
        if (device != null) {
            String devId = device.getDevId();
            if (devId != null && !devId.isEmpty()) {
                discoverDeviceMap.remove(devId);
            }
        }
    }

    /**
     * Both callers have already checked that the device is not null. A number is freed only if the
     * device's keys still resolve to an app type with a name; otherwise nothing is freed.
     */
    private void removeDiscoverDeviceName(ConfigurableDevice device) {
        String prodNo = device.getProductCode();
        String bigClass = UsdkPluginUtils.getBigClass(device.getType());
        String middleClass = UsdkPluginUtils.getMiddleClass(device.getMiddleType());
        String wifiName = device.getHotSpotName();

        if ((prodNo == null || prodNo.isEmpty())
                && (bigClass == null || bigClass.isEmpty())
                && (wifiName == null || wifiName.isEmpty())) {
            //如果上报的productNo、大类和热点名都为空则不处理
            UsdkPluginLog.logger().info("DiscoverManager removeDiscoverDeviceName device info empty");
            return;
        }

        DeviceAppType deviceAppType = getAppTypeFromCache(prodNo, bigClass, middleClass, wifiName);
        if (deviceAppType != null && deviceAppType.getApptypeName() != null) {
            //删除对应名称的设备，序号恢复
            DiscoverNameCreator.removeDeviceNumber(device.getDevId(), deviceAppType.getApptypeName());
        }
    }

    /**
     * Starting or stopping is requested from the shared scanner. Results arrive through the
     * scanner listener callbacks registered in the constructor, and the error code is only logged.
     */
    public static void startScanConfigurableDevice() {
        DeviceScanner.getSingleInstance().startScanConfigurableDevice((usdkec -> UsdkPluginLog.logger().info("DiscoverManager startScanConfigurableDevice uSDKErrorConst:{}", usdkec)));
    }

    public static void stopScanConfigurableDevice() {
        DeviceScanner.getSingleInstance().stopScanConfigurableDevice((usdkec -> UsdkPluginLog.logger().info("DiscoverManager stopScanConfigurableDevice uSDKErrorConst:{}", usdkec)));
    }

    /**
     * 根据deviceId 从ConfigurableDevice中找到对应的设备
     * @param devId 设备id
     * @return
     */
    public ConfigurableDevice getConfigurableDevice(String devId) {
        // Searches the scanner's live list, not discoverDeviceMap, so it also finds devices the
        // filters rejected. The devId match ignores case, and a null devId matches nothing.
        ArrayList<ConfigurableDevice> devices = DeviceScanner.getSingleInstance().getConfigurableDevices();
        if (devices == null || devices.isEmpty()) {
            return null;
        }
        for (ConfigurableDevice device : devices) {
            if (device == null || device.getDevId() == null) {
                continue;
            }
            if (device.getDevId().equalsIgnoreCase(devId)) {
                return device;
            }
        }
        return null;
    }
}
