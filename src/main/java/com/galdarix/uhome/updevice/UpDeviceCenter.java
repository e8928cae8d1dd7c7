package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * UpDeviceChangeObserver may get an immutable one-element list from
 * BatchDeviceStatusManager.notify, or a per-observer grouped list from batchNotify.
 */
public interface UpDeviceCenter {

    /**
     * 准备，初始化任务
     * @return Observable<UpDeviceResult<T>
     */
    Observable<UpDeviceResult<String>> prepare();

    /**
     * 获取支持的服务协议
     * @return 返回服务协议
     */
    String getSupportProtocol();


    /**
     * 释放资源
     * @return Observable<UpDeviceResult<T>
     */
    Observable<UpDeviceResult<String>> release();


    boolean isReady();


    /**
     * 注册设备列表变化监听
     * @param listener 监听
     */
    void attach(Listener listener, boolean keepLast);

    /**
     * 取消注册设备列表变化监听
     * @param listener 监听
     */
    void detach(Listener listener);

    /**
     * 执行设备相关事情
     * @param deviceId 设备Id不能为空
     * @param params 输入参数
     * @param gwProto 互联网协议ID
     * @param processor 任务执行者
     * @return Observable<UpDeviceResult<T>
     */
    Observable<UpDeviceResult<String>> executeOperation(String deviceId,
                                                        Map<String, String> params,
                                                        String gwProto,
                                                        String processor);


    /**
     * 清空设备列表
     */
    void clearDeviceList();

    /**
     * 获取设备列表
     */
    List<UpDevice> getDeviceList();

    /**
     * 获取设备列表
     */
    List<UpDevice> getDeviceList(UpDeviceFilter upDeviceFilter);

    /**
     * 通过家庭Id获取设备列表
     */
    List<UpDevice> getDeviceListByFamilyId(String familyId);

    /**
     * 更新设备列表
     * @param userDataRefresh 是否刷新设备列表
     */
    Observable<UpDeviceResult<List<UpDevice>>> updateDeviceList(boolean userDataRefresh);

    /**
     * 获取设备
     * @param deviceId 设备Id
     * @param familyId 家庭ID
     */
    UpDevice getDevice(String deviceId, String familyId);

    UpDevice getScannerDevice(String deviceId);

    /**
     * 获取设备通用功能库请求器
     */
    UpDeviceBroker getBroker();

    /**
     * 订阅指定家庭Id下的设备状态变化
     * @param familyId 有效家庭Id
     * @param observer 监听器对象
     */
    void subscribeDeviceChangeWithFamilyId(String familyId, UpDeviceChangeObserver observer);
    /**
     * 订阅指定deviceIds的设备状态变化
     * @param deviceIds 有效设备 deviceId List
     * @param observer 监听器对象
     */
    void subscribeDeviceChangeWithDeviceIds(List<String> deviceIds, UpDeviceChangeObserver observer);
    /**
     * 取消订阅指定家庭Id下的设备状态变化
     * @param observer 监听器对象
     */
    void unsubscribeDeviceChangeWithFamilyId(String familyId, UpDeviceChangeObserver observer);
    /**
     * 取消订阅指定deviceIds的设备状态变化
     * @param deviceIds 有效设备 deviceId List
     * @param observer 监听器对象
     */
    void unsubscribeDeviceChangeWithDeviceIds(List<String> deviceIds, UpDeviceChangeObserver observer);

    /**
     * 设备变化监听
     */
    interface UpDeviceChangeObserver{
        /**
         * 处理设备状态变化
         * @param upDeviceList 设备列表
         */
        void handleDevicePropertyChanged(List<UpDevice> upDeviceList);
    }


    /**
     * 设备列表变化监听
     */
    interface Listener {

        void onDeviceListChange(List<UpDevice> devices);
    }
}
