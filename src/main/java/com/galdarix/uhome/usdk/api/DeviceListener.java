package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListenerWithResource;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.List;

/**
 * 业务回调设备监听接口摘要类, 继承这个类不需要实现接口中所有方法, 类中提供了默认方法实现
 */
public abstract class DeviceListener implements IuSDKDeviceListenerWithResource {

    /**
     * Wifi设备，设备状态变更回调
     * <p>
     * <strong>uSDKDeviceStatusConst 设备状态枚举</strong>
     * </p>
     * @see uSDKDeviceStatusConst
     * <p>
     * <strong>error 错误码对象</strong>
     * </p>
     * @see uSDKError
     * @param device                设备实例
     */
    public void onUpdateLocalState(final uSDKDevice device, final uSDKDeviceStatusConst status, final uSDKError error) {
        // Every default in this class only logs a warning and drops the event. Override a callback
        // both to handle it and to stop the warning.
        uSDKLogger.w("please implementing interfaces<onUpdateLocalState> that business needs");
    }

    /**
     * Wifi设备，设备状态变更回调
     * <p>
     * <strong>uSDKDeviceStatusConst 设备状态枚举</strong>
     * </p>
     * @see uSDKDeviceStatusConst
     * <p>
     * <strong>error 错误码对象</strong>
     * </p>
     * @see uSDKError
     * @param device                设备实例
     */
    public void onUpdateRemoteState(final uSDKDevice device, final uSDKDeviceStatusConst status, final uSDKError error) {
        // The remote-state default also drops the status and error.
        uSDKLogger.w("please implementing interfaces<onUpdateBleState> that business needs");
    }

    /**
     * BLE设备数据接收
     * @param device                设备实例
     * @param deviceData           数据内容
     */
    @Override
    public void onReceive(uSDKDevice device, String command, byte[] deviceData) {
        // Raw data is discarded unless onReceive is overridden.
        uSDKLogger.w(" please implementing interfaces<onReceive> that business needs");
    }

    /**
     * 接收解析后的返回码和返回数据
     * @param device 设备实例
     */
    @Override
    public void onReceiveDecodeResource(uSDKDevice device, String tag, String data) {
        // The decoded tag and data are discarded by default.
        uSDKLogger.w("please implementing interfaces<onReceiveDecodeResource> that business needs");
    }

    /**
     * BLE设备状态变更回调
     * <p>
     * <strong>uSDKDeviceStatusConst 设备状态枚举</strong>
     * </p>
     * @see uSDKDeviceStatusConst
     * <p>
     * <strong>error 错误码对象</strong>
     * </p>
     * @see uSDKError
     * @param device                设备实例
     */
    public void onUpdateBleState(final uSDKDevice device, final uSDKDeviceStatusConst status, final uSDKError error) {
        uSDKLogger.w("please implementing interfaces<onUpdateBleState> that business needs");
    }

    /**
     * BLE Mesh state has no Javadoc. It takes the same arguments as the Wi-Fi and BLE state
     * callbacks.
     */
    public void onUpdateBleMeshState(final uSDKDevice device,final uSDKDeviceStatusConst status, final uSDKError error) {
        uSDKLogger.w("please implementing interfaces<onUpdateBleState> that business needs");
    }

    /**
     * 设备深休眠状态改变回调
     * @param device 设备实例
     * @param state 当前睡眠状态
     */
    @Override
    public void onDeviceSleepStateChange(final uSDKDevice device, final DeviceSleepState state) {
        // The new sleep state is dropped by default.
        uSDKLogger.w("please implementing interfaces<onDeviceSleepStateChange> that business needs");
    }

    /**
     *
     * 设备在线，离线原因变更，通知回调
     * @param device 设备实例
     * @param cause 当前的离线原因
     */
    @Override
    public void onDeviceActiveOfflineCauseChange(final uSDKDevice device, final DeviceActiveOfflineCause cause) {
        uSDKLogger.w("please implementing interfaces<onDeviceActiveOfflineCauseChange> that business needs");
    }

    /**
     * 设备连接异常回调
     * @param uSdkDevice 设备实例
     * @param ec 错误码
     */
    public void onConnectError(final uSDKDevice uSdkDevice, ErrorConst ec) {

    }

    /**
     * 设备属性改变回调
     * <p>
     * <strong>属性列表</strong>
     * </p>
     * @see uSDKDeviceAttribute
     * @param device 设备实例
     */
    public void onUpdateSTDAttribute(uSDKDevice device, List<uSDKDeviceSTDAttribute> list) {
        // The default ignores the standard attribute list.
        uSDKLogger.w("please implementing interfaces<onUpdateSTDAttribute> that business needs");
    }

    /**
     * 设备告警改变回调
     * <p>
     * <strong>告警列表</strong>
     * </p>
     * @see uSDKDeviceSTDAlarm
     */
    public void onReceiveSTDAlarms(uSDKDevice device, List<uSDKDeviceSTDAlarm> list) {
        uSDKLogger.w("please implementing interfaces<onReceiveSTDAlarms> that business needs");
    }

    /**
     * 驱动连接超时
     * @param type              连接的类型
     */
    public void onQCConnectTimeout(QCConnectTimeoutType type) {
        // The timeout type is only logged, never acted on.
        uSDKLogger.w("please implementing interfaces<onQCConnectTimeout> that business needs");

    }

    /**
     * wifi控制链路在线状态回调
     * @param state 在线状态
     */
    @Override
    public void onUpdateOnlineState(uSDKDeviceOnlineState state) {
        // Unlike onWifiOnlineState, this callback carries no device.
        uSDKLogger.w("please implementing interfaces<onUpdateOnlineState> that business needs");
    }

