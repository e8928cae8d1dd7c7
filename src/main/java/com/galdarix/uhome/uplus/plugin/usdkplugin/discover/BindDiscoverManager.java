/*
 * Tracks devices reported by the uSDK scanner that can still be configured and bound. It decides
 * which ones to report, attaches product info to them and announces add, update and remove events
 * to registered listeners. Scanner callbacks pass each device through isReportDevice and then look
 * up product info in three caches, keyed by product number, by big plus middle class, or by wifi
 * name. On a cache hit the device is stored in discoverDeviceMap and announced at once. On a miss,
 * the app server is asked on the daemon scheduler, the caches are filled, and the device is
 * announced later on the ui scheduler. init must supply the scheduler before any server lookup
 * runs.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover;

import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.AppServerRepository;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.GetProductionInfoData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.ProductAppType;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.devicelist.AppServerDeviceListManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.discover.filter.DiscoverDeviceFilter;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.BindDiscoverDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.ConfigType;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginScheduler;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;
import com.galdarix.uhome.uplus.storage.OnDataChangeListener;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;
import com.galdarix.uhome.usdk.scanner.NewDirectLinkVerificationMethod;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that registers itself as the scanner listener when it is constructed. Scanner
 * callbacks, server results and the public queries all read and write the same maps, which is why
 * each map is concurrent.
 */
public class BindDiscoverManager implements IDeviceScannerListener {

    /**
     * Null until init is called; getDeviceListAppType does nothing while it is null.
     */
    private UsdkPluginScheduler scheduler;
    /**
     * Product info keyed by product number; consulted first whenever a device has a non-empty
     * product code.
     */
    private final Map<String, GetProductionInfoData> prodNoCacheMap = new ConcurrentHashMap<>();
    /**
     * Product info keyed by the big class string joined directly to the middle class string, or by
     * the big class alone when the middle class is empty. For example, big class "01" with middle
     * class "002" gives the key "01002". updateAppType writes these keys and getInfoFromCache
     * reads them.
     */
    private final Map<String, GetProductionInfoData> bigAndMiddleClassCacheMap = new ConcurrentHashMap<>();
    /**
     * Product info keyed by the wifi name from the server data; lookups use the name that
     * UsdkPluginUtils derives from the device's app type name.
     */
    private final Map<String, GetProductionInfoData> wifiNameCache = new ConcurrentHashMap<>();

    /**
     * Listeners keyed by a caller-chosen key, so registering again with the same key replaces the
     * earlier listener. Keys and listeners must be non-null because ConcurrentHashMap rejects
     * nulls.
     */
    private Map<String, IDiscoverListener> listenerMap = new ConcurrentHashMap<>();
    private final AppServerRepository appServerRepository;
    /**
     * Devices already resolved with product info, keyed by UsdkPluginUtils.getDiscoveryDeviceId of
     * the raw id, not by the raw id itself. filter.isValid and every notification path read
     * entries from here.
     */
    private final Map<String, BindDiscoverDevice> discoverDeviceMap = new ConcurrentHashMap<>();
    //过滤器
    DiscoverDeviceFilter filter = new DiscoverDeviceFilter();
    /**
     * Storage key that initListener watches; its value is the id of a device that has just been
     * bound.
     */
    private final String H5_BIND_SUCCESS = "H5DeviceBindSuccess";

