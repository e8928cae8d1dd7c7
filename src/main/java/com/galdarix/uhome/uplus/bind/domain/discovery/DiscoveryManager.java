/*
 * Keeps an in-memory list of devices found by BLE and soft-AP scanning, decides which ones are
 * shown, and offers lookups over that list for binding. The singleton registers itself with the
 * discovery library's DiscoverManager in startScan. Each add or update callback goes through
 * parseDevice, which filters with isShowDevice, then updates the matching entry or appends a new
 * one, attaching the scanner's ConfigurableDevice with the same id. Every add, update or removal
 * is pushed to the statically registered OnDiscoverListener callbacks, and adds and removals are
 * also mirrored into DiscoveryReminder.
 */
package com.galdarix.uhome.uplus.bind.domain.discovery;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo;
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean;
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper;
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo;
import com.galdarix.uhome.uplus.updiscoverdevice.AppClient;
import com.galdarix.uhome.uplus.updiscoverdevice.DeviceSearchListener;
import com.galdarix.uhome.uplus.updiscoverdevice.DiscoverManager;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import static com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt.getLoggerClient;

public class DiscoveryManager implements DeviceSearchListener {

    /**
     * Lazily created singleton, set by init and getInstance; the constructor is private, so no
     * other instance can be made.
     */
    private static DiscoveryManager instance;

    /**
     * Static, so listeners can register before the singleton exists; addOnDiscoverListener keeps
     * it free of duplicates as compared with equals.
     */
    private final static List<OnDiscoverListener> onDiscoverListenerList = new ArrayList<>();

    /**
     * parseDevice updates an existing entry with the same device id instead of appending, so
     * through that path each id appears at most once.
     */
    private final List<DiscoveryInfo> discoveryInfoList = new ArrayList<>();

    private DiscoveryManager() {

    }

    /**
     * Creates the singleton only once, but initializes the discovery library with AppClient.SEASIA
     * again on every call.
     */
    public static void init() {
        if (null == DiscoveryManager.instance) {
            DiscoveryManager.instance = new DiscoveryManager();
        }
        DiscoverManager.getInstance().initialize(AppClient.SEASIA);
    }

    /**
     * Calls init on first access, so the discovery library is initialized before the first
     * instance is handed out.
     */
    public static DiscoveryManager getInstance() {
        if (DiscoveryManager.instance == null) {
            DiscoveryManager.init();
        }
        return instance;
    }

    /**
     * Registers this object as the search listener before starting, so scan results arrive in
     * onDeviceAdd, onDeviceUpdate and onDeviceRemove; only the BLE and soft-AP config types are
     * requested.
     */
    public void startScan(Context context) {
        DiscoverManager.getInstance().addDeviceSearchListener(this);
        List<DiscoverDeviceConfigType> configTypeList = new ArrayList<>();
        configTypeList.add(DiscoverDeviceConfigType.BLE);
        configTypeList.add(DiscoverDeviceConfigType.SOFT_AP);
        DiscoverManager.getInstance().startScan(context, configTypeList);
    }

    /**
     * Empties the reminder store and the discovery list without calling onDiscoverChanged, so
     * listeners that mirror the list must refresh on their own.
     */
    public void clearScanData() {
        clearRemindData();
        clearDiscoverData();
    }

    private void clearRemindData() {
        DiscoveryReminder.INSTANCE.clearDiscovery();
    }

    private void clearDiscoverData() {
        discoveryInfoList.clear();
    }

    public static void addOnDiscoverListener(OnDiscoverListener listener) {
        if (!onDiscoverListenerList.contains(listener)) {
            onDiscoverListenerList.add(listener);
        }
    }

    public static void removeOnDiscoverListener(OnDiscoverListener listener) {
        onDiscoverListenerList.remove(listener);
    }

    /**
     * get Discovery Device List
     */
    public List<DiscoveryInfo> getDiscoveryDeviceList() {
        // Returns the internal list itself, not a copy, so changes made by a caller alter the
        // manager's state and are not announced to listeners.
        return discoveryInfoList;
    }


