/*
 * Gives one entry point over four discovery back ends: network search, smart-link ACK receiving,
 * BLE scanning and BLE mesh proxy search. The private constructor fetches each back end as its own
 * singleton. Most methods forward straight to one back end. Listener registration fans out to both
 * the network and BLE searchers, and removal mirrors it. Mesh proxy search wraps the caller's
 * callback in a time filter that drops early reports, and stopping that search clears the filter
 * listener.
 */
package com.galdarix.uhome.search.api;

import app.device.session.DeviceChangeListener;
import app.device.session.DeviceDelProxy;
import app.device.session.DeviceIdSource;
import app.device.session.DeviceStatusNotifier;
import app.discovery.BleSearcher;
import app.discovery.DeviceUpdateCache;
import app.discovery.MeshSearchService;
import app.discovery.NetworkSearchService;
import app.discovery.SmartLinkManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.ITimeout;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import device.ProxyInfo;

import java.util.ArrayList;

public class SearchManager {

    /**
     * The four fields are set once in the constructor and never reassigned, so every call reaches
     * the instances that were current at construction.
     */
    private final NetworkSearchService networkSearchService;
    private final SmartLinkManager smartConfigACKSearchService;
    private final BleSearcher bleSearchService;
    private final MeshSearchService meshSearchService;

    /**
     * 获取{@link SearchManager } 单例。
     *
     * @return 返回{@link SearchManager } 单例。
     */
    public static SearchManager getInstance() {
        // Holder idiom: the instance is built when SearchManagerHolder is first initialized, and
        // JVM class initialization runs that construction once.
        return SearchManagerHolder.getInstance();
    }

    /**
     * @param searchListener .
     * @see app.discovery.NetworkSearchService#addSearchListener(ISearchListener)
     * @see app.discovery.BleSearcher#addSearchListener(ISearchListener)
     */
    public void addSearchListener(ISearchListener searchListener) {
        // The same listener goes to both searchers, so it gets callbacks from each path. Use
        // removeSearchListener to detach it from both.
        networkSearchService.addSearchListener(searchListener);
        bleSearchService.addSearchListener(searchListener);
    }

    /**
     * @param id 要查询的设备ID
     * @return id 所对应的设备
     * @see BleSearcher#findDeviceById(String)
     */
    public UHomeDeviceInfo getBleDevice(String id) {
        return bleSearchService.findDeviceById(id);
    }

    /**
     * @return 搜索到的所有BLE设备
     * @see BleSearcher#getDevicesByType(ArrayList)
     */
    public ArrayList<UHomeDeviceInfo> getBleDeviceList() { // 获得所有设备
        // A one-element list holding ALL_TYPE stands for every device type, so its capacity is 1.
        ArrayList<DeviceType> deviceTypeArrayList = new ArrayList<>(1);
        deviceTypeArrayList.add(DeviceType.ALL_TYPE);
        return getBleDeviceList(deviceTypeArrayList);
    }

    /**
     * @param deviceTypes 返回的设备类型
     * @return 搜索到的指定类型的BLE设备
     * @see BleSearcher#getDevicesByType(ArrayList)
     */
    public ArrayList<UHomeDeviceInfo> getBleDeviceList(ArrayList<DeviceType> deviceTypes) {
        return bleSearchService.getDevicesByType(deviceTypes);
    }

    /**
     * @param tmpId 要查询的设备ID
     * @return tmpId 所对应的设备
     * @see BleSearcher#findDeviceByTmpId(String)
     */
    public UHomeDeviceInfo getConfigurableDevice(String tmpId) {
        return bleSearchService.findDeviceByTmpId(tmpId);
    }

    /**
     * 获取当前搜到的所有mesh代理设备
     *
     * @return ArrayList<ProxyInfo>
     */
    public ArrayList<ProxyInfo> getMeshProxyList() {
        return meshSearchService.getProxyDevices();
    }
    
    /**
     * @param devId 设备ID
     * @return 从已搜索的设备列表中获得指定的设备
     * @see NetworkSearchService#getDeviceInfoById(String)
     */
    public UHomeDeviceInfo getNetWorkDevice(String devId) {
        return networkSearchService.getDeviceInfoById(devId);
    }

    /**
     * @return 从已搜索的设备列表中获得所有设备
     * @see NetworkSearchService#getDeviceInfos(ArrayList)
     */
    public ArrayList<UHomeDeviceInfo> getNetWorkDeviceList() {
        ArrayList<DeviceType> deviceTypeArrayList = new ArrayList<>(1);
        deviceTypeArrayList.add(DeviceType.ALL_TYPE);
        // Same ALL_TYPE filter as the BLE list, applied to the network searcher's cache.
        return getNetWorkDeviceList(deviceTypeArrayList);
    }

    /**
     * @param deviceTypeArrayList 返回的设备类型
     * @return 从已搜索的设备列表中获得指定类型的设备
     * @see NetworkSearchService#getDeviceInfos(ArrayList)
     */
    public ArrayList<UHomeDeviceInfo> getNetWorkDeviceList(ArrayList<DeviceType> deviceTypeArrayList) {
        return networkSearchService.getDeviceInfos(deviceTypeArrayList);
    }

    /**
     * 查询当前是否在搜控制
     * @return 如是则返回true
     * 否则返回false
     */
    public boolean isControlSearchEnable() {
        return bleSearchService.isControlScanning();
    }

