/*
 * Wraps the SDK's single device manager as a singleton that looks up devices, keeps one listener
 * per device id, and records which ids the SDK last reported as unbound. init registers a manager
 * listener whose bind and unbind callbacks keep unbindDeviceIds current; until init runs,
 * isDeviceNotBind returns false for every id. addDeviceListener and removeDeviceListener keep the
 * device's listeners and the id-keyed map in step, so a listener added here can later be found and
 * detached by id alone.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.device;

import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
    /**
     * 存储deviceId 和 UsdkDeviceListener 映射
     */
    private Map<String, UsdkDeviceListener> usdkDeviceStateListenerMap
            = new ConcurrentHashMap<>();
    /**
     * Ids whose most recent event was an unbind; a later bind for the same id removes it again.
     */
    private Set<String> unbindDeviceIds = new HashSet<>();

    private DeviceManager() {

    }

    public static DeviceManager getInstance() {
        return DeviceManager.Singleton.INSTANCE;
    }


    /**
     * Only the bind and unbind callbacks do anything, and each call to init registers one more
     * listener with the SDK.
     */
    public void init() {
        uSDKDeviceManager.getSingleInstance().addDeviceManagerListener(new IuSDKDeviceManagerListener() {
            @Override
            public void onDevicesLoadComplete(List<String> deviceTypes) {

            }

            @Override
            public void onDevicesAdd(List<uSDKDevice> devices) {

            }

            @Override
            public void onDevicesRemove(List<uSDKDevice> devices) {

            }

            @Override
            public void onCloudConnectionStateChange(uSDKCloudConnectionState state) {

            }

            @Override
            public void onDeviceBind(String deviceId) {
                UsdkPluginLog.logger().info("DiscoverManager onDeviceBind deviceId is {}", deviceId);
                unbindDeviceIds.remove(deviceId);
            }

            @Override
            public void onDeviceUnBind(String deviceId) {
                UsdkPluginLog.logger().info("DiscoverManager onDeviceUnBind deviceId is {}", deviceId);
                unbindDeviceIds.add(deviceId);
            }
        });
    }

    /**
     * 根据设备Id查询 SDK设备
     *
     * @param deviceId 设备Id
     * @return SDK设备
     */
    public uSDKDevice getUsdkDevice(String deviceId) {
        return uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
    }

    /**
     * 设备添加监听器
     *
     * @param usdkDevice        SDK 设备
     * @param usdkDeviceListener UsdkDeviceListener 监听器
     */
    public void addDeviceListener(uSDKDevice usdkDevice, UsdkDeviceListener usdkDeviceListener) {
        usdkDevice.addDeviceListener(usdkDeviceListener);
        // The map keeps one listener per id, so a second add for the same device replaces the
        // entry and only the newer listener can be found by removeDeviceListener.
        usdkDeviceStateListenerMap.put(usdkDevice.getDeviceId(), usdkDeviceListener);
    }

    /**
     * 设备移除监听器
     *
     * @param usdkDevice  SDK 设备
     * @param deviceId 设备Id
     */
    public void removeDeviceListener(uSDKDevice usdkDevice, String deviceId) {
        // Looks up by the given deviceId rather than the device's own id; if nothing was
        // registered under it, neither the device nor the map is touched.
        UsdkDeviceListener listener = getDeviceListener(deviceId);
        if (listener != null) {
            usdkDevice.removeDeviceListener(listener);
            usdkDeviceStateListenerMap.remove(deviceId);
        }
    }


    /**
     * 根据设备Id查询对应的UsdkDeviceListener 设备监听器
     *
     * @param deviceId 设备Id
     * @return UsdkDeviceListener 设备监听器
     */
    public UsdkDeviceListener getDeviceListener(String deviceId) {

        return usdkDeviceStateListenerMap.get(deviceId);

    }

    /**
     * 获取全部的设备
     *
     * @return 获取全部的设备
     */
    public ArrayList<uSDKDevice> getDevices() {
        return uSDKDeviceManager.getSingleInstance().getDeviceList();
    }

    /**
     * 根据设备Id查询uSDKDevice 设备
     *
     * @param deviceId 设备Id
     * @return uSDKDevice 设备
     */
    public uSDKDevice getUsdkDeviceById(String deviceId) {
        // getInstance() returns this same singleton, so this gives the same result as
        // getUsdkDevice.
        return getInstance().getUsdkDevice(deviceId);
    }

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and JVM class
     * initialization makes that happen once.
     */
    private static final class Singleton {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

    public boolean isDeviceNotBind(String deviceId) {
        return unbindDeviceIds.contains(deviceId);
    }
}
