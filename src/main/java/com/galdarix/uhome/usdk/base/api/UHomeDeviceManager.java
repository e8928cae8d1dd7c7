package com.galdarix.uhome.usdk.base.api;

import java.util.List;

/**
 * @Desc 合并之后的设备信息管理类
 */
public interface UHomeDeviceManager {

    /**
     * Always hands back the one UHomeDeviceManagerImpl. It keeps three maps, keyed by tmpId,
     * deviceId and mac, that point at shared UHomeDeviceInfo objects. newTmpInfo never caches what
     * it creates. newIfAbsent looks up, creates when needed and then caches. The remove methods
     * take an entry out of all three maps, whichever key they start from.
     */
    static UHomeDeviceManager getInstance() {
        // The singleton is built lazily on first use by the holder class, so calling this from
        // several threads creates only one instance.
        return UHomeDeviceManagerImpl.getInstance();
    }

    /**
     * 新建对象。注意：调用此方法表示你一定确定对象不在缓存回内
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @param deviceId 具体设备id
     * @return deviceInfo
     * @see #newIfAbsent(String, String) 不能保证对象不在缓存内，使用这个方法
     */
    UHomeDeviceInfo newTmpInfo(String deviceTmpId, String deviceId, String mac);

    /**
     * 新建对象。如已存在缓存会，使用缓存
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @param deviceId 具体设备id
     * @return deviceInfo
     * @see #getInfoById(String, String, String) 判断是否存在缓存
     * @see #newTmpInfo(String, String, String)  直接new对象
     * @see #newIfAbsent(String, String) 不能保证对象不在缓存内，使用这个方法
     */
    UHomeDeviceInfo newIfAbsent(String deviceTmpId, String deviceId, String mac);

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
    UHomeDeviceInfo newIfAbsent(String deviceTmpId, String deviceId);

    /**
     * 通过你已知的key进行释放
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @param deviceId 具体设备id
     * @param mac mac
     */
    UHomeDeviceInfo releaseById(String deviceTmpId, String deviceId, String mac);

    /**
     * 通过deviceTmpId、deviceId、mac【联级查询】
     *
     * @param deviceTmpId HSdk生成的id
     * @param deviceId 设备id
     * @param mac 设备mac
     * @return 通过deviceTmpId、deviceId、mac，在缓存中查找到的deviceInfo
     */
    UHomeDeviceInfo getInfoById(String deviceTmpId, String deviceId, String mac);

    /**
     * 通过key【联级查询】
     *
     * @param key 临时id或deviceId或mac
     * @return deviceInfo
     */
    UHomeDeviceInfo getInfoByKey(String key);

    /**
     * 从缓存中查找对象（从键值对deviceTmpId->deviceInfo中查找）
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @return deviceInfo
     */
    UHomeDeviceInfo getInfoByDeviceTmpId(String deviceTmpId);

    /**
     * 从缓存中查找对象（从键值对deviceId->deviceInfo中查找）
     *
     * @param deviceId 设备id
     * @return deviceInfo
     */
    UHomeDeviceInfo getInfoByDeviceId(String deviceId);

    /**
     * 从缓存中查找对象（从键值对mac->deviceInfo中查找）
     *
     * @param mac 设备mac
     * @return deviceInfo
     */
    UHomeDeviceInfo getInfoByMac(String mac);

    /** @return 获取当前的设备 */
    List<UHomeDeviceInfo> getDevices();

    /**
     * 根据单元地址获取deviceId
     *
     * @param elementAddr 单元地址
     * @return 设备id
     */
    String getDevIdWithElementAddr(int elementAddr);

    /**
     * 根据net地址获取deviceId
     *
     * @param netIdAddr 子设备地址
     * @return 设备id
     */
    String getDevIdWithNetIdAddr(String netIdAddr);

    /**
     * 删除deviceInfo，联动删除其他缓存等key
     *
     * @param deviceTmpId 设备临时id（至少已知其中的一个）
     * @return deviceInfo
     */
    UHomeDeviceInfo removeInfoByDeviceTmpId(String deviceTmpId);

    /**
     * 删除deviceInfo，联动删除其他缓存等key
     *
     * @param deviceId 设备发现id
     * @return deviceInfo
     */
    UHomeDeviceInfo removeInfoByDeviceId(String deviceId);

    /**
     * 删除deviceInfo，联动删除其他缓存等key
     *
     * @param mac 设备mac
     * @return deviceInfo
     */
    UHomeDeviceInfo removeInfoByMac(String mac);

    /**
     * 将设备信息写入缓存
     *
     * @param deviceInfo 设备信息
     */
    void refresh(UHomeDeviceInfo deviceInfo);
}
