/*
 * Enumerates a device's deep-sleep states with codes 0 to 3 and readable descriptions, and
 * getStateByCode maps a code back to its state.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 设备深休眠状态
 */
public enum DeviceSleepState {
    /** 设备未休眠 */
    DeviceSleepStateUnsleeping(0,"未睡眠"),
    /** 设备休眠中 */
    DeviceSleepStateSleeping(1,"睡眠中"),
    /** 设备唤醒中 */
    DeviceSleepStateWakingUp(2,"唤醒中"),
    /**
     * 设备低功耗模式
     * */
    @Deprecated
    DeviceSleepStateLowPowerMode(3,"低功耗模式"),
    ;

    public final int code;
    public final String desc;

    private DeviceSleepState(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * An unknown code such as 7 defaults to DeviceSleepStateUnsleeping rather than null, so an
     * unrecognised report reads as awake; code 3 still resolves to the deprecated low-power
     * constant.
     */
    public static DeviceSleepState getStateByCode(int code) {
        for (DeviceSleepState ds : DeviceSleepState.values()) {
            if (ds.getCode() == code) {
                return ds;
            }
        }
        return DeviceSleepStateUnsleeping;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
