package app.listener;

import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.control.base.json.entity.DeviceBaseInfoEntity;
import com.galdarix.uhome.control.base.json.entity.DeviceBleAdvEpp;

import app.alarm.DeviceAlarm;

import java.util.List;

/**
 * 设备事件监听类 继承DeviceStatusListener，增加了属性、能力、事件等回调
 */
public interface DeviceEventListener extends DeviceStatusListener {

    /**
     * 路由器ssid/密码更新进度
     *
     * @param event 更新进度事件
     */
    default void onRouterSsidPassword(RouterSsidPasswordEvent event) {

    }

    /**
     * 下发设备基础信息
     */
    default void onDeviceBaseInfo(DeviceBaseInfoEntity entity) {

    }

    /**
     * 下发设备的ble广播包
     */
    default void onBleAdvertise(DeviceBleAdvEpp bleAdvEpp) {

    }


    /**
     * @param devId  设备ID
     * @param serial 序列号
     * @param type   连接类型
     * @param ids    属性id列表
     * @param alarms 告警列表
     */
    void onDeviceCapabilities(String devId, String serial, int type,
                              List<Integer> ids, List<DeviceAlarm> alarms, int viewFlag);

    /**
     * @param devId  设备ID
     * @param serial 序列号
     * @param type   连接类型
     * @param ids    属性id列表
     * @param attrs  属性值列表
     * @param error  错误码
     * @param online 是否上线
     */
    void onDeviceAttributes(String devId, String serial, int type,
                            List<Integer> ids, List<DeviceAttribute> attrs,
                            int error, boolean online, String traceId);

    /**
     * 事件推送
     *
     * @param devId  设备ID
     * @param serial 序列号
     * @param events 事件列表
     */
    void onDeviceEvents(String devId, String serial, List<DeviceEvent> events);

    /**
     * Default no-op, so implementers override only the callbacks they need; the three abstract
     * methods above must still be implemented.
     */
    default void onCodeReceived(String devId, int code) {
    }

    /**
     * Default no-op like onCodeReceived, so adding these callbacks did not break existing
     * implementers.
     */
    default void onTopicChanged(String topic) {
    }
}
