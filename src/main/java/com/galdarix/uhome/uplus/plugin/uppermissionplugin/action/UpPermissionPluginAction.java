/*
 * Base class for the permission plugin actions. The constructor prepares the permission manager
 * singleton and records the calling platform. Subclasses report back through the two result
 * helpers, which wrap a code, a message and a body with ResultUtil and pass them to onResult.
 * getPermissionPluginRequest turns the incoming JSON permission list into a request object and
 * returns null on failure, so callers can answer with an invalid-parameter error.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.UpPermissionPluginManager;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.log.UpPermissionPluginLog;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.model.PermissionPluginRequest;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.util.PermissionConvert;

import org.json.JSONArray;

public abstract class UpPermissionPluginAction extends UpPluginAction {

    public UpPermissionPluginAction(PluginPlatform pluginPlatform) {
        // Runs on every construction, so each action instance triggers the manager's init before
        // the platform is set.
        UpPermissionPluginManager.getInstance().init();
        this.setPluginPlatform(pluginPlatform);
    }

    /**
     * 成功结果处理
     *
     * @param body 结果对象
     */
    protected void invokeSuccessResult(Object body) {
        String retCode = "000000";
        String retMsg = "执行成功";
        onResult(ResultUtil.createJsonResult(retCode, retMsg, body));
    }

    /**
     * 失败结果处理
     */
    protected void invokeFailureResult(String errorCode, String errorMsg) {
        String retCode = errorCode;
        String retMsg = errorMsg;
        // Six-character codes pass through unchanged. Any other code, such as the String.valueOf
        // of an integer provider error code, is replaced with 000001.
        retCode = coverCode(retCode);
        onResult(ResultUtil.createJsonResult(retCode, retMsg, null));
    }

    /**
     * 转换PermissionPluginRequest
     */
    protected PermissionPluginRequest getPermissionPluginRequest(JSONArray permissions) {
        PermissionPluginRequest permissionPluginRequest = null;
        // Any exception from the conversion is logged and swallowed, so the method returns null.
        try {
            permissionPluginRequest = PermissionConvert.getInstance().convertPermissionRequest(permissions);
        } catch (Exception exception) {
            UpPermissionPluginLog.logger().error("UpQueryPermission convert error", exception);
        }
        return permissionPluginRequest;
    }

    private String coverCode(String errorCode) {
        // 六位错误码直接返回
        if (errorCode.length() == 6) {
            return errorCode;
        }
        // Every case, and the default, only breaks, so each code not six characters long reaches
        // the same return below.
        switch (errorCode) {
            case "10000":
                break;
            case "10001":
                break;
            case "10002":
                break;
            case "10003":
                break;
            case "10004":
                break;
            default:
                break;
        }
        return "000001";
    }
}
