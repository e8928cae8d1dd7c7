/*
 * Carries the result of a device account registration: the device id, spId, a timestamp and an
 * error code. The values are set once, through the constructor or its alias of, and read back
 * through getters; toString formats them for logging.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 设备账号注册结果信息类
 */
public class DeviceRegisterInfo {
    /**
     * 设备id
     */
    private String devId;
    /**
     * Stored and returned exactly as given; like devId it is not checked for null, and toString
     * then prints it as 'null'.
     */
    private String spId;
    /**
     * 时间戳
     */
    private long ts;
    /**
     * 错误码
     */
    private int errNo;

    /**
     * 构造方法
     */
    public DeviceRegisterInfo(String devId, String spId, long ts, int errNo) {
        this.devId = devId;
        this.spId = spId;
        this.ts = ts;
        this.errNo = errNo;
    }

    /**
     * 封装DeviceRegisterInfo
     * @param devId 设备ID
     * @param ts 时间戳
     * @param errNo 错误码
     */
    public static DeviceRegisterInfo of(String devId, String spId, long ts, int errNo) {
        // A plain alias for the constructor that adds no validation or defaulting.
        return new DeviceRegisterInfo(devId, spId, ts, errNo);
    }

    public String getDevId() {
        return devId;
    }

    public int getErrNo() {
        return errNo;
    }

    public String getSpId() {
        return spId;
    }

    public long getTs() {
        return ts;
    }

    @Override
    public String toString() {
        return "DeviceRegisterInfo{" +
                "devId='" + devId + '\'' +
                ", spId='" + spId + '\'' +
                ", ts=" + ts +
                ", errNo=" + errNo +
                '}';
    }
}
