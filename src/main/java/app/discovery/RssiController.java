package app.discovery;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

/**
 * @brief Rssi控制类
 *
 */
public interface RssiController {
    /**
     * 启动计算平均RSSI定时器
     */
    public abstract void start();

    /**
     * RssiStatisticController calls this only from its periodic pass, and only when the QC or BLE
     * level changed.
     */
    public interface DeviceInfoListener {
        /**
         * 设备信号变化后的回调
         * @param deviceInfo 设备信息
         */
        public abstract void onDeviceInfo(UHomeDeviceInfo deviceInfo);
    }

    /**
     * 设置设备信息监听
     * @param listener 设备信息监听
     */
    public abstract void setListener(DeviceInfoListener listener);
    /**
     * 同步版本-设置RSSI(设备多时滤掉的是前面几个消息)
     * @param devTempId   临时Id
     * @param rssi        RSSI
     */
    public abstract void addRssi(String devTempId, int rssi);

    /**
     * 停止计算平均RSSI定时器
     */
    public abstract void stop();

    /**
     * 删除RSSI队列
     * @param devId 设备临时Id
     */
    public abstract void removeRssi(String devId);

    /**
     * 计算某个物体列表的平均信号值
     * @param devTmpId  设备临时Id
     */
    public abstract void calculateAvgRssi(String devTmpId);

    /**
     * 是否QC信号发生变化（异步版本调用)
     *
     * @return true代表信号发生变化
     */
    public abstract boolean isQcSignalChanged();

    /**
     * 是否BLE信号发生变化（异步版本调用)
     *
     * @return true代表信号发生变化
     */
    public abstract boolean isBleSignalChanged();

    /**
     * 设备是否能被BLE发现
     * @param devTmpId 设备临时Id
     * @return 是否能被BLE发现
     */
    public abstract boolean isBleDiscovered(String devTmpId);
    /**
     * 设备是否能被QC发现
     * @param devTmpId 设备临时Id
     * @return 是否能被QC发现
     */
    public abstract boolean isQcDiscovered(String devTmpId);

}
