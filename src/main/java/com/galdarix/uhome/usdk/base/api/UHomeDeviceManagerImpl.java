package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Invariant: an object is stored under every non-empty id it has, and empty or null keys are never
 * stored. The maps are ConcurrentHashMaps, but the compound operations are only atomic where the
 * method is synchronized.
 */
public class UHomeDeviceManagerImpl implements UHomeDeviceManager {

    private static final String TAG = "UHomeDeviceManager";

    /** deviceTmpId唯一标志 */
    private final Map<String, UHomeDeviceInfo> mDeviceTmpIdCaches;
    /** deviceId唯一标志 -- 优先 */
    private final Map<String, UHomeDeviceInfo> mDeviceIdCaches;
    /** mac 注意：如果key为空，需要在写入时过滤掉 */
    private final Map<String, UHomeDeviceInfo> mDeviceMacCaches;

    static UHomeDeviceManagerImpl getInstance() {
        return SingletonFactory.sInstance;
    }

    private UHomeDeviceManagerImpl() {
        mDeviceTmpIdCaches = new ConcurrentHashMap<>();
        mDeviceIdCaches = new ConcurrentHashMap<>();
        mDeviceMacCaches = new ConcurrentHashMap<>();
    }

    /**
     * 新建对象。注意：调用此方法表示你一定确定对象不在缓存回内
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @param deviceId 具体设备id
     * @return deviceInfo
     * @see #newIfAbsent(String, String) 不能保证对象不在缓存内，使用这个方法
     */
    @Override
    public UHomeDeviceInfo newTmpInfo(String deviceTmpId, String deviceId, String mac) {
        // Not added to any cache; it is findable only after refresh(deviceInfo) or newIfAbsent.
        return new UHomeDeviceInfo(deviceTmpId, deviceId, mac);
    }

    /**
     * 新建对象。如已存在缓存会，使用缓存
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @param deviceId 具体设备id
     * @param mac macAddress
     * @return deviceInfo
     * @see #getInfoById(String, String, String) 判断是否存在缓存
     * @see #newTmpInfo(String, String, String)  直接new对象
     * @see #newIfAbsent(String, String) 不能保证对象不在缓存内，使用这个方法
     */
    @Override
    public synchronized UHomeDeviceInfo newIfAbsent(String deviceTmpId, String deviceId, String mac) {
        // The first hit wins in the order tmpId, deviceId, mac. So a tmpId match is used even if
        // the mac belongs to another entry.
        UHomeDeviceInfo deviceInfo = getInfoById(deviceTmpId, deviceId, mac);
        if (deviceInfo == null) {
            //如果没有获取到,需要新建
            deviceInfo = newOnly(deviceTmpId, deviceId, mac);
        }else {
            // 缓存中设备的deviceId与传入的不同，需重新new一个deviceInfo
            if (isAttachmentDevice(deviceInfo, deviceId)){
                // A cached entry with a different non-blank deviceId would be rejected by its own
                // refresh, so a separate object is created instead. Example: mac "m" finds the
                // entry with deviceId "A", and the call passes deviceId "B". The new object takes
                // key "m", while "A" still maps to the old one.
                deviceInfo = newOnly(deviceTmpId, deviceId, mac);
            }
        }

        // If the cached object holds a different non-empty tmpId, refresh changes nothing.
        // addDeviceInfo then only re-puts it under its existing keys.
        deviceInfo.refresh(deviceTmpId, deviceId, mac);
        addDeviceInfo(deviceInfo);

        return deviceInfo;
    }

    /**
     * 判断是否是变异设备
     * @param deviceInfo 缓存中存在的设备
     * @param deviceId    使用参数传递
     * @return true是变异设备，否则是正常设备
     */
    private boolean isAttachmentDevice(UHomeDeviceInfo deviceInfo, String deviceId){
        return StringUtil.isNotBlank(deviceInfo.getDeviceId()) && StringUtil.isNotBlank(deviceId)
                && !StringUtil.equals(deviceInfo.getDeviceId(), deviceId);
    }

