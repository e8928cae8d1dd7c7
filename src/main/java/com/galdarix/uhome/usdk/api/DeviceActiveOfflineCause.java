/*
 * Enumerates why a device actively went offline, with numeric codes 0 to 3 that getCauseByCode
 * maps back to constants.
 */
package com.galdarix.uhome.usdk.api;

public enum DeviceActiveOfflineCause {

    /** null */
    NULL(0),
    /** 正常退网 */
    Normal(1),
    /** 进入低功耗模式 */
    LowPowerMode(2),
    /** 路由器关闭 */
    CloseWIFI(3);

    public final int code;

    /**
     * Linear scan over values(); an unknown code such as 9 falls back to NULL, so callers never
     * receive a Java null.
     */
    public static DeviceActiveOfflineCause getCauseByCode(int code){
        for (DeviceActiveOfflineCause cause : DeviceActiveOfflineCause.values()) {
            if (cause.getCode() == code) {
                return cause;
            }
        }
        return NULL;
    }

    private DeviceActiveOfflineCause(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
