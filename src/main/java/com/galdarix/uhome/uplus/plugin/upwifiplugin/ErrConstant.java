/*
 * Collects the WiFi plugin's error codes and their messages as string constants in two nested
 * interfaces, ErrCode and ErrInfo. A code and its message share the same constant name. Codes
 * 800001 to 800008 cover system, support, switch, permission, list and state errors. Codes 160001
 * to 160006 cover WiFi availability, location permission and scan results. OPERATE_FAIL is
 * "000001".
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin;

public final class ErrConstant {

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants.
     * Keeping them as strings preserves leading zeros such as those in "000001".
     */
    public interface ErrCode {
        /**
         * 系统错误码
         */
        String SYS_ERROR = "800001";
        /**
         * 设备或系统不支持的错误码
         */
        String NOT_SUPPORT_ERROR = "800002";
        /**
         * 位置服务开关错误码
         */
        String LOCATION_OFF_ERROR = "800004";
        /**
         * 权限请求错误码
         */
        String REQUEST_PERMISSION_ERROR = "800005";
        /**
         * 获取wifi列表错误码
         */
        String GET_WIFI_LIST_ERROR = "800006";

        /**
         * 蓝牙开关错误码
         */
        String BLE_OFF_ERROR = "800007";

        /**
         * 无权限错误码
         */
        String NO_PERMISSION = "160002";

        /**
         * wifi开关错误码
         */
        String WIFI_OFF_ERROR = "800003";
        /**
         * wifi状态错误
         */
        String WIFI_STATE_ERROR = "800008";
        /**
         * wifi不可用
         */
        String WIFI_DISABLED = "160001";
        /**
         * 扫描超时
         */
        String SCAN_TIMEOUT = "160003";
        /**
         * 扫描禁止
         */
        String SCAN_PERMISSION_FORBID = "160004";
        /**
         * 扫描结果为空
         */
        String SCAN_EMPTY = "160005";
        /**
         * 结果中不包含当前连接的wifi
         */
        String SCAN_NOT_CONTAIN_CONNECT = "160006";
        /**
         * 操作失败错误码
         */
        String OPERATE_FAIL = "000001";
    }

    /**
     * The pairing with ErrCode is not complete: WIFI_CONNECTING_ERROR has no code in ErrCode, and
     * ErrCode.WIFI_STATE_ERROR has no message here.
     */
    public interface ErrInfo {
        /**
         * 系统错误信息
         */
        String SYS_ERROR = "系统错误";
        /**
         * 设备或系统不支持的错误信息
         */
        String NOT_SUPPORT_ERROR = "该协议类型不支持";
        String WIFI_OFF_ERROR = "WiFi开关未开启";
        String LOCATION_OFF_ERROR = "定位开关未开启";
        String BLE_OFF_ERROR = "蓝牙开关未开启";
        String REQUEST_PERMISSION_ERROR = "权限未开启或请求权限失败";
        String GET_WIFI_LIST_ERROR = "获取WIFI列表失败";
        /**
         * This message is about location permission and pairs with code 160002, not with
         * REQUEST_PERMISSION_ERROR.
         */
        String NO_PERMISSION = "获取位置权限失败";
        /**
         * wifi不可用错误提示
         */
        String WIFI_DISABLED = "当前wifi不可用";
        String SCAN_PERMISSION_FORBID = "扫描wifi需要位置权限";
        String SCAN_TIMEOUT = "扫描超时";
        String SCAN_EMPTY = "未扫描到相关wifi列表信息";
        String SCAN_NOT_CONTAIN_CONNECT = "最近一次扫描到的wifi列表中未找到当前链接的wifi信息";
        String WIFI_CONNECTING_ERROR = "正在连接WIFI中";
        /**
         * 操作失败错误提示
         */
        String OPERATE_FAIL = "操作失败";
    }
}
