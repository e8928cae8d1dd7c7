package app.notify;

import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import device.BleAdvUnboundInfo;
import device.ConfigDevInfo;
import device.DeviceBleEvent;
import device.NewDirectSearchDto;
import device.UnconnectedDevResult;

/**
 * Device search listener
 */
public interface DeviceSearchListener2 {

    /**
     * 接收到设备更新通知.
     *
     * @param newDirectSearchDto
     */
    void onDeviceUpdate(NewDirectSearchDto newDirectSearchDto);

    /**
     * 当设备事件发生时.
     *
     * @param bleEvent
     */
    void onDeviceEvent(DeviceBleEvent bleEvent);

    /**
     * 接收到⾮connected设备拉取结果.
     *
     * @param result
     */
    void onUnconnectedDevFound(UnconnectedDevResult result);

    /**
     * 接收到⼴播包扫描结果.
     *
     * @param advUnboundInfo
     */
    void onDeviceStatus(BleAdvUnboundInfo advUnboundInfo);

    /**
     * 接收到设配网信息查询结果
     *
     * @param info
     */
    void onConfigInfo(ConfigDevInfo info);

    /**
     * 当拉取到设备信息，或者设备信息有更新时，通知该接口.
     *
     * @param deviceInfo
     */
    void onDeviceInfoUpdated(String module, String standProtocolName, UHomeDeviceInfo deviceInfo);

    /**
     * Delivered through DeviceSearchNotifier.dispatch, so it runs on a uSDKAsyncTask worker, not
     * the caller's thread.
     */
    void onBindResult(String deviceId, int ret);

    void onControlStateChanged(String deviceId, DeviceControlState state);

    /**
     * All values are forwarded unchanged from SmartConfigAckNotify; devId and realDevId are
     * separate fields.
     */
    void onSmartConfigAck(String devId, int seed, String uplusId, int secVersion, int configMode, String realDevId);

    /**
     * 当需要给设备发指令时，通知该接口.
     *
     * @param module   模块
     * @param devId    设备ID
     * @param wifiMac  wifi mac地址
     * @param bleDevId ble设备ID
     * @param code     指令码
     * @param msg      指令信息
     */
    void onDeviceMessage(String module, String devId, String wifiMac, String bleDevId, int code, String msg);

    /**
     * DeviceUpdateHandler sends code 0 here for every accepted local device update.
     */
    void onDeviceCode(String did, int code);
}
