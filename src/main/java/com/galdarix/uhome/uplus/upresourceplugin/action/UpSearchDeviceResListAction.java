/*
 * Handles the "searchDeviceResListForResource" call. It uses the same argument rules and
 * DeviceCondition as the device request action. Unlike that action, it asks the resource manager's
 * searchDeviceResList synchronously and replies within execute using the returned list. A bad
 * argument gives 250002; a conversion failure gives 250000.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 查询设备资源列表
 */
public class UpSearchDeviceResListAction extends UpResourcePluginAction {

    /**
     * 接口名称
     */
    public static final String ACTION = "searchDeviceResListForResource";

    public UpSearchDeviceResListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        UpPluginResourceLog.logger().info("UpSearchDeviceResListAction execute arguments  = " + arguments);
        String resType = JsonUtil.optString(arguments, "type");
        String model = JsonUtil.optString(arguments, "model");
        String typeId = JsonUtil.optString(arguments, "typeId");
        String prodNo = JsonUtil.optString(arguments, "prodNo");
        String deviceType = JsonUtil.optString(arguments, "deviceType");
        String deviceNetType = JsonUtil.optString(arguments, "deviceNetType");

        // typeId may be blank only when deviceNetType equals NON_NET_DEVICE; otherwise the call is
        // rejected with 250002.
        if ((!deviceNetType.equals(NON_NET_DEVICE)) && (UpBaseHelper.isBlank(typeId))) {
            invokeIllegalArgument();
            return;
        }

        // This check runs after the typeId check, so only the first failure is reported.
        if (UpResourcePluginHelper.isInvalidDeviceResType(resType)) {
            invokeIllegalArgument();
            return;
        }

        UpResourceCondition.DeviceCondition condition = new UpResourceCondition.DeviceCondition(UpResourceType.fromText(resType), model, typeId, prodNo, deviceType, deviceNetType);
        // The call returns the list directly, so the reply is sent before execute returns.
        List<UpResourceInfo> resourceInfoList = UpPluginResourceManager.getInstance().getResourceManager().searchDeviceResList(condition);
        // There is no not-found branch here: whatever list comes back is converted and sent as a
        // success. If conversion throws, the reply becomes 250000.
        invokeResInfoListSuccess(resourceInfoList);
    }
}