    /**
     * 新建
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @param deviceId 具体设备id
     * @param mac macAddress
     */
    private UHomeDeviceInfo newOnly(String deviceTmpId, String deviceId, String mac) {
        UHomeDeviceInfo deviceInfo = newTmpInfo(deviceTmpId, deviceId, mac);
        uSDKLogger.d("UHomeDeviceManager newOnly deviceId:%s tmpId:%s mac:%s, deviceInfo = %s, callFrom:%s"
                , deviceId, deviceTmpId, mac, deviceInfo, uSDKLogger.getLastStack("UHomeDeviceManagerImpl", 6));
        return deviceInfo;
    }

    /**
     * 新建对象。如已存在缓存会，使用缓存
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @param deviceId 具体设备id
     * @return deviceInfo
     * @see #getInfoById(String, String, String) 判断是否存在缓存
     * @see #newTmpInfo(String, String, String)  直接new对象
     * @see #newIfAbsent(String, String, String) 不能保证对象不在缓存内，使用这个方法
     */
    @Override
    public synchronized UHomeDeviceInfo newIfAbsent(String deviceTmpId, String deviceId) {
        // An empty mac is skipped by every empty check. The nested synchronized call is fine
        // because the monitor is reentrant.
        return newIfAbsent(deviceTmpId, deviceId, "");
    }

    /**
     * 通过你已知的key进行释放
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @param deviceId 具体设备id
     * @param mac macAddress
     */
    @Override
    public synchronized UHomeDeviceInfo releaseById(String deviceTmpId, String deviceId, String mac) {
        // Each remove cascades to the other maps, so the first hit clears every key of that
        // object. Later arguments are tried only on a miss.
        UHomeDeviceInfo deviceInfo = removeInfoByDeviceTmpId(deviceTmpId); // 优先删deviceTmpId，不为空，联动删除其他
        if (deviceInfo == null) { // 如果为空，再删除deviceId
            deviceInfo = removeInfoByDeviceId(deviceId);
            if (deviceInfo == null) { // 如果为空，最后再删除mac
                deviceInfo = removeInfoByMac(mac);
            }
        }
        return deviceInfo;
    }

    /**
     * 通过key【联级查询】
     *
     * @param key 临时id或deviceId或mac
     * @return deviceInfo
     */
    @Override
    public UHomeDeviceInfo getInfoByKey(String key) {
        // The same string is tried against all three maps. A tmpId match wins over another device
        // whose deviceId or mac equals the key.
        UHomeDeviceInfo deviceInfo = getInfoByDeviceTmpId(key);
        if (deviceInfo == null) { // 优先通过deviceTmpId匹配
            deviceInfo = getInfoByDeviceId(key);
            if (deviceInfo == null) { // 其次再通过deviceId匹配
                deviceInfo = getInfoByMac(key);
            }
        }
        return deviceInfo;
    }

    /**
     * 通过deviceTmpId、deviceId、mac【联级查询】
     *
     * @param deviceTmpId HSdk生成的id
     * @param deviceId 设备id
     * @param mac 设备mac
     * @return 通过deviceTmpId、deviceId、mac，在缓存中查找到的deviceInfo
     */
    @Override
    public UHomeDeviceInfo getInfoById(String deviceTmpId, String deviceId, String mac) {
        UHomeDeviceInfo deviceInfo = getInfoByDeviceTmpId(deviceTmpId);
        if (deviceInfo == null) {  // 先deviceTmpId
            deviceInfo = getInfoByDeviceId(deviceId); // 再deviceId
            if (deviceInfo == null) {
                deviceInfo = getInfoByMac(mac); //最后再查询mac
            }
        }
        return deviceInfo;
    }

    /**
     * 通过deviceTmpId查询缓存
     *
     * @param deviceTmpId 设备TmpId
     * @return 设备信息
     */
    @Override
    public UHomeDeviceInfo getInfoByDeviceTmpId(String deviceTmpId) {
        // Null or empty keys return null without touching the map, since a ConcurrentHashMap
        // throws on a null key.
        if (TextUtils.isEmpty(deviceTmpId)) {
            return null;
        }
        return mDeviceTmpIdCaches.get(deviceTmpId);
    }