    public int getDeviceListSize() {
        return discoveryInfoList.size();
    }

    public boolean isDeviceListEmpty() {
        return discoveryInfoList.isEmpty();
    }


    /**
     * query device from cache
     */
    public DiscoveryInfo getDiscoveryByDeviceId(String deviceId) {
        getLoggerClient().debug("BindingDevice DiscoveryManager getDiscoveryByDeviceId: " + deviceId);
        DiscoveryInfo info = null;
        // Linear scan that returns the first entry with a matching id, or null; TextUtils.equals
        // treats two nulls as equal, so a null id matches an entry that has no id.
        for (DiscoveryInfo items : discoveryInfoList) {
            if (TextUtils.equals(items.getDeviceId(), deviceId)) {
                info = items;
                break;
            }
        }
        getLoggerClient().debug("BindingDevice DiscoveryManager getDiscoveryByDeviceId return " + info);
        return info;
    }


    /**
     * remove device
     */
    public void removeDiscoveryByDeviceId(String deviceId) {
        getLoggerClient().debug("BindingDevice DiscoveryManager removeDiscoveryByDeviceId: " + deviceId);
        // The iterator's remove lets entries be dropped mid-loop; every matching entry is removed,
        // and each removal sends a type 2 notice to listeners and to the reminder.
        Iterator<DiscoveryInfo> iterator = discoveryInfoList.iterator();
        while (iterator.hasNext()) {
            DiscoveryInfo discoveryInfo = iterator.next();
            if (TextUtils.equals(discoveryInfo.getDeviceId(), deviceId)) {
                getLoggerClient().debug("BindingDevice DiscoveryManager removeDiscoveryByDeviceId remove " + discoveryInfo);
                iterator.remove();
                notifyDataChanged(2, deviceId);
                remindDataChanged(2, deviceId);
            }
        }
    }

    /**
     * notify discovery change to listeners
     * (updateType: 0 add, 1 update, 2 remove)
     */
    private void notifyDataChanged(int updateType, String deviceId) {
        // Listeners are called in registration order, on the thread that delivered the scan event.
        for (OnDiscoverListener listener : onDiscoverListenerList) {
            listener.onDiscoverChanged(updateType, deviceId);
        }
    }

    /**
     * notify remind list change
     */
    private void remindDataChanged(int updateType, String deviceId) {
        // Only adds and removals reach the reminder; type 1 updates are ignored here. For an add,
        // the entry is looked up again by id, so it must already be in discoveryInfoList or the
        // reminder is skipped.
        if (updateType == 0) {
            DiscoveryInfo discoveryInfo = getDiscoveryByDeviceId(deviceId);
            if (discoveryInfo != null) {
                DiscoveryReminder.INSTANCE.addDiscovery(discoveryInfo);
            }
        } else if (updateType == 2) {
            DiscoveryReminder.INSTANCE.removeDiscovery(deviceId);
        }
    }

    private void parseDevice(DiscoverDevInfo discoverDevInfo) {
        // A filtered device is dropped silently and nothing is removed, so an entry already in the
        // list stays when a later update fails the filter.
        if (!isShowDevice(discoverDevInfo)) {
            return;
        }
        DiscoveryInfo info = getDiscoveryByDeviceId(discoverDevInfo.getDeviceId());
        // An existing entry is updated in place and re-linked to the scanner's current
        // ConfigurableDevice, which may be null; listeners then get type 1.
        if (info != null) {
            info.update(discoverDevInfo);
            info.setDevice(getDeviceById(discoverDevInfo.getDeviceId()));
            getLoggerClient().debug("BindingDevice DiscoveryManager parseDevice UPDATE: " + info);
            notifyDataChanged(1, info.getDeviceId());
            remindDataChanged(1, info.getDeviceId());
        } else {
            DiscoveryInfo discoveryInfo = new DiscoveryInfo(discoverDevInfo);
            discoveryInfo.setDevice(getDeviceById(discoverDevInfo.getDeviceId()));
            // Appended before notifying, because remindDataChanged with type 0 finds the entry
            // again through getDiscoveryByDeviceId.
            discoveryInfoList.add(discoveryInfo);
            getLoggerClient().debug("BindingDevice DiscoveryManager parseDevice ADD: " + discoverDevInfo);
            notifyDataChanged(0, discoverDevInfo.getDeviceId());
            remindDataChanged(0, discoverDevInfo.getDeviceId());
        }
    }