    /***
     * 设备在某种网络下的在线状态回调
     * @param device 设备实例
     * @param state 控制链路在线状态
     */
    public void onWifiOnlineState(final uSDKDevice device, final uSDKDeviceOnlineState state) {
        uSDKLogger.w("please implementing interfaces<onWifiOnlineState> that business needs");
    }

    /**
     * Error code the device reported for its last attempt to join the Wi-Fi router.
     * @param device the device
     * @param wifiConnectErrorCode the code the device reported
     */
    public void onWifiConnectErrorCode(final uSDKDevice device, final int wifiConnectErrorCode) {
        uSDKLogger.w("please implementing interfaces<onWifiConnectErrorCode> that business needs");
    }

    /**
     * wifi设备更新FOTA状态通知
     * @param device 设备
     * @param fotaStatusInfo FOTA升级状态
     */
    @Deprecated
    public void onBoardFOTAStatusChange(uSDKDevice device, FOTAStatusInfo fotaStatusInfo) {
        // Deprecated. onUpdateFOTAStatus takes the same device and FOTAStatusInfo.
        uSDKLogger.w(" please implementing interfaces<onBoardFOTAStatusChange> that business needs");
    }

    /**
     * 刷新设备FOTA状态
     * @param device 设备
     * @param fotaStatusInfo FOTA升级状态
     */
    public void onUpdateFOTAStatus(uSDKDevice device, FOTAStatusInfo fotaStatusInfo) {
        uSDKLogger.w(" please implementing interfaces<onUpdateFOTAStatus> that business needs");
    }

    /**
     * 设备获取异常收到通知
     * @param uSDKFaultInformation 异常信息
     */
    public void onUpdateFaultInformation(uSDKFaultInformation uSDKFaultInformation) {
        uSDKLogger.w("please implementing interfaces<onUpdateFaultInformation> that business needs");
    }

    /**
     * 设备组的组长已绑定的设备回调
     * @param devId 组长的设备id
     * @param device 绑定的第一个设备成员对象
     * @param error 失败错误原因
     */
    public void onReceivePLCSlaveDevice(String devId, uSDKDevice device, uSDKError error) {
        uSDKLogger.w("please implementing onReceivePLCSlaveDevice that business needs");
    }

    /**
     * 蓝牙设备组收到历史数据通知
     * @param device 任意设备成员
     * @param index 数据位置
     * @param total 数据总量
     * @param data 数据
     */
    public void onBLEHistoryData(uSDKDevice device, int index, int total, byte[] data) {
        // index and total are passed through as received. No range check happens at this level.
        uSDKLogger.w(" please implementing interfaces<onBLEHistoryData> that business needs");
    }

    /**
     * 蓝牙设备组收到实时数据通知
     * @param device 任意蓝牙设备成员
     * @param data 数据
     */
    public void onBLERealTimeData(uSDKDevice device, byte[] data) {
        uSDKLogger.w(" please implementing interfaces<onBLERealTimeData> that business needs");
    }

    /**
     * 设备更新uMesh绑定状态
     * @param device 任意设备成员
     * @param state 绑定子设备状态
     */
    public void onUpdateUMeshPairState(uSDKDevice device, int state) {
        // The pair state is a raw int with no mapping here.
        uSDKLogger.w("please implementing interfaces<deviceDidUpdateUMeshPairState> that business needs");
    }

    /**
     * 设备已经配对的uMesh设备列表
     * @param device 任意uMesh设备
     * @param devices 该uMesh下的所有绑定的设备
     */
    public void onUpdateUMeshPairedDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> devices) {
        uSDKLogger.w("please implementing onUpdateUMeshPairedDevs that business needs");
    }

    /**
     * 设备解绑的uMesh列表
     * @param device 任意uMesh设备
     * @param devices 该uMesh下的所有解绑的设备
     */
    public void onUpdateUMeshUnPairDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> devices) {
        uSDKLogger.w("please implementing onUpdateUMeshUnPairDevs that business needs");
    }

    /**
     * The network quality level is dropped by default.
     */
    public void onUpdateNetQualityLevel(uSDKDevice device, uSDKDeviceNetQualityLevel level) {
        uSDKLogger.w("please implementing interfaces<onUpdateNetQualityLevel> that business needs");
    }

    /**
     * 累计离线设备变化
     * @param device 任意设备
     */
    public void onUpdateOfflineDays(uSDKDevice device, int offlineDays) {
        uSDKLogger.w("please implementing interfaces<onUpdateOfflineDays> that business needs");
    }

    /**
     * The V2 online state has no device argument, like onUpdateOnlineState.
     */
    public void onUpdateOnlineStateV2(uSDKDeviceOnlineStateV2 onlineState) {
        uSDKLogger.w("please implementing interfaces<uSDKDeviceOnlineStateV2> that business needs");
    }

    public void onUpdatePid(uSDKDevice device, String tag) {
        uSDKLogger.w("please implementing interfaces<onUpdatePid> that business needs");
    }

    public void onUpdateOnlyConfigState(uSDKDevice device, OnlyConfigState onlyConfigState) {
        uSDKLogger.w("please implementing interfaces<onUpdateOnlyConfigState> that business needs");
    }

    /**
     * 属性变化通知
     * @param device 任意设备
     * @param attrs 属性集合
     */
    public void onNotifyDevAttrChange(uSDKDevice device,List<uSDKDeviceAttribute> attrs,String deviceTypeId,long timestamp) {
        // deviceTypeId and timestamp are passed through untouched.
        uSDKLogger.w("please implementing interfaces<notifyDevAttrChange> that business needs");
    }

}