    /**
     * 通过deviceId查询缓存
     *
     * @param deviceId 设备Id
     * @return 设备信息
     */
    @Override
    public UHomeDeviceInfo getInfoByDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        return mDeviceIdCaches.get(deviceId);
    }

    /**
     * 通过deviceMac查询缓存
     *
     * @param deviceMac 设备Mac
     * @return 设备信息
     */
    @Override
    public UHomeDeviceInfo getInfoByMac(String deviceMac) {
        if (TextUtils.isEmpty(deviceMac)) {
            return null;
        }
        return mDeviceMacCaches.get(deviceMac);
    }

    @Override
    public List<UHomeDeviceInfo> getDevices() {
        // Union of the tmpId and deviceId maps. removeAll drops the objects already in the
        // deviceId list by equals before they are appended, so each appears once. Entries stored
        // only under a mac are not returned. The list is a fresh copy.
        List<UHomeDeviceInfo> ids = new ArrayList<>(mDeviceTmpIdCaches.values());
        List<UHomeDeviceInfo> deviceIds = new ArrayList<>(mDeviceIdCaches.values());
        // 去重
        ids.removeAll(deviceIds);
        // 取并集
        ids.addAll(deviceIds);
        return ids;
    }

    @Override
    public String getDevIdWithElementAddr(int elementAddr) {
        // 遍历已添加设备
        if (elementAddr <= 0) {
            return null;
        }

        List<UHomeDeviceInfo> usdkDevs = UHomeDeviceManager.getInstance().getDevices();
        // Linear scan over the current device list. It returns the deviceId of the first match,
        // which may itself be empty.
        for (UHomeDeviceInfo usdkDev : usdkDevs) {
            if (usdkDev == null) {
                continue;
            }
            DeviceInfo uHomeDeviceInfo = usdkDev.getDeviceInfo();
            int nodeAddr = uHomeDeviceInfo.getBleMeshInfo().getElementAddr();
            if (nodeAddr == elementAddr) {
                return uHomeDeviceInfo.getDevId();
            }
        }

        uSDKLogger.d("getDevIdWithElementAddr<%d> fail!", elementAddr);
        return null;
    }

    @Override
    public String getDevIdWithNetIdAddr(String netIdAddr) {
        // 遍历已添加设备
        if (TextUtils.isEmpty(netIdAddr)) {
            return null;
        }

        List<UHomeDeviceInfo> usdkDevs = UHomeDeviceManager.getInstance().getDevices();
        for (UHomeDeviceInfo usdkDev : usdkDevs) {
            if (usdkDev == null) {
                continue;
            }
            DeviceInfo uHomeDeviceInfo = usdkDev.getDeviceInfo();
            String gatewayCompanyAddr = uHomeDeviceInfo.getBleMeshInfo().getNetIdAddr();
            // Case-insensitive. A null stored address simply does not match.
            if (netIdAddr.equalsIgnoreCase(gatewayCompanyAddr)) {
                return uHomeDeviceInfo.getDevId();
            }
        }

        uSDKLogger.d("getDevIdWithNetIdAddr<%s> fail!", netIdAddr);
        return null;
    }

    /**
     * 删除deviceInfo，联动删除其他缓存等key
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @return deviceInfo
     */
    @Override
    public UHomeDeviceInfo removeInfoByDeviceTmpId(String deviceTmpId) {
        if (TextUtils.isEmpty(deviceTmpId)) {
            return null;
        }

        // The cascade removes the other maps' entries that still hold this object; a key now held
        // by another object stays. The recursion ends because each entry is already gone when it
        // is reached again, and remove then returns null.
        UHomeDeviceInfo deviceInfo = mDeviceTmpIdCaches.remove(deviceTmpId);
        if (deviceInfo != null) { // 删除成功后，联级删除其他
            if (getInfoByDeviceId(deviceInfo.getDeviceId()) == deviceInfo) {
                removeInfoByDeviceId(deviceInfo.getDeviceId());
            }
            if (getInfoByMac(deviceInfo.getMac()) == deviceInfo) {
                removeInfoByMac(deviceInfo.getMac());
            }
        }
        return deviceInfo;
    }

    /**
     * 删除deviceInfo，联动删除其他缓存等key
     *
     * @param deviceId 设备发现id
     * @return deviceInfo
     */
    @Override
    public UHomeDeviceInfo removeInfoByDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        UHomeDeviceInfo deviceInfo = mDeviceIdCaches.remove(deviceId);
        if (deviceInfo != null) { // 删除成功后，联级删除其他
            if (getInfoByDeviceTmpId(deviceInfo.getDeviceTmpId()) == deviceInfo) {
                removeInfoByDeviceTmpId(deviceInfo.getDeviceTmpId());
            }
            if (getInfoByMac(deviceInfo.getMac()) == deviceInfo) {
                removeInfoByMac(deviceInfo.getMac());
            }
        }
        return deviceInfo;
    }

    /**
     * 删除deviceInfo，联动删除其他缓存等key
     *
     * @param mac 设备mac
     * @return deviceInfo
     */
    @Override
    public UHomeDeviceInfo removeInfoByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }

        UHomeDeviceInfo deviceInfo = mDeviceMacCaches.remove(mac);
        if (deviceInfo != null) { // 删除成功后，联级删除其他
            if (getInfoByDeviceTmpId(deviceInfo.getDeviceTmpId()) == deviceInfo) {
                removeInfoByDeviceTmpId(deviceInfo.getDeviceTmpId());
            }
            if (getInfoByDeviceId(deviceInfo.getDeviceId()) == deviceInfo) {
                removeInfoByDeviceId(deviceInfo.getDeviceId());
            }
        }
        return deviceInfo;
    }

    /**
     * 将设备信息写入缓存
     *
     * @param deviceInfo 设备信息
     */
    @Override
    public void refresh(UHomeDeviceInfo deviceInfo) {
        // Only adds under the object's current ids. Keys it held before a change are not removed,
        // and null is ignored.
        addDeviceInfo(deviceInfo);
    }

    /**
     * 新增deviceInfo，写入各个缓存
     *
     * @param deviceInfo 设备信息
     */
    private void addDeviceInfo(UHomeDeviceInfo deviceInfo) {
        // The ids are read from the object at this moment, so refresh its ids before caching it.
        addDeviceInfoByTmpId(deviceInfo);
        addDeviceInfoById(deviceInfo);
        addDeviceInfoByMac(deviceInfo);
    }

    /**
     * 新增deviceTmp -> deviceInfo
     *
     * @param deviceInfo 设备信息
     */
    private void addDeviceInfoByTmpId(UHomeDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        String deviceTmpId = deviceInfo.getDeviceTmpId();
        if (TextUtils.isEmpty(deviceTmpId)) {
            return;
        }

        mDeviceTmpIdCaches.put(deviceTmpId, deviceInfo);
    }

    /**
     * 新增deviceId -> deviceInfo
     *
     * @param deviceInfo 设备信息
     */
    private void addDeviceInfoById(UHomeDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        String deviceId = deviceInfo.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        mDeviceIdCaches.put(deviceId, deviceInfo);
    }

    /**
     * 新增mac -> deviceInfo
     *
     * @param deviceInfo 设备信息
     */
    private void addDeviceInfoByMac(UHomeDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        String mac = deviceInfo.getMac();
        if (TextUtils.isEmpty(mac)) {
            return;
        }

        mDeviceMacCaches.put(mac, deviceInfo);
    }

    /** 通过静态内部类单例模式实例化对象，避免构造函数多次调用 {@link SingletonFactory#sInstance} */
    private static class SingletonFactory {

        private static final UHomeDeviceManagerImpl sInstance = new UHomeDeviceManagerImpl();
    }
}