    /**
     * Example: a BLE device with no product number passes the first checks only if its control
     * state is NONE and its config status is not TRIGGER_CONFIG_ABLE. Any BLE device with
     * TRIGGER_CONFIG_ABLE is rejected. A soft-AP device with a product number, an empty image URL
     * and a non-empty appTypeNameFl is accepted. Every device that gets this far still needs a
     * non-empty image URL or appTypeNameFl.
     */
    boolean isShowDevice(DiscoverDevInfo discoverDevInfo) {
        // The empty branch means a non-empty product number skips the extra BLE checks on control
        // state.
        if (discoverDevInfo.getProdNo() != null && !discoverDevInfo.getProdNo().isEmpty()) {
        } else {
            getLoggerClient().debug("BindingDevice DiscoveryManager isShowDevice step 01");
            if (discoverDevInfo.getConfigType() == DiscoverDeviceConfigType.BLE) {
                getLoggerClient().debug("BindingDevice DiscoveryManager isShowDevice step 02");
                if (discoverDevInfo.getControlStatus() != DeviceControlState.NONE) {
                    getLoggerClient().debug("BindingDevice DiscoveryManager isShowDevice step 03");
                    return false;
                }
                if (discoverDevInfo.getConfigStatus() == ConfigStatus.TRIGGER_CONFIG_ABLE) {
                    getLoggerClient().debug("BindingDevice DiscoveryManager isShowDevice step 04");
                    return false;
                }
            }
        }
        if (discoverDevInfo.getConfigType() == DiscoverDeviceConfigType.BLE) {
            if (discoverDevInfo.getConfigStatus() == ConfigStatus.TRIGGER_CONFIG_ABLE) {
                getLoggerClient().debug("BindingDevice DiscoveryManager isShowDevice step 05");
                return false;
            }
        }
        // Each text is null-checked before isEmpty, so a missing value counts as unusable instead
        // of throwing.
        boolean imageUrlCanUse = discoverDevInfo.getImageUrl() != null && !discoverDevInfo.getImageUrl().isEmpty();
        boolean appTypeNameFlCanUse = discoverDevInfo.getAppTypeNameFl() != null && !discoverDevInfo.getAppTypeNameFl().isEmpty();
        getLoggerClient().debug("BindingDevice DiscoveryManager isShowDevice: " + "imageUrlCanUse" + imageUrlCanUse + " appTypeNameFlCanUse" + appTypeNameFlCanUse);
        return imageUrlCanUse || appTypeNameFlCanUse;
    }

    /**
     * scan device
     */
    @Override
    public void onDeviceAdd(DiscoverDevInfo discoverDevInfo) {
        getLoggerClient().debug("BindingDevice DiscoveryManager onDeviceAdd: " + discoverDevInfo);
        // Adds and updates share parseDevice, which picks append or update by id, so an add for an
        // id already listed acts as an update.
        parseDevice(discoverDevInfo);
    }

    @Override
    public void onDeviceUpdate(DiscoverDevInfo discoverDevInfo) {
        getLoggerClient().debug("BindingDevice DiscoveryManager onDeviceUpdate: " + discoverDevInfo);
        parseDevice(discoverDevInfo);
    }

    @Override
    public void onDeviceRemove(DiscoverDevInfo discoverDevInfo) {
        getLoggerClient().debug("BindingDevice DiscoveryManager onDeviceRemove: " + discoverDevInfo);
        // Removal does not apply the display filter: any entry with this id is dropped and
        // announced.
        removeDiscoveryByDeviceId(discoverDevInfo.getDeviceId());
    }

