/*
 * Pairs each bind or connection failure with a return code, kept as a string, and a display
 * message, both exposed through getters.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind;

public enum BindError {

    BIND_ERROR_DEVICE_NOT_EXIST("900005", "设备信息不存在"),
    BIND_ERROR_DEVICE_NOT_IN_CONFIGURATION_MODE("900006", "设备不在配置模式"),
    BIND_ERROR_DEVICE_CONFIG_TYPE_NOT_MATCH("900007", "设备当前的配置方式与接口不匹配"),
    BIND_ERROR_DEVICE_STATUS_NOT_READY("900008", "网关设备未就绪"),
    /**
     * This is the one entry whose code sits outside the 9000xx range, and it describes the
     * connection step rather than device state.
     */
    QC_ERROR_QC_CONNECT_FAIL_OR_TIMEOUT("500002", "连接失败或超时"),
    ;
    private String retCode;
    private String retInfo;

    private BindError(String retCode, String retInfo) {
        this.retCode = retCode;
        this.retInfo = retInfo;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public String getRetCode() {
        return retCode;
    }

}
