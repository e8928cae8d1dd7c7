/*
 * Declares what one device exposes on top of the inherited store, broker-holder and feature
 * interfaces: identity, readiness and config state, listener and receiver registration, card info,
 * engine attribute and caution lists, and an Rx lifecycle. Prepare, release and command calls each
 * return an Observable of UpDeviceResult<String>, so the caller subscribes to get the outcome. To
 * remove a listener or receiver, pass the same object that was attached.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.broker.UpDeviceBrokerHolder;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceCardInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;

import io.reactivex.Observable;

import java.util.List;

/**
 * One UpDevice reference therefore also carries every method of the ten interfaces listed here.
 */
public interface UpDevice extends UpDeviceStore, UpDeviceBrokerHolder, UpDeviceFota,
        UpDeviceOta, UpDeviceBLE, UpDeviceSub, UpDeviceFocus, UpDeviceNetWorkQuality,
        UpDeviceGroup, UpDeviceResource {

    /**
     * 设备 id
     */
    String deviceId();

    /**
     * 设备 uniqueId
     */
    String uniqueId();

    /**
     * 设备协议
     */
    String protocol();


    /**
     * 设备是否已经完成初始化
     */
    boolean isReady();

    /**
     * 连接状态
     */
    int configState();


    /**
     * 添加设备相关回调监听器
     */
    void attach(UpDeviceListener listener);

    /**
     * 删除设备相关回调监听器
     */
    void detach(UpDeviceListener listener);

    /**
     * 添加设备数据接收器
     */
    void attachReceiver(UpDeviceReceiver receiver);

    /**
     * 删除设备数据接收器
     */
    void detachReceiver(UpDeviceReceiver receiver);

    /**
     * 卡片信息获取
     */
    UpDeviceCardInfo getDeviceCardInfo(String deviceId);

    /**
     * 获取设备所有属性列表
     *
     * @return 属性列表
     */
    List<Attribute> getEngineAttributeList();

    /**
     * 获取设备所有报警Notifies
     *
     * @return 报警Notifies
     */
    List<Caution> getEngineCautionList();

    /**
     * 设备准备（不连接）
     */
    Observable<UpDeviceResult<String>> prepareWithoutConnect();

    /**
     * 设备准备
     */
    Observable<UpDeviceResult<String>> prepare();

    /**
     * 设备使用完成后如果不再需要再使用则释放该设备
     */
    Observable<UpDeviceResult<String>> release();

    /**
     * 设备不再使用释放
     */
    Observable<UpDeviceResult<String>> releaseWithoutConnect();

    /**
     * 执行接口
     *
     * @param command    命令
     * @param timeoutSec 命令执行超时时间
     * @return 设备执行结果
     */
    Observable<UpDeviceResult<String>> executeCommand(UpDeviceCommand command, int timeoutSec);

    /**
     * Takes the same command and timeout in seconds as executeCommand and yields the same result
     * type.
     */
    Observable<UpDeviceResult<String>> executeCommandWithTrace(UpDeviceCommand command, int timeoutSec);

}
