package app.listener;

import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;

import app.alarm.DeviceAlarm;

import java.util.List;

/**
 * 设备事件监听类的适配器
 */
public abstract class DeviceEventAdapter implements DeviceEventListener {

    /**
     * @param devId 设备ID
     * @param mac   mac
     * @param error 错误码
     */
    public void onDeviceOnline(String devId, String mac, int error) {
        // do nothing
    }

    /**
     * @param devId  设备ID
     * @param serial 序列号
     * @param type   连接类型
     * @param status 设备状态
     * @param error  错误码
     */
    @Override
    public void onDeviceStatusChanged(String devId, String serial, int type, DeviceStatus status, int error) {
        // do nothing
    }

    /**
     * Empty so subclasses override only what they use while the abstract listener methods stay
     * satisfied.
     */
    @Override
    public void onDeviceCapabilities(String devId, String serial, int type, List<Integer> ids, List<DeviceAlarm> alarms, int viewFlag) {
        // do nothing

    }

    /**
     * Attributes, error code and online flag are dropped unless a subclass overrides this.
     */
    @Override
    public void onDeviceAttributes(String devId, String serial, int type, List<Integer> ids, List<DeviceAttribute> attributes, int error, boolean isOnline, String traceId) {

    }

    /**
     * Events are dropped unless overridden.
     */
    @Override
    public void onDeviceEvents(String devId, String serial, List<DeviceEvent> events) {
        // do nothing
    }
}
