/*
 * Turns SDK progress enums into short lowercase stage strings for callers of the plugin. The two
 * methods treat unknown values differently: bind progress gives null, while router-info progress
 * gives an empty string.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.usdk.bind.BindProgress;

public class BindProgressUtil {

    /**
     * Several SDK stages fold into one string; for example, CONNECT_DEVICE and
     * START_NETWORKING_MODE both give "connect".
     */
    public static String bindProgressTransform(BindProgress progress)
    {
        // Null input returns null here, not an empty string.
        if(progress == null)
            return null;

        String desc = null;
        switch (progress)
        {
            case CONNECT_DEVICE:
            case START_NETWORKING:
            case START_NETWORKING_MODE:
                desc = "connect"; //连接设备, 开始配网
                break;
            case SEND_CONFIG_INFO:
                desc = "config"; //开始下发配置
                break;
            case VERIFICATION:
                desc = "verification"; //设备端验证
                break;
            case START_BIND_SLAVE_DEVICE:
            case BIND_DEVICE:
                desc = "bind"; //设备绑定中
                break;
            case BIND_DEVICE_SUCCESS:
                desc = "success"; //绑定成功
                break;
            case BIND_PROGRESS_CONNECT_FAILURE:
                desc = "failure"; //配网失败
                break;
            // Any unmapped stage is logged at debug level and leaves desc null, so callers can get
            // null even when the input is not null.
            default:
                UsdkPluginLog.logger().debug("bindProgressTransform unknown BindProgress = {}", progress);
        }

        return desc;
    }

    public static String updateRouterInfoProgressTransform(UpdateProgress progress)
    {
        // Null input gives "" here, unlike bindProgressTransform.
        if(progress == null)
            return "";

        String desc = "";
        // There is no default branch, so any other UpdateProgress value falls through and returns
        // "".
        switch (progress)
        {
            case UPDATE_PROGRESS_CONNECTING:
                desc = "connect"; //连接设备
                break;
            case UPDATE_PROGRESS_CONFIGING:
                desc = "config"; //设置路由器信息
                break;
            case UPDATE_PROGRESS_UPDATING:
                desc = "update";
                break;
        }

        return desc;
    }
}
