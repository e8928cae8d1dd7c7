package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceNetType;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-device abstraction used by the toolkit actions. Asynchronous operations report their outcome
 * through callback delegates, not return values.
 */
public interface UsdkDeviceDelegate {

    /**
     * 获得设备名称
     */
    public String getDeviceName();

    /**
     * 获得设备子类型
     */
    public String getType();

    /**
     * 获得设备的子类型Code
     */
    public String getTypeCode();

    /**
     * 获得设备的Model
     */
    public String getModel();

    /**
     * 获得特殊设备ID
     */
    public String getSpecialId();

    /**
     * 获得设备的产品号
     */
    public String getProductCode();

    /**
     * 该设备是否处于聚焦
     */
    public boolean inFocus();

    /**
     * 取消设备聚焦
     */
    public boolean outFocus();

    /**
     * 获得设备的 DeviceID
     */
    public String getDeviceId();

    /**
     * 获得设备的 子设备ID
     */
    public int getSubDeviceId();

    /**
     * 获得父设备
     */
    public UsdkDeviceDelegate getParentDevice();

    /**
     * 获得设备的 uPlusID
     */
    public String getUplusId();

    /**
     * 获得网络类型
     */
    public UpDeviceNetType getNetType();

    /**
     *
     * 获得离线天数
     */
    public int getOfflineDays();

    /**
     * 获取local连接状态
     */
    public UpDeviceConnection getLocalState();

    /**
     * 获取设备的蓝牙连接状态
     */
    public UpDeviceConnection getBleState();

    /**
     * 获取设备的 在线状态（WiFi）
     */
    public UpDeviceRealOnline getWifiOnlineState();

    /**
     * 获取设备的 在线状态（NEW）
     */
    public UpDeviceRealOnlineV2 getOnlineStateV2();

    /**
     * 获取设备的 在线状态
     */
    public UpuSDKDeviceOnlineState getOnlineState();

    /**
     * 获取网络质量
     */
    public DeviceNetworkLevel getNetQualityLevel();

    /**
     * 获取网络质量
     *
     * @param callbackDelegate 返回网络质量信息
     */
    public void getNetworkQualityV2(ICallbackDelegate<UsdkNetworkQualityInfoV2Delegate> callbackDelegate);


    /**
     * 获取当前设备状态
     */
    public UpuSDKDeviceStatusConst getStatus();

    /**
     * Sets the listener that receives this device's updates.
     */
    public void setDeviceListener(DeviceListenerDelegate deviceListenerDelegate);

    /**
     * Whether the device supports the only-config mode.
     */
    public boolean isSupportOnlyConfig();

    /**
     * Whether the device is currently in the only-config flow.
     */
    public boolean isOnlyConfigFlow();

    /**
     * Current only-config state, to read together with the two methods above.
     */
    public UpDeviceOnlyConfigState getDeviceOnlyConfigState();

    /**
     * Current sleep state of the device.
     */
    public UpDeviceSleepState getSleepState();

    /**
     * Reason reported for the device being offline.
     */
    public UpDeviceOfflineCause getOfflineCause();

    /**
     * Smart-link hardware version string.
     */
    public String getSmartLinkHardwareVersion();

    /**
     * Smart-link software version string.
     */
    public String getSmartLinkSoftwareVersion();

    /**
     * 模块是否需要OTA
     */
    boolean isModuleNeedOTA();

    /**
     * Starts the module OTA. Progress and result arrive through the delegate. Check
     * isModuleNeedOTA first.
     */
    void moduleOTA(IuSdkOtaCallbackDelegate delegate);

    /**
     * 检查 Flash 与 WIFI固件 更新信息
     *
     * @param callbackDelegate 成功返回查询结果
     */
    public void checkBoardFotaInfo(ICallbackDelegate<FotaInfoDelegate> callbackDelegate);

    /**
     * 开始 Flash 与 WIFI固件更新
     */
    public void startBoardFota(ICallbackDelegate<Void> callbackDelegate);

    /**
     * 模块升级
     *
     * @param path    固件存储路径
     * @param version 固件版本
     */
    public void startFoTa(String path, String version, ICallbackDelegate<Void> callbackDelegate);

    /**
     * 获取固件升级状态
     *
     * @param callbackDelegate 返回 Fota 状态信息
     */
    public void fetchBoardFotaStatus(ICallbackDelegate<FotaStatusInfoDelegate> callbackDelegate);

    /**
     * 是否组合设备
     */
    public boolean isGroup();


    /**
     * Member devices of this group device. See isGroup.
     */
    public List<UsdkDeviceDelegate> getGroupMemberList();

    /**
     * 创建组合设备
     *
     * @param callbackDelegate 成功返回分组的设备 : UsdkDeviceDelegate
     */
    void createGroup(int n, ICallbackDelegate<UsdkDeviceDelegate> callbackDelegate);

    /**
     * 删除组合设备
     */
    public void deleteGroup(ICallbackDelegate<Void> callbackDelegate);

    /**
     * 获取可组合设备. 异步获取数据
     *
     * @param callbackDelegate 成功返回 List<UsdkDeviceDelegate>
     */
    void fetchGroupableDeviceList(ICallbackDelegate<List<UsdkDeviceDelegate>> callbackDelegate);

    /**
     * 获取子设备列表
     */
    public ArrayList<UsdkDeviceDelegate> getSubDeviceList();

