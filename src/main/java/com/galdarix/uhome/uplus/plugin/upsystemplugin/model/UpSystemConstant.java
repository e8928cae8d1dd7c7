/*
 * Holds the result codes and info texts that UpSystemPluginAction puts into its callbacks.
 * Success, failure and H5 illegal argument use the 00000x codes, while Flutter illegal argument
 * and unsupported use 90000x.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.model;

public class UpSystemConstant {
    //参数不合法
    public static final String ILLEGAL_ARGUMENT_CODE_H5  ="000002";
    public static final String ILLEGAL_ARGUMENT_CODE_FLUTTER  ="900003";
    public static final String ILLEGAL_PARAM  = "参数无效";

    //执行失败
    public static final String FAILURE_CODE = "000001";
    public static final String FAILURE_INFO = "执行失败";

    //系统不支持
    public static final String SYSTEM_UN_SUPPORT_CODE = "900004";
    public static final String SYSTEM_UN_SUPPORT_PARAM = "设备不支持";

    //执行成功
    public static final String SUCCESS_CODE = "000000";
    public static final String SUCCESS_INFO = "执行成功";
}