    /**
     * The scanner listener is added before the repository is assigned, and getAppTypeFromServer
     * returns early while the repository is null. The caches are empty here, so every reportable
     * device is queued for getDeviceListAppType, and that lookup cannot run until init provides a
     * scheduler.
     */
    private BindDiscoverManager() {
        DeviceScanner.getSingleInstance().addDeviceScannerListener(this);
        appServerRepository = new AppServerRepository();
        updateDiscoverDevices();
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialisation makes that construction happen once even if several threads call at the same
     * time.
     */
    private static final class Singleton {
        private static final BindDiscoverManager INSTANCE = new BindDiscoverManager();
    }

    /**
     * 单例
     *
     * @return discover manager instance
     */
    public static BindDiscoverManager getInstance() {
        return BindDiscoverManager.Singleton.INSTANCE;
    }

    /**
     * This must be set before any server lookup runs, because lookups subscribe on
     * scheduler.daemon(). The scanner's list is loaded again here, so devices skipped by the
     * constructor for want of a scheduler are looked up too.
     */
    public void init(final UsdkPluginScheduler scheduler) {
        this.scheduler = scheduler;
        updateDiscoverDevices();
    }

    /**
     * Scanner callback for a newly seen device. It checks the id, applies isReportDevice and then
     * resolves product info from the cache or the server. A device that fails isReportDevice is
     * dropped without a remove event, unlike in onDeviceUpdate.
     */
    @Override
    public void onDeviceAdd(ConfigurableDevice device) {
        UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd device is {}", device);
        // The id is the key for every map and listener lookup, so a device without one cannot be
        // tracked.
        if (device == null || device.getDevId() == null || device.getDevId().isEmpty()) {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd device or deviceId not right");
            return;
        }

        if (!isReportDevice(device)) {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd filter error return");
            return;
        }

        String productCode = device.getProductCode();
        String bigType = UsdkPluginUtils.getBigClassStr(device.getType().getId());
        String midType = UsdkPluginUtils.getMiddleClassStr(device.getMiddleType());

        String appName = device.getAppTypeName();

        // Rejected only when product code, big class and app name are all empty; any one non-empty
        // value is enough to try a lookup.
        if ((productCode == null || productCode.isEmpty())) {
            if ((bigType == null || bigType.isEmpty())) {
                if ((appName == null || appName.isEmpty())) {
                    UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd device info empty");
                    return;
                }
            }
        }

        String wifiName = UsdkPluginUtils.getDiscoverDeviceWifiName(appName);

        // Only one cache is tried, chosen by which identifier is present; see getInfoFromCache.
        GetProductionInfoData data = getInfoFromCache(productCode, bigType, midType, wifiName);

        if (data != null) {
            // The entry must be stored before the filter runs, because filter.isValid is given the
            // map entry from getBindDevice. The entry stays in the map even when the filter
            // rejects it.
            addDiscoverDeviceToMap(device, data);
            JSONObject jsonObject = DiscoverDataHelper.getDiscoverDeviceInfo(data, device, false);
            if (jsonObject != null) {
                if (filter.isValid(getBindDevice(device.getDevId()))) {
                    // Listeners get two calls: the JSON payload through onDiscoveredDeviceChanged,
                    // then the typed BindDiscoverDevice.
                    notifyDeviceAdd(jsonObject);
                    onDeviceAdd(getBindDevice(device.getDevId()));
                } else {
                    UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd not valid  return");
                }
            } else {
                UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd getDiscoverJson error");
            }
        } else {
            // On a cache miss nothing is announced now; getAppTypeFromServer announces the device
            // later as an add if the lookup succeeds.
            getAppTypeFromServer(productCode, bigType, midType, wifiName, device);
        }
    }

    /**
     * Scanner callback for a changed device. A device that no longer passes isReportDevice is
     * handled as a removal. Otherwise the device is announced as an update if it was already in
     * discoverDeviceMap, or as an add if not.
     */
    @Override
    public void onDeviceUpdate(ConfigurableDevice device) {
        UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device is {}", device);
        if (device == null || device.getDevId() == null || device.getDevId().isEmpty()) {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device or deviceId not right");
            return;
        }

        if (!isReportDevice(device)) {
            // Builds the removal payload from the device alone; the removal and both notifications
            // run only when this payload is non-null.
            JSONObject json = DiscoverDataHelper.getDiscoverJsonData(null, device, true);
            if (json != null) {
                // Read before removeDeviceAndName deletes the entry. Afterwards getBindDevice
                // would return null, and onDeviceRemoveNotify skips a null device, so listeners
                // would not get the typed remove call.
                BindDiscoverDevice bindDiscoverDevice = getBindDevice(device.getDevId());

                removeDeviceAndName(device);
                notifyDeviceRemove(json);

                //设备变为判定为移除 发送通知
                onDeviceRemoveNotify(bindDiscoverDevice);
            }

            UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device remove object is {}", json);
            return;
        }

        String productCode = device.getProductCode();
        String bigType = UsdkPluginUtils.getBigClassStr(device.getType().getId());
        String midType = UsdkPluginUtils.getMiddleClassStr(device.getMiddleType());

        String appName = device.getAppTypeName();

        if ((productCode == null || productCode.isEmpty())) {
            if ((bigType == null || bigType.isEmpty())) {
                if ((appName == null || appName.isEmpty())) {
                    UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device info empty");
                    return;
                }
            }
        }

        // Taken before the map is changed below, because addDiscoverDeviceToMap would make this
        // true for every device.
        boolean isAlreadyNotify = isAlreadyNotifyDevice(device.getDevId());

        String wifiName = UsdkPluginUtils.getDiscoverDeviceWifiName(appName);

        GetProductionInfoData data = getInfoFromCache(productCode, bigType, midType, wifiName);

        if (data != null) {
            // An update changes the existing entry in place and keeps its stored name; an add
            // replaces the entry and recomputes the name through makeDeviceName.
            if (isAlreadyNotify) {
                updateDiscoverDeviceToMap(device, data);
            } else {
                addDiscoverDeviceToMap(device, data);
            }

            JSONObject jsonObject = DiscoverDataHelper.getDiscoverDeviceInfo(data, device, false);
            if (jsonObject != null) {
                UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate isAlreadyNotifyDevice is {}", isAlreadyNotify);
                // Known device gives onUpdateDiscoveredDevice plus onDeviceUpdate; a device first
                // stored here gives onAddDiscoveredDevice plus onDeviceAdd.
                if (isAlreadyNotify) {
                    if (filter.isValid(getBindDevice(device.getDevId()))) {
                        notifyDeviceUpdate(jsonObject);
                        onDeviceUpdate(getBindDevice(device.getDevId()));
                    } else {
                        UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate not valid  return");
                    }
                } else {
                    if (filter.isValid(getBindDevice(device.getDevId()))) {
                        notifyDeviceAdd(jsonObject);
                        onDeviceAdd(getBindDevice(device.getDevId()));
                    } else {
                        UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate not valid return");
                    }
                }

            } else {
                UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate jsonObject is null");
            }
        } else {
            // After a server lookup the device is always announced as an add, even when it was
            // already known.
            getAppTypeFromServer(productCode, bigType, midType, wifiName, device);
        }
    }

    /**
     * 设备移除通知
     * 1. 移除设备缓存的信息
     * 2. 发送通知
     *
     * @param device
     */
    @Override
    public void onDeviceRemove(ConfigurableDevice device) {
        UsdkPluginLog.logger().info("DiscoverManager onDeviceRemove device is {}", device);
        if (device == null || device.getDevId() == null || device.getDevId().isEmpty()) {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceRemove device is empty");

            return;
        }

        // Same removal sequence as the non-reportable branch of onDeviceUpdate; a device that
        // yields no removal payload stays in the map.
        JSONObject object = DiscoverDataHelper.getDiscoverJsonData(null, device, true);
        UsdkPluginLog.logger().info("DiscoverManager onDeviceRemove object {}", object);
        if (object != null) {
            // Captured before removal so the typed remove event still carries the stored device
            // and info.
            BindDiscoverDevice bindDiscoverDevice = getBindDevice(device.getDevId());
            removeDeviceAndName(device);
            notifyDeviceRemove(object);

            //设备变为判定为移除 发送通知
            onDeviceRemoveNotify(bindDiscoverDevice);
        }
    }

    /**
     * 是否有必要上报
     *
     * @param device device info
     * @return report result
     */
    private boolean isReportDevice(ConfigurableDevice device) {
        // On the overseas platform a separate, looser rule set applies and the domestic switch
        // below is skipped.
        boolean isOverSea = UsdkPluginUtils.isOutSeaPlatform();
        if (isOverSea) {
            return isReportDeviceOversea(device);
        }

        // Starts false, so config types not listed in the switch are never reported.
        boolean filter = false;
        if (device == null) {
            return filter;
        }

        int configType = device.getConfigType();
        String prodNo = device.getProductCode();
        ConfigStatus configStatus = device.getConfigStatus();
        DeviceControlState controlState = device.getControlState();
        UsdkPluginLog.logger().info("DiscoverManager filterDeviceForNormal deviceId is {}, configType is {}, configStatus is {}, prodNo is {}, controlState is {}", device.getDevId(), configType, configStatus, prodNo, controlState);

        switch (configType) {
            // BLE in one of the three controllable states needs CONFIG_ABLE or UP_ROUTER_ABLE plus
            // a product number. In any other control state it also accepts TRIGGER_CONFIG_ABLE,
            // and no product number is needed.
            case ConfigType.BLE:
                UsdkPluginLog.logger().info("DiscoverManager ble filterDeviceForNormal controlState is {}", controlState);

                if (controlState == DeviceControlState.CONTROLLABLE
                        || controlState == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
                        || controlState == DeviceControlState.NEAR_CONTROLLABLE) {
                    filter = (configStatus == ConfigStatus.CONFIG_ABLE || configStatus == ConfigStatus.UP_ROUTER_ABLE) && isHaveProdNo(prodNo);
                } else {
                    filter = (configStatus == ConfigStatus.CONFIG_ABLE || configStatus == ConfigStatus.UP_ROUTER_ABLE
                            || configStatus == ConfigStatus.TRIGGER_CONFIG_ABLE);
                }
                break;
            // PURE_BLE needs a product number. An ALREADY_CONFIGURED device still counts when the
            // app server device list reports it as not bound.
            case ConfigType.PURE_BLE:
                filter = isHaveProdNo(prodNo);
                if (filter) {
                    filter = configStatus != ConfigStatus.ALREADY_CONFIGURED || AppServerDeviceListManager.isDeviceNotBind(device.getDevId());
                }

                break;
            // SOFT_AP uses the same rule as BLE, except that TRIGGER_CONFIG_ABLE is never
            // accepted.
            case ConfigType.SOFT_AP:
                UsdkPluginLog.logger().info("DiscoverManager softAp filterDeviceForNormal controlState is {}", controlState);

                if (controlState == DeviceControlState.CONTROLLABLE
                        || controlState == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
                        || controlState == DeviceControlState.NEAR_CONTROLLABLE) {
                    filter = (configStatus == ConfigStatus.CONFIG_ABLE || configStatus == ConfigStatus.UP_ROUTER_ABLE) && isHaveProdNo(prodNo);
                } else {
                    filter = (configStatus == ConfigStatus.CONFIG_ABLE || configStatus == ConfigStatus.UP_ROUTER_ABLE);
                }
                break;
            // NEW_DIRECT_LINK must be unbound. Without verification it also needs non-empty big
            // and middle class strings; with any other method it needs a product number instead.
            case ConfigType.NEW_DIRECT_LINK:
                NewDirectLinkVerificationMethod method = device.getVerificationMethod();
                if (method == NewDirectLinkVerificationMethod.WITHOUT_VERIFICATION) {
                    String bigClass = UsdkPluginUtils.getBigClassStr(device.getType().getId());
                    String middleClass = UsdkPluginUtils.getMiddleClassStr(device.getMiddleType());
                    UsdkPluginLog.logger().info("DiscoverManager filterDeviceForNormal bigType is {}", bigClass);
                    filter = isDeviceNotBind(device.getDevId())
                            && bigClass != null && !bigClass.isEmpty()
                            && middleClass != null && !middleClass.isEmpty();
                } else {
                    filter = isDeviceNotBind(device.getDevId()) && isHaveProdNo(prodNo);
                }
                break;
            // BLE_MESH needs exactly CONFIG_ABLE and a product number; the control state is
            // ignored.
            case ConfigType.BLE_MESH:
                filter = configStatus == ConfigStatus.CONFIG_ABLE && isHaveProdNo(prodNo);
                break;
            case ConfigType.BLE_ADV:
                filter = isDeviceNotBind(device.getDevId()) && isHaveProdNo(prodNo);
                break;
            // BIND_WITHOUT_WIFI also accepts CONTROLLABLE_NEW_FLOW and needs no product number,
            // but the status must be CONFIG_ABLE.
            case ConfigType.BIND_WITHOUT_WIFI:
                filter = configStatus == ConfigStatus.CONFIG_ABLE
                        && (controlState == DeviceControlState.CONTROLLABLE
                        || controlState == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
                        || controlState == DeviceControlState.NEAR_CONTROLLABLE
                        || controlState == DeviceControlState.CONTROLLABLE_NEW_FLOW);
                break;
            default:
                break;
        }

        return filter;
    }

    /**
     * 海外是否有必要用USDK上报
     *
     * @param device 设备信息
     * @return 是否上报
     */
    private boolean isReportDeviceOversea(ConfigurableDevice device) {
        if (device == null || TextUtils.isEmpty(device.getDevId())) {
            UsdkPluginLog.logger().info("DiscoverManager isReportDeviceOversea isReportDevice deviceId is empty");
            return false;
        }

        boolean filter = false;
        int configType = device.getConfigType();
        String prodNo = device.getProductCode();
        ConfigStatus configStatus = device.getConfigStatus();
        DeviceControlState controlState = device.getControlState();
        UsdkPluginLog.logger().info("DiscoverManager isReportDeviceOversea filterDeviceForNormal deviceId is {}, configType is {}, configStatus is {}, prodNo is {}, controlState is {}", device.getDevId(), configType, configStatus, prodNo, controlState);

        // Overseas, only the BLE and SoftAP config types are reported. SoftAP additionally needs a
        // hotspot name.
        switch (configType) {
            case ConfigType.BLE:
                // Any non-null config status qualifies a BLE device overseas; control state and
                // product number are not checked.
                filter = configStatus != null;
                break;
            case ConfigType.SOFT_AP:
                String hotSportName = device.getHotSpotName();
                filter = (configStatus != null && !TextUtils.isEmpty(hotSportName));
                break;
            default:
                break;
        }

        return filter;
    }

    private boolean isHaveProdNo(String prodNo) {
        return prodNo != null && !prodNo.isEmpty();
    }

    /**
     * Picks one cache by which value is present: the product number first, then big class with
     * optional middle class, then wifi name. A non-empty product number that misses returns null
     * without trying the other caches. For example, an empty product code with big class "01" and
     * middle "002" reads key "01002".
     */
    private GetProductionInfoData getInfoFromCache(String prodNo, String bigType, String midType, String wifiName) {
        GetProductionInfoData data = null;
        UsdkPluginLog.logger().info("DiscoverManager getInfoFromCache prodNo is {}, bigClass is {}, middleClass is {}, wifiName is {}", prodNo, bigType, midType, wifiName);
        if (prodNo != null && !prodNo.isEmpty()) {
            data = prodNoCacheMap.get(prodNo);
        } else {
            if (bigType != null && !bigType.isEmpty()) {
                // Built the same way as in updateAppType, so a device and the server data that
                // describes it produce the same key.
                String key = bigType;
                if (midType != null && !midType.isEmpty()) {
                    key += midType;
                }
                data = bigAndMiddleClassCacheMap.get(key);
            } else {
                if (wifiName != null && !wifiName.isEmpty()) {
                    data = wifiNameCache.get(wifiName);
                }
            }
        }

        return data;
    }

    /**
     * Stores the server data under every key it carries, so a later device that only has a class
     * or wifi name can also hit the cache.
     */
    private void updateAppType(GetProductionInfoData data) {
        if (data == null) {
            return;
        }

        String prodNo = data.getProdNo();
        if (prodNo != null) {
            prodNoCacheMap.put(prodNo, data);
        }

        String bigClass = data.getBigtypeCode();
        String middleClass = data.getMidtypeCode();
        if (bigClass != null && !bigClass.isEmpty()) {
            String key = bigClass;
            if (middleClass != null && !middleClass.isEmpty()) {
                key += middleClass;
            }
            bigAndMiddleClassCacheMap.put(key, data);
        }

        String wifiName = data.getWifiname();
        if (wifiName != null && !wifiName.isEmpty()) {
            wifiNameCache.put(wifiName, data);
        }
    }

    /**
     * Asks the app server for product info about one device, caches the result, stores the device
     * and announces it as an add on the ui scheduler. The device must still be in the scanner list
     * when the answer arrives, and it must pass filter.isValid.
     */
    private void getAppTypeFromServer(String prodNo, String bigClasstr, String middleClasstr, String wifiName, ConfigurableDevice device) {
        UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer prodNo {}, bigType {}, middleType is {}, wifiName is {}", prodNo, bigClasstr, middleClasstr, wifiName);
        if (device == null) {
            return;
        }

        // Working copies that are overwritten below and then copied to effectively final locals
        // for use inside the lambdas.
        String w_bigType = bigClasstr;
        String w_midType = middleClasstr;
        String w_wifiName = wifiName;
        String w_prodNo = prodNo;

        if (appServerRepository == null) {
            UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer appServerRepository is null ");
            return;
        }

        boolean param = isNeedAllParam(device);
        boolean isDnotVer = isNotVerificationDirectBind(device);
        UsdkPluginLog.logger().info("getAppTypeFromServer isNeedAllParam {}, isDirectVer is {}", param, isDnotVer);
        // There are two request modes. A device needing all params (config type SOFT_AP or BLE
        // outside the three controllable states) or a direct link without verification sends all four values.
        // Any other device sends only the product number and is not looked up at all when that is
        // null.
        if (param || isDnotVer) {
            if (prodNo == null) {
                w_prodNo = "";
            }

            // A big class of null or "0" is sent as an empty string, and the middle class is
            // treated the same way below.
            if (bigClasstr == null || bigClasstr.equals("0")) {
                w_bigType = "";
            }

            if (middleClasstr == null || w_midType.equals("0")) {
                w_midType = "";
            }

            if (wifiName == null) {
                w_wifiName = "";
            }
        } else {
            if (prodNo == null) {
                return;
            }
            // Only the product number is sent; the class strings and wifi name go out empty.
            w_bigType = "";
            w_midType = "";
            w_wifiName = "";
        }
        String finalProdNo = w_prodNo;
        String finalBigType = w_bigType;
        String finalMidType = w_midType;
        String finalWifiName = w_wifiName;

        UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer param is  device is {}, prodNo {}, bigType {}, middleType is {}, wifiName is {}", device.getDevId(), finalProdNo, finalBigType, finalMidType, finalWifiName);
        // The third argument is the big class joined with the middle class, the same form as the
        // big-and-middle cache key.
        appServerRepository.getDiscoverDeviceBindInfo(finalProdNo, finalBigType, finalBigType + finalMidType, finalWifiName)
                .flatMap(queryResult -> {
                    UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer device is {}, response is {}", device.getDevId(), queryResult);

                    DiscoverAppTypeResult result = new DiscoverAppTypeResult();
                    if (queryResult != null && queryResult.isSuccess()) {

                        GetProductionInfoData data = queryResult.getData();
                        // The caches are filled even if the device has gone, so the next device of
                        // the same product hits the cache.
                        updateAppType(data);
                        //在联网过程中设备被移除
                        if (getConfigurableDevice(device.getDevId()) != null) {
                            addDiscoverDeviceToMap(device, data);
                            JSONObject jsonObject = DiscoverDataHelper.getDiscoverDeviceInfo(data, device, false);
                            result.setData(jsonObject);
                            result.setSuccess(true);
                        } else {
                            result.setData(null);
                            result.setSuccess(false);
                        }
                    } else {
                        result.setData(null);
                        result.setSuccess(false);
                    }

                    return Observable.just(result);
                })
                .subscribeOn(scheduler.daemon())
                .observeOn(scheduler.ui())
                .subscribe(result -> {
                    if (result != null && result.isSuccess() && result.getData() != null) {
                        // filter.isValid reads the entry stored by addDiscoverDeviceToMap in the
                        // flatMap above.
                        if (filter.isValid(getBindDevice(device.getDevId()))) {
                            notifyDeviceAdd(result.getData());
                            onDeviceAdd(getBindDevice(device.getDevId()));
                        } else {
                            UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer not valid return");
                        }
                    } else {
                        UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer json is null ");
                    }
                }, throwable -> {
                    UsdkPluginLog.logger().info("DiscoverManager getAppTypeFromServer throwable is {} ", throwable.toString());
                    throwable.printStackTrace();
                });
    }

    /**
     * These three event names are the strings listeners receive in onDiscoveredDeviceChanged.
     */
    private void notifyDeviceAdd(JSONObject jsonObject) {
        notifyDeviceEvent("onAddDiscoveredDevice", jsonObject);
    }

    private void notifyDeviceUpdate(JSONObject jsonObject) {
        notifyDeviceEvent("onUpdateDiscoveredDevice", jsonObject);
    }

    private void notifyDeviceRemove(JSONObject jsonObject) {
        notifyDeviceEvent("onRemoveDiscoveredDevice", jsonObject);
    }

    /**
     * jsonObject must be non-null whenever listeners are registered, because the log call invokes
     * toString on it before any listener runs.
     */
    private void notifyDeviceEvent(final String event, final JSONObject jsonObject) {
        if (listenerMap != null && !listenerMap.isEmpty()) {
            UsdkPluginLog.logger().info("DiscoverManager notifyDeviceEvent event is {}. jsonObject is {}, listener is {} ", event, jsonObject.toString(), listenerMap);
            // ConcurrentHashMap iteration is weakly consistent, so a listener added or removed
            // during this loop may or may not be called.
            for (Map.Entry<String, IDiscoverListener> entry : listenerMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onDiscoveredDeviceChanged(event, jsonObject);
                }
            }
        } else {
            UsdkPluginLog.logger().info("DiscoverManager notifyDeviceEvent listener is null ");
        }
    }

