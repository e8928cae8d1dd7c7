package app.device.session;

import com.galdarix.uhome.usdk.base.api.DeviceType;

/**
 * 设备信息
 */
public class DeviceAuthInfo {
    /**
     * 设备名称
     */
    public String name;

    /**
     * 设备 ID
     */
    public String deviceId;

    /**
     * 设备类型
     */
    public DeviceType deviceType;

    /**
     * 搜索方式
     */
    public int searchChannel;

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        // This is a plain holder. Setters store values as given, with no null or range checks, and
        // the public fields can also be written directly.
        this.name = name;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 获取设备类型
     *
     * @return DeviceType
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Returns 0 until setSearchChannel is called. Only the value stored here is returned, with no
     * derivation.
     */
    public int getSearchChannel() {
        return searchChannel;
    }


    /**
     * 设置设备类型
     *
     * @param deviceType DeviceType
     */
    public void setDeviceType(DeviceType deviceType) {
        // A null value is stored as is. getDeviceType then returns null.
        this.deviceType = deviceType;
    }

    public void setSearchChannel(int searchChannel) {
        this.searchChannel = searchChannel;
    }
}