    /**
     * Returns the first BLE entry whose product code equals prodNo exactly; soft-AP entries are
     * skipped.
     */
    public DiscoveryInfo getBLEDiscoveryInfoByProdNo(String prodNo) {
        getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoveryInfoByProdNo: " + prodNo);
        for (DiscoveryInfo discoveryInfo : discoveryInfoList) {
            if (discoveryInfo.getConfigType() == DiscoverDeviceConfigType.BLE) {
                if (TextUtils.equals(discoveryInfo.getProductCode(), prodNo)) {
                    getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoveryInfoByProdNo return " + discoveryInfo);
                    return discoveryInfo;
                }
            }
        }
        getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoveryInfoByProdNo return null");
        return null;
    }

    public DiscoveryInfo getBLEDiscoverInfoByHotName(String productCode) {
        getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoverInfoByHotName: " + productCode);
        for (DiscoveryInfo discoveryInfo : discoveryInfoList) {
            if (discoveryInfo.getConfigType() == DiscoverDeviceConfigType.BLE) {
                if (discoveryInfo.getHotSpotName() == null) continue;
                // Prefix match: with productCode ABC, the name ABC-123 gives index 0 and matches,
                // while X-ABC gives 2 and does not.
                if (discoveryInfo.getHotSpotName().indexOf(productCode) == 0) {
                    getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoverInfoByHotName return " + discoveryInfo);
                    return discoveryInfo;
                }
            }
        }
        getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoverInfoByHotName return null");
        return null;
    }

    /**
     * Same exact product-code match as the BLE variant, but over every config type, returning the
     * first hit in list order.
     */
    public DiscoveryInfo getDiscoveryInfoByProdNo(String prodNo) {
        getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoveryInfoByProdNo: " + prodNo);
        for (DiscoveryInfo discoveryInfo : discoveryInfoList) {
            if (TextUtils.equals(discoveryInfo.getProductCode(), prodNo)) {
                getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoveryInfoByProdNo return " + discoveryInfo);
                return discoveryInfo;
            }
        }
        getLoggerClient().debug("BindingDevice DiscoveryManager getBLEDiscoveryInfoByProdNo return null");
        return null;
    }

    public DiscoveryInfo getDiscoverInfoByHotName(String productCode) {
        getLoggerClient().debug("BindingDevice DiscoveryManager getDiscoverInfoByHotName: " + productCode);
        for (DiscoveryInfo discoveryInfo : discoveryInfoList) {
            // A null productCode never matches, so the method returns null for it; the hot-spot
            // test is a prefix match here too, across all config types.
            if (productCode != null && discoveryInfo.getHotSpotName() != null && discoveryInfo.getHotSpotName().indexOf(productCode) == 0) {
                return discoveryInfo;
            }
        }
        getLoggerClient().debug("BindingDevice DiscoveryManager getDiscoverInfoByHotName return null");
        return null;
    }

    public FreBssidBean getAPDiscoveryByName(String productCode) {
        getLoggerClient().debug("BindingDevice DiscoveryManager getAPDiscoveryByName: " + productCode);
        if (productCode == null) {
            return null;
        }
        for (DiscoveryInfo discoveryInfo : discoveryInfoList) {
            // Uses contains rather than a prefix test, so the code may appear anywhere in the
            // hot-spot name. The first such entry becomes a FreBssidBean whose BSSID comes from
            // WifiHelper.get24GBssid for that SSID.
            if (discoveryInfo.getHotSpotName() != null && discoveryInfo.getHotSpotName().contains(productCode)) {
                FreBssidBean freBssidBean = new FreBssidBean();
                freBssidBean.setSsid(discoveryInfo.getHotSpotName());
                freBssidBean.setBssid(WifiHelper.get24GBssid(AppContext.getContext(), discoveryInfo.getHotSpotName()));
                return freBssidBean;
            }
        }
        return null;
    }

    private ConfigurableDevice getDeviceById(String deviceId) {
        // Searches the scanner's configurable devices at call time, so the result is null when the
        // scanner does not hold that id.
        for (ConfigurableDevice device : DeviceScanner.getSingleInstance().getConfigurableDevices()) {
            if (TextUtils.equals(device.getDevId(), deviceId)) {
                return device;
            }
        }
        return null;
    }