    /**
     * Typed counterpart of the add event; a null device sends nothing, so callers must store the
     * entry first.
     */
    private void onDeviceAdd(BindDiscoverDevice device) {
        if (listenerMap != null && !listenerMap.isEmpty() && device != null) {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd device is {}, listener is {} ", device, listenerMap);
            for (Map.Entry<String, IDiscoverListener> entry : listenerMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onDeviceAdd(device);
                }
            }
        } else {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceAdd listener is null ");
        }
    }

    private void onDeviceUpdate(BindDiscoverDevice device) {
        if (listenerMap != null && !listenerMap.isEmpty() && device != null) {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate device is {}, listener is {} ", device, listenerMap);
            for (Map.Entry<String, IDiscoverListener> entry : listenerMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onDeviceUpdate(device);
                }
            }
        } else {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceUpdate listener is null ");
        }
    }

    /**
     * Called with the entry captured before removal; null means the device was never stored, and
     * then no typed remove event is sent.
     */
    private void onDeviceRemoveNotify(BindDiscoverDevice device) {
        if (listenerMap != null && !listenerMap.isEmpty() && device != null) {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceRemoveNotify deviceID is {}, listener is {} ", device, listenerMap);
            for (Map.Entry<String, IDiscoverListener> entry : listenerMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onDeviceRemove(device);
                }
            }
        } else {
            UsdkPluginLog.logger().info("DiscoverManager onDeviceRemoveNotify listener is null ");
        }
    }

    /**
     * Normalises the id the same way the map keys are built; looking up the raw id directly could
     * miss.
     */
    private boolean isAlreadyNotifyDevice(String deviceId) {
        String id = UsdkPluginUtils.getDiscoveryDeviceId(deviceId);
        return discoverDeviceMap.containsKey(id);
    }

    public void setDiscoverListener(String key, IDiscoverListener listener) {
        UsdkPluginLog.logger().info("DiscoverManager setDiscoverListener listener is {} ", listener);
        listenerMap.put(key, listener);
    }

    public void removeDiscoverListener(String key) {
        UsdkPluginLog.logger().info("DiscoverManager removeDiscoverListener listener is {} ", listenerMap);
        listenerMap.remove(key);
    }

    /**
     * Synchronous pass over the scanner's current list. Cache hits are stored without any
     * notification; misses are collected and handed to getDeviceListAppType, whose lookups later
     * announce each device as an add.
     */
    public void updateDiscoverDevices() {
        UsdkPluginLog.logger().info("DiscoverManager upDateDiscoverDevicesInfos start");
        List<ConfigurableDevice> devList = DeviceScanner.getSingleInstance().getConfigurableDevices();
        if (devList == null || devList.isEmpty()) {
            return;
        }

        List<ConfigurableDevice> list = new ArrayList<>();
        for (ConfigurableDevice dev : devList) {
            if (dev == null || dev.getDevId() == null || dev.getDevId().isEmpty()) {
                continue;
            }

            if (!isReportDevice(dev)) {
                continue;
            }
            UsdkPluginLog.logger().info("DiscoverManager upDateDiscoverDevicesInfos dev is {}", dev);

            String productCode = dev.getProductCode();
            String bigType = UsdkPluginUtils.getBigClassStr(dev.getType().getId());
            String midType = UsdkPluginUtils.getMiddleClassStr(dev.getMiddleType());

            String appName = dev.getAppTypeName();

            String wifiName = UsdkPluginUtils.getDiscoverDeviceWifiName(appName);

            // The last check uses the wifi name derived from the app name, not the raw app name
            // used by the scanner callbacks.
            if ((productCode == null || productCode.isEmpty())) {
                if ((bigType == null || bigType.isEmpty())) {
                    if ((wifiName == null || wifiName.isEmpty())) {
                        UsdkPluginLog.logger().info("DiscoverManager upDateDiscoverDevicesInfos device info empty");

                        continue;
                    }
                }
            }

            // A device with a cache hit replaces its existing entry, and its name is recomputed.
            GetProductionInfoData data = getInfoFromCache(productCode, bigType, midType, wifiName);
            UsdkPluginLog.logger().info("DiscoverManager upDateDiscoverDevicesInfos info is {}", data);
            if (data != null) {
                addDiscoverDeviceToMap(dev, data);
            } else {
                list.add(dev);
            }
        }

        getDeviceListAppType(list);
    }

    /**
     * Domestic snapshot built from discoverDeviceMap. Each stored device is checked again with
     * isReportDevice and the filter, so entries that no longer qualify are left out of the array
     * but stay in the map. Overseas the scanner list is used instead.
     */
    public JSONArray getDiscoverDevicesInfos() {
        boolean isOverSea = UsdkPluginUtils.isOutSeaPlatform();
        if (isOverSea) {
            return getDiscoverDevicesInfosFromUSDK();
        }
        JSONArray jsonArray = new JSONArray();
        UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos discoverDevice size is {}", discoverDeviceMap.size());
        if (discoverDeviceMap.isEmpty()) {
            return jsonArray;
        }

        for (BindDiscoverDevice bindDevice : discoverDeviceMap.values()) {
            if (bindDevice == null) {
                continue;
            }
            ConfigurableDevice device = bindDevice.getDevice();
            GetProductionInfoData data = bindDevice.getInfo();
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos device is {},  appType is {}", device, data);
            if (device == null || device.getDevId() == null || device.getDevId().isEmpty()
                    || !isReportDevice(device) || data == null) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos param error, deviceId is {}", device);

                continue;
            }

            if (!filter.isValid(getBindDevice(device.getDevId()))) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos device  filter error {}", device);
                continue;
            }

            JSONObject jsonObject = DiscoverDataHelper.getDiscoverDeviceInfo(data, device, false);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            } else {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfos getDiscoverJson error");
            }
        }

        return jsonArray;
    }

    /**
     * Builds the list from the scanner's live devices and makes discoverDeviceMap match it.
     * Devices with cached info that pass both checks are returned and stored if new. Stored ones
     * that fail are evicted, and uncached ones are queued for a server lookup.
     */
    public JSONArray getDiscoverDevicesInfosFromUSDK() {
        JSONArray jsonArray = new JSONArray();
        List<ConfigurableDevice> devList = DeviceScanner.getSingleInstance().getConfigurableDevices();
        // An empty scanner list empties the whole map, removes the stored names and returns an
        // empty array.
        if (devList == null || devList.isEmpty()) {
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfosFromUSDK devList is empty");
            Set<Map.Entry<String, BindDiscoverDevice>> entrySet = discoverDeviceMap.entrySet();
            for (Map.Entry<String, BindDiscoverDevice> entry : entrySet) {
                if (entry != null && entry.getValue() != null) {
                    BindDiscoverDevice bindDevice = entry.getValue();
                    if (bindDevice.getDevice() != null) {
                        removeDeviceAndName(bindDevice.getDevice());
                    }
                }
            }
            return jsonArray;
        }

        UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfosFromUSDK devList size is {}", devList.size());

        List<ConfigurableDevice> list = new ArrayList<>();
        Set<String> devIdSet = new HashSet<>();
        for (ConfigurableDevice dev : devList) {
            if (dev == null || TextUtils.isEmpty(dev.getDevId())) {
                continue;
            }

            String id = dev.getDevId();
            // Normalised ids are collected so they can be compared with the map keys in the
            // clean-up loop below.
            devIdSet.add(UsdkPluginUtils.getDiscoveryDeviceId(id));

            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfosFromUSDK configurableDevice is {}", dev);
            GetProductionInfoData data = getProductionInfoData(dev);
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfosFromUSDK device is {},  appType is {}", id, data);
            // Uncached devices are left out of this response; they reach listeners only as add
            // events after their lookup.
            if (data == null) {
                list.add(dev);
                continue;
            }

            if (!isReportDevice(dev)) {
                if (discoverDeviceMap.containsKey(dev.getDevId())) {
                    removeDeviceAndName(dev);
                }
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfosFromUSDK param error, deviceId is {}", id);
                continue;
            }

            if (!filter.isValid(getBindDevice(id))) {
                if (discoverDeviceMap.containsKey(dev.getDevId())) {
                    removeDeviceAndName(dev);
                }
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfosFromUSDK deviceId  filter error {}", id);
                continue;
            }

            JSONObject json = DiscoverDataHelper.getDiscoverDeviceInfo(data, dev, false);
            if (json != null) {
                jsonArray.put(json);
            } else {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDevicesInfosFromUSDK getDiscoverJson error, deviceId is {}", id);
            }

            // An existing entry is kept as it is, together with its stored name; only new devices
            // are added and named.
            if (!isAlreadyNotifyDevice(dev.getDevId())) {
                addDiscoverDeviceToMap(dev, data);
            }
        }

        // A keySet view of a ConcurrentHashMap, so removing entries while iterating it is allowed.
        Set<String> cacheDevIdSet = discoverDeviceMap.keySet();
        for (String deviceId : cacheDevIdSet) {
            if (!devIdSet.contains(deviceId)) {
                UsdkPluginLog.logger().info("DiscoverManager removeDiscoverDevice cacheDeviceId is {}", deviceId);

                //清理缓存
                BindDiscoverDevice cacheDevice = discoverDeviceMap.get(deviceId);
                if (cacheDevice == null || cacheDevice.getDevice() == null) {
                    UsdkPluginLog.logger().info("DiscoverManager removeDiscoverDevice cacheDevice is null {}", deviceId);
                    continue;
                }

                removeDeviceAndName(cacheDevice.getDevice());
            }
        }

        // Started after the array is built, so results from these lookups arrive separately
        // through listener add events.
        getDeviceListAppType(list);

        return jsonArray;
    }

    /**
     * Does nothing when the device is not in discoverDeviceMap; a name is only kept for stored
     * devices.
     */
    public void updateDeviceName(String deviceId, String deviceName) {
        UsdkPluginLog.logger().info("DiscoverManager updateDeviceName deviceId is {},  deviceName {}", deviceId, deviceName);
        String id = UsdkPluginUtils.getDiscoveryDeviceId(deviceId);
        if (discoverDeviceMap.containsKey(id)) {
            BindDiscoverDevice bindDevice = discoverDeviceMap.get(id);
            if (bindDevice != null) {
                bindDevice.setDeviceName(deviceName);
            }
        }

    }

    /**
     * Runs server lookups for devices that missed the cache, one after another on the daemon
     * scheduler. It does nothing while the scheduler is unset or the list is empty.
     */
    private void getDeviceListAppType(List<ConfigurableDevice> deviceList) {
        if (deviceList != null && !deviceList.isEmpty() && scheduler != null) {
            Observable.fromIterable(deviceList)
                    .map(device -> {
                        if (device == null || device.getDevId() == null || device.getDevId().isEmpty()) {
                            return null;
                        }

                        UsdkPluginLog.logger().info("DiscoverManager getDeviceListAppType device is {}", device.getDevId());

                        return device;
                    })
                    .subscribeOn(scheduler.daemon())
                    .subscribe(device -> {
                        if (device != null) {
                            String productCode = device.getProductCode();
                            String bigType = UsdkPluginUtils.getBigClassStr(device.getType().getId());
                            String midType = UsdkPluginUtils.getMiddleClassStr(device.getMiddleType());

                            String appName = device.getAppTypeName();

                            // Same rule as in onDeviceAdd: a device is skipped only when product
                            // code, big class and app name are all empty.
                            if ((productCode == null || productCode.isEmpty())) {
                                if ((bigType == null || bigType.isEmpty())) {
                                    if ((appName == null || appName.isEmpty())) {
                                        UsdkPluginLog.logger().info("DiscoverManager getDeviceListAppType device info empty");
                                        return;
                                    }
                                }
                            }

                            String wifiName = UsdkPluginUtils.getDiscoverDeviceWifiName(appName);

                            // Each call starts its own subscription, so the lookups run
                            // concurrently and their results come back in no fixed order.
                            getAppTypeFromServer(productCode, bigType, midType, wifiName, device);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
        }
    }

    /**
     * Always replaces any existing entry with a new BindDiscoverDevice and then names it. Both
     * data and a non-empty id are required, otherwise nothing is stored.
     */
    private void addDiscoverDeviceToMap(ConfigurableDevice device, GetProductionInfoData data) {
        UsdkPluginLog.logger().info("DiscoverManager addDiscoverDeviceToMap device is {}", device);
        if (device == null) {
            return;
        }

        if (data == null) {
            return;
        }

        String deviceId = device.getDevId();
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }

        String id = UsdkPluginUtils.getDiscoveryDeviceId(deviceId);
        UsdkPluginLog.logger().info("DiscoverManager addDiscoverDeviceToMap id is {}", device);
        discoverDeviceMap.put(id, new BindDiscoverDevice(data, device));

        //保存设备命名后信息
        String deviceName = DiscoverDataHelper.makeDeviceName(device, data);
        // updateDeviceName finds the entry put just above and stores the generated name on it.
        updateDeviceName(deviceId, deviceName);
    }

    /**
     * Removes only the map entry; the stored name is cleared separately by
     * removeDiscoverDeviceName.
     */
    private void removeDiscoverDevice(ConfigurableDevice device) {
        UsdkPluginLog.logger().info("DiscoverManager removeDiscoverDevice device is {}", device);
        if (device == null) {
            return;
        }

        String deviceId = device.getDevId();
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }

        String id = UsdkPluginUtils.getDiscoveryDeviceId(deviceId);

        discoverDeviceMap.remove(id);
    }

    /**
     * Updates the existing object in place, so anyone already holding that BindDiscoverDevice sees
     * the new device and info. Unlike addDiscoverDeviceToMap, it never recomputes the name.
     */
    private void updateDiscoverDeviceToMap(ConfigurableDevice device, GetProductionInfoData data) {
        if (device == null) {
            UsdkPluginLog.logger().info("DiscoverManager updateDiscoverDeviceToMap device is null");
            return;
        }

        String deviceId = device.getDevId();
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }

        BindDiscoverDevice bindDevice = getBindDevice(deviceId);
        if (bindDevice != null) {
            bindDevice.setDevice(device);
            bindDevice.setInfo(data);
        } else {
            String id = UsdkPluginUtils.getDiscoveryDeviceId(deviceId);
            UsdkPluginLog.logger().info("DiscoverManager updateDiscoverDeviceToMap device is {}", id);
            discoverDeviceMap.put(id, new BindDiscoverDevice(data, device));
        }
    }

    private BindDiscoverDevice getBindDevice(String deviceId) {
        String id = UsdkPluginUtils.getDiscoveryDeviceId(deviceId);
        return discoverDeviceMap.get(id);
    }

    /**
     * Finds the product info again through the caches, not through the stored entry. It uses the
     * first app type's name to release the device's naming number. The device must be non-null
     * because it is read without a check.
     */
    private void removeDiscoverDeviceName(ConfigurableDevice device) {
        UsdkPluginLog.logger().info("DiscoverManager removeDiscoverDeviceName device is {}", device);

        String productCode = device.getProductCode();
        String bigType = UsdkPluginUtils.getBigClassStr(device.getType().getId());
        String midType = UsdkPluginUtils.getMiddleClassStr(device.getMiddleType());

        String appName = device.getAppTypeName();
        String wifiName = UsdkPluginUtils.getDiscoverDeviceWifiName(appName);

        if ((productCode == null || productCode.isEmpty())) {
            if ((bigType == null || bigType.isEmpty())) {
                if ((wifiName == null || wifiName.isEmpty())) {
                    UsdkPluginLog.logger().info("DiscoverManager removeDiscoverDeviceName device info empty");
                    return;
                }
            }
        }

        GetProductionInfoData data = getInfoFromCache(productCode, bigType, midType, wifiName);

        if (data != null) {
            if (data.getApptypeList() != null && !data.getApptypeList().isEmpty()) {
                // Only the first entry of the app type list is used; the list is cast to
                // ProductAppType.
                ProductAppType appType = (ProductAppType) data.getApptypeList().get(0);
                if (appType != null && appType.getApptypeName() != null) {
                    updateDeviceName(device.getDevId(), "");
                    //删除设备命名信息
                    DiscoverNameCreator.removeDeviceNumber(device.getDevId(), appType.getApptypeName());
                }
            }
        }
    }

    /**
     * Static scan controls; the callback only logs the result, so errors are not passed to the
     * caller.
     */
    public static void startScanConfigurableDevice() {
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(uSDKErrorConst -> {
            UsdkPluginLog.logger().info("DiscoverManager startScanConfigurableDevice uSDKErrorConst:{}", uSDKErrorConst);
        });
    }

    public static void stopScanConfigurableDevice() {
        DeviceScanner.getSingleInstance().stopScanConfigurableDevice(uSDKErrorConst -> {
            UsdkPluginLog.logger().info("DiscoverManager stopScanConfigurableDevice uSDKErrorConst:{}", uSDKErrorConst);
        });
    }

    /**
     * Searches the scanner's live list, not discoverDeviceMap, matching the raw id
     * case-insensitively; returns null when the device is absent.
     */
    public ConfigurableDevice getConfigurableDevice(String deviceId) {
        UsdkPluginLog.logger().info("DiscoverManager getConfigurableDevice deviceId {}", deviceId);
        List<ConfigurableDevice> devList = DeviceScanner.getSingleInstance().getConfigurableDevices();
        if (devList != null && !devList.isEmpty()) {
            for (ConfigurableDevice device : devList) {
                if (device == null || device.getDevId() == null) {
                    continue;
                }

                if (device.getDevId().equalsIgnoreCase(deviceId)) {
                    return device;
                }
            }
        }

        UsdkPluginLog.logger().info("DiscoverManager getConfigurableDevice not found device {}", deviceId);
        return null;
    }

    /**
     * Returns the stored BindDiscoverDevice objects that still pass isReportDevice and the filter.
     * Failing entries are skipped but not removed.
     */
    public List<BindDiscoverDevice> getDiscoverDeviceList() {
        UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceList start");

        List<BindDiscoverDevice> list = new ArrayList<>();
        for (BindDiscoverDevice bindDevice : discoverDeviceMap.values()) {
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceList device is {}", bindDevice);
            if (bindDevice == null) {
                continue;
            }
            ConfigurableDevice device = bindDevice.getDevice();
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceList configurableDevice is {}", bindDevice);

            if (device == null || device.getDevId() == null || device.getDevId().isEmpty()
                    || !isReportDevice(device)) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceList param error, deviceId is {}", bindDevice);

                continue;
            }

            if (!filter.isValid(bindDevice)) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceList device filter error {}", bindDevice);

                continue;
            }

            list.add(bindDevice);
        }

        return list;
    }

    /**
     * True only for SOFT_AP or BLE devices outside CONTROLLABLE, NEAR_CONTROLLABLE and
     * CONTROLLABLE_AND_AUTHORIZED. For example, BLE in CONTROLLABLE gives false, so only the
     * product number is sent in the request.
     */
    private boolean isNeedAllParam(ConfigurableDevice device) {
        DeviceControlState controlState = device.getControlState();
        final int configType = device.getConfigType();
        return (configType == ConfigType.SOFT_AP || configType == ConfigType.BLE) &&
                (controlState != DeviceControlState.CONTROLLABLE
                        && controlState != DeviceControlState.NEAR_CONTROLLABLE
                        && controlState != DeviceControlState.CONTROLLABLE_AND_AUTHORIZED);
    }

    /**
     * Listens on the storage key H5_BIND_SUCCESS. When a device id arrives, its entry and name are
     * removed from discovery, and no remove event is sent to listeners.
     */
    private void initListener() {
        UpStorage upStorage = UsdkPluginUtils.getUpStorage();
        upStorage.registerDataChangeListener(H5_BIND_SUCCESS, new OnDataChangeListener() {
            @Override
            public void onDataChanged(UpStorage upStorage, String action, String value) {
                UsdkPluginLog.logger().info("DiscoverManager onDataChanged action is {},  deviceId is {}", action, value);
                // The action is matched case-insensitively against the key that was registered.
                if (H5_BIND_SUCCESS.equalsIgnoreCase(action)) {
                    //H5绑定成功后需要将设备移除搜索
                    if (!value.isEmpty()) {
                        BindDiscoverDevice bindDevice = getBindDevice(value);
                        if (bindDevice == null || bindDevice.getDevice() == null) {
                            UsdkPluginLog.logger().info("DiscoverManager onDataChanged device is null");
                            return;
                        }

                        ConfigurableDevice removeDevice = bindDevice.getDevice();
                        removeDeviceAndName(removeDevice);
                    }
                }
            }
        });
    }

    /**
     * Deletes the map entry first and then releases the name derived from the cached product info.
     */
    private void removeDeviceAndName(ConfigurableDevice device) {
        //移除缓存的数据
        removeDiscoverDevice(device);

        //移除命名信息
        removeDiscoverDeviceName(device);
    }

    /**
     * True only for config type NEW_DIRECT_LINK with WITHOUT_VERIFICATION.
     */
    private boolean isNotVerificationDirectBind(ConfigurableDevice device) {
        UsdkPluginLog.logger().info("DiscoverManager isDirectNotVer device is {}", device);
        if (device == null) {
            return false;
        }

        boolean ret = false;
        int configType = device.getConfigType();
        NewDirectLinkVerificationMethod method = device.getVerificationMethod();
        UsdkPluginLog.logger().info("DiscoverManager isDirectNotVer configType is {},  method is {}", configType, method);
        switch (configType) {
            case ConfigType.NEW_DIRECT_LINK:
                if (method == NewDirectLinkVerificationMethod.WITHOUT_VERIFICATION) {
                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * True when either the app server device list or DeviceManager reports the id as not bound.
     */
    private boolean isDeviceNotBind(String deviceId) {
        return AppServerDeviceListManager.isDeviceNotBind(deviceId) || DeviceManager.getInstance().isDeviceNotBind(deviceId);
    }

    /**
     * The same cache lookup the scanner callbacks do inline, but without the check that rejects
     * devices whose identifiers are all empty.
     */
    private GetProductionInfoData getProductionInfoData(ConfigurableDevice dev) {
        if (dev == null) {
            return null;
        }

        String productCode = dev.getProductCode();
        String bigType = UsdkPluginUtils.getBigClassStr(dev.getType().getId());
        String midType = UsdkPluginUtils.getMiddleClassStr(dev.getMiddleType());
        String wifiName = UsdkPluginUtils.getDiscoverDeviceWifiName(dev.getAppTypeName());

        return getInfoFromCache(productCode, bigType, midType, wifiName);
    }
}