    /**
     * @see DeviceUpdateCache#dispatchBoundDevices()
     */
    public void refreshBACDevices() {
        DeviceUpdateCache.getInstance().dispatchBoundDevices();
    }

    /**
     * @see SmartLinkManager#openSmartLink(ITimeout, DeviceStatusNotifier, SimpleCallback)
     */
    public void registerACKReceiver(ITimeout iTimeout, DeviceStatusNotifier deviceStatusNotifier, SimpleCallback callback) {
        smartConfigACKSearchService.openSmartLink(iTimeout, deviceStatusNotifier, callback);
    }

    /**
     * Stores the id source in the shared DeviceUpdateCache, the same cache that refreshBACDevices
     * dispatches from.
     */
    public void registerDeviceListHook(DeviceIdSource deviceIdSource) {
        DeviceUpdateCache.getInstance().setDeviceListHook(deviceIdSource);
    }

    /**
     * @see NetworkSearchService#removeSearchListener(ISearchListener)
     * @see BleSearcher#removeSearchListener(ISearchListener)
     */
    public void removeSearchListener(ISearchListener searchListener) {
        networkSearchService.removeSearchListener(searchListener);

        bleSearchService.removeSearchListener(searchListener);
    }

    /**
     * @see BleSearcher#startControlScan(ICallback)
     */
    public void startBleControlSearch(ICallback<Void> callback) {
        bleSearchService.startControlScan(callback);
    }

    /**
     * 开始mesh代理个更新的搜索。
     *
     * @param deviceDelProxy 回调
     */
    public void startBleMeshProxySearch(DeviceDelProxy deviceDelProxy) {
        // Uses a 1-second window, so proxy reports that arrive less than 1000 ms after the start
        // are dropped.
        startBleMeshProxySearch(1, deviceDelProxy);
    }

    /**
     * 开始mesh代理个更新的搜索。
     *
     * @param timeValidForS  开始搜索后，此时间（秒为单位）内的上报被丢弃
     * @param deviceDelProxy 回调
     */
    public void startBleMeshProxySearch(int timeValidForS, DeviceDelProxy deviceDelProxy) {
        // Taken once per start. Every report this listener gets is measured against this moment.
        long start = System.currentTimeMillis();
        meshSearchService.setProxyListener(new DeviceChangeListener() {
            @Override
            public void onDeviceAdd(ProxyInfo proxyInfo) {
                // Example: with timeValidForS = 3, a report 2500 ms after the start is logged and
                // dropped, and one at 3000 ms or later is forwarded. The 1000L makes the product a
                // long, so large second counts do not overflow int. Zero or a negative value
                // forwards every report.
                if(System.currentTimeMillis() - start >= timeValidForS * 1000L) {
                    deviceDelProxy.onDeviceAdd(proxyInfo);
                } else {
                    uSDKLogger.d("proxy search report abort!");
                }
            }

            // Proxy removals reach this override and go no further, so deviceDelProxy hears only
            // additions through this listener.
            @Override
            public void onDeviceDel(ProxyInfo proxyInfo) {

            }
        });
        // The filtered listener is set before the search starts, so early reports already pass
        // through the time check. deviceDelProxy is also given to the search call itself.
        meshSearchService.startControlSearch(deviceDelProxy);
    }

    /**
     * @param iCallback 回调
     * @see NetworkSearchService#startService(ICallback)
     */
    public void startNetWorkSearch(ICallback<Void> iCallback) {
        networkSearchService.startService(iCallback);
    }

    /**
     * @see BleSearcher#stopControlScan(ICallback)
     */
    public void stopBleControlSearch(ICallback<Void> callback) {
        bleSearchService.stopControlScan(callback);
    }

    /**
     * 停止mesh代理设备搜索。
     */
    public void stopBleMeshProxySearch(ICallback<Void> callback) {
        meshSearchService.stopControlSearch(callback);
        // Clearing the listener after stopping drops this search's filter, so the next start
        // installs a fresh one with a new start time. The cast fixes the null argument's static
        // type as DeviceChangeListener.
        meshSearchService.setProxyListener((DeviceChangeListener) null);
    }

    /**
     * @param callback 回调
     * @see NetworkSearchService#stopService(ICallback)
     */
    public void stopNetWorkSearch(ICallback<Void> callback) {
        networkSearchService.stopService(callback);
    }

    /**
     * Unlike registerACKReceiver, this takes no callback and returns the close result directly as
     * a uSDKError.
     */
    public uSDKError unregisterACKReceiver() {
        return smartConfigACKSearchService.closeSmartLink();
    }

    /**
     * Private, so instances come only from SearchManagerHolder.
     */
    private SearchManager() {
        networkSearchService = NetworkSearchService.getInstance();
        smartConfigACKSearchService = SmartLinkManager.getInstance();
        bleSearchService = BleSearcher.getInstance();
        meshSearchService = MeshSearchService.getInstance();
    }

    /**
     * Public, and the static final field is built on the holder's first use, whether that comes
     * through getInstance here or through SearchManager.getInstance.
     */
    public static class SearchManagerHolder {
        public static final SearchManager instance = new SearchManager();

        public static SearchManager getInstance() {
            return instance;
        }
    }
}