    /**
     * 批量添加组合设备
     *
     * @param destDeviceList   待添加的设备
     * @param callbackDelegate 进度回调
     */
    public void addDevicesToGroup(List<UsdkDeviceDelegate> destDeviceList, int n, IProgressCallbackDelegate<UsdkDeviceDelegate, Void> callbackDelegate);

    /**
     * 批量移除组合设备
     *
     * @param destDeviceList   待移除的设备
     * @param callbackDelegate 进度回调
     */
    public void removeDevicesFromGroup(List<UsdkDeviceDelegate> destDeviceList, int n, IProgressCallbackDelegate<UsdkDeviceDelegate, Void> callbackDelegate);

    /**
     * 获取当前的全量设备属性
     */
    public HashMap<String, UsdkDeviceAttributeDelegate> getAttributeMap();

    /**
     * 获取当前告警列表
     */
    public ArrayList<UsdkDeviceAlarmDelegate> getAlarmList();


    /**
     * 获取当前故障码
     */
    public Integer getFaultInformationStateCode();

    /**
     * Result is reported through the callback delegate, which is a different delegate type from
     * the one used by qcDisconnect.
     */
    void qcConnect(IQcConnectCallbackDelegate<Void> callbackDelegate);

    /**
     * Counterpart of qcConnect. Result is reported through the callback delegate.
     */
    void qcDisconnect(ICallbackDelegate<Void> callbackDelegate);

    /**
     * 设备唤醒
     */
    void wakeUpDevice(ICallbackDelegate<Void> callbackDelegate);

    /**
     * 断开设备连接
     */
    void disconnect(IuSdkCallbackDelegate callbackDelegate);

    /**
     * 获取设备列表中设备的绑定状态
     *
     * @return boolean true 为已绑定 false 未绑定
     */
    public boolean isBound();


    /**
     * 取消同步BLE历史记录
     */
    public void cancelFetchBLEHistoryData(ICallbackDelegate<Void> callbackDelegate);

    /**
     * 同步BLE历史记录
     */
    public void fetchBLEHistoryData(ICallbackDelegate<Void> callbackDelegate);

    /**
     * 读取设备属性
     *
     * @param attrName         属性名称
     * @param timeoutInterval  超时时间
     * @param readAttrCallback 读取回调
     */
    void readAttribute(String attrName, int timeoutInterval, IuSdkReadAttributeDelegate readAttrCallback);


    /**
     * 写设备属性
     *
     * @param attrName            属性名称
     * @param attrVal             属性值
     * @param timeoutInterval     超时时间
     * @param writeAttrCallBackBz 写入回调
     */
    void writeAttribute(String attrName, String attrVal, int timeoutInterval, IuSdkCallbackWithTraceDelegate writeAttrCallBackBz);

    /**
     * Overload that takes a plain callback instead of the trace callback. The other arguments are
     * the same.
     */
    void writeAttribute(String attrName, String attrVal, int timeoutInterval, IuSdkCallbackDelegate writeAttrCallBackBz);

    /**
     * 获取设备绑定信息
     *
     * @param userId         用户Id
     * @param timeOutTime    超时时间
     * @param getDeviceBindInfoCallBack 获取回调
     */
    void getDeviceBindInfo(String userId, int timeOutTime, IuSdkGetDeviceBindInfoDelegate getDeviceBindInfoCallBack);

    /**
     * 设备控制状态
     */
    UpDeviceControlState getDeviceControlState();

    /**
     * 订阅资源并解码
     *
     * @param resource               资源路径
     * @param deviceListenerDelegate 订阅回调
     */
    void subscribeResourceWithDecode(String resource, ICallbackDelegate<Void> deviceListenerDelegate);

    /**
     * 订阅资源
     *
     * @param resource 资源路径
     */
    void subscribeResource(String resource, IuSdkCallbackDelegate callbackDelegate);

    /**
     * 取消订阅资源
     *
     * @param resource 资源路径
     */
    void unsubscribeResource(String resource, IuSdkCallbackDelegate callbackDelegate);


    /**
     * 执行设备操作
     *
     * @param switchStatus        操作名称
     * @param paramObj            设置参数
     * @param timeoutInterval     超时时间
     * @param iuSdkOtaCallbackDelegate 执行回调
     */

    void execOperation(String switchStatus, List<UpuSDKArgument> paramObj, int timeoutInterval, IuSdkCallbackWithTraceDelegate iuSdkOtaCallbackDelegate);

    /**
     * Overload that takes a plain callback instead of the trace callback. The other arguments are
     * the same.
     */
    void execOperation(String switchStatus, List<UpuSDKArgument> paramObj, int timeoutInterval, IuSdkCallbackDelegate iuSdkOtaCallbackDelegate);

    /**
     * 连接设备必要属性
     */
    void connectNeedProperties(IuSdkCallbackDelegate callback);

    /**
     * 同步连接设备必要属性
     */
    void connectNeedPropertiesSync(IuSdkCallbackDelegate callback);

    /**
     * 更新设备的路由器信息
     *
     * @param updateDeviceInfo           路由器信息
     * @param updateSsIdCallBackDelegate 更新进度与结果回调
     */
    void updateRouterSsId(UpRouterInfo updateDeviceInfo, UpUpdateRouterSsIdCallBack updateSsIdCallBackDelegate);

}
