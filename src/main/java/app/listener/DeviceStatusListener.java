package app.listener;

import com.galdarix.uhome.control.base.api.DeviceStatus;

/**
 * 设备状态监听类
 */
public interface DeviceStatusListener {
    /**
     * @param devId  设备ID
     * @param serial 序列号
     * @param type   连接类型
     * @param status 设备连接的状态
     * @param error  错误码
     */
    void onDeviceStatusChanged(String devId, String serial, int type, DeviceStatus status, int error);
}