    public DiscoveryInfo getDiscoverInfoByDevId(String productId) {
        // Unlike getDiscoveryByDeviceId, a null id returns null at once instead of matching
        // entries that have no id.
        if (productId == null) {
            return null;
        }
        DiscoveryInfo discoveryInfo = null;
        for (DiscoveryInfo discoveryInfoItem : discoveryInfoList) {
            if (discoveryInfoItem.getDeviceId().equals(productId)) {
                discoveryInfo = discoveryInfoItem;
                break;
            }
        }
        return discoveryInfo;
    }

    public List<DiscoveryInfo> getDisInfoListByPro(DiscoverDeviceConfigType type, ProductInfo productInfo) {
        List<DiscoveryInfo> disList = new ArrayList<>();
        for (DiscoveryInfo disItem : discoveryInfoList) {
            // Both the config type and the product number must match exactly; an empty list, not
            // null, means nothing matched.
            if (disItem.getConfigType() == type && Objects.equals(disItem.getProductCode(), productInfo.getProductNo())) {
                disList.add(disItem);
            }
        }
        return disList;
    }

    public List<DiscoveryInfo> getBleOrSoftApDisInfoList(ProductInfo productInfo) {
        getLoggerClient().debug("BindingDevice DiscoveryManager getBleOrSoftApDisInfoList: " + productInfo);
        List<DiscoveryInfo> list = new ArrayList<>();
        for (DiscoveryInfo disItem : discoveryInfoList) {
            if ((disItem.getConfigType() == DiscoverDeviceConfigType.BLE || disItem.getConfigType() == DiscoverDeviceConfigType.SOFT_AP)
                    && Objects.equals(disItem.getProductCode(), productInfo.getProductNo())) {
                list.add(disItem);
            }
        }
        // Fallback when no product number matched: the product's Wi-Fi name is prefix-matched
        // against hot-spot names. For example, Wi-Fi name AB with entries named AB12 and XAB
        // yields only AB12. A null or empty Wi-Fi name ends the search with null.
        if (list.size() == 0) {
            String productCode = productInfo.getWifiName();
            if (productCode == null || productCode.isEmpty()) return null;
            for (DiscoveryInfo discoveryInfo : discoveryInfoList) {
                if ((discoveryInfo.getConfigType() == DiscoverDeviceConfigType.BLE || discoveryInfo.getConfigType() == DiscoverDeviceConfigType.SOFT_AP) && discoveryInfo.getHotSpotName() != null && discoveryInfo.getHotSpotName().indexOf(productCode) == 0) {
                    list.add(discoveryInfo);
                }
            }
        }
        getLoggerClient().debug("BindingDevice DiscoveryManager getBleOrSoftApDisInfoList result" + list.size());
        // Returns null rather than an empty list, so callers must check for null.
        return list.size() <= 0 ? null : list;
    }


    /**
     * True only when the control state is NONE and the fault information carries state code 1004;
     * a null device, a null control state or missing fault information gives false.
     */
    public boolean isQCBindWithoutWifiState(uSDKDevice sDKDevice) {
        if (sDKDevice == null) {
            getLoggerClient().debug("BindingDevice DiscoveryManager isQCBindWithoutWifiState sDKDevice == null");
            return false;
        }
        DeviceControlState controlState = sDKDevice.getDeviceControlState();
        if (controlState == null) {
            getLoggerClient().debug("BindingDevice DiscoveryManager isQCBindWithoutWifiState controlState == null");
            return false;
        }
        String errorCode = "";
        if (sDKDevice.getSDKFaultInformation() != null) {
            // The state code is compared as text, so it is converted with String.valueOf before
            // the check.
            errorCode = String.valueOf(sDKDevice.getSDKFaultInformation().getStateCode());
        }
        getLoggerClient().debug("BindingDevice DiscoveryManager isQCBindWithoutWifiState controlState$={},stateCode={}", controlState, errorCode);
        return controlState == DeviceControlState.NONE && errorCode.equals("1004");
    }
}
