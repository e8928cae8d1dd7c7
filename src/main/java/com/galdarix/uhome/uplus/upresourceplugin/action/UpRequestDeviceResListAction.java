/*
 * Handles the "requestDeviceResListForResource" call. It reads the device fields from the JSON
 * arguments and checks them, then asks the shared resource manager for the matching resource list
 * without waiting for it. Invalid input gets an immediate 250002 reply and no request is made.
 * Otherwise the reply comes later from the callback, which hands the result to the base class's
 * invokeResResultList.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceListCallback;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 请求设备资源列表
 */
public class UpRequestDeviceResListAction extends UpResourcePluginAction {

    /**
     * 接口名称
     */
    public static final String ACTION = "requestDeviceResListForResource";

    public UpRequestDeviceResListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        UpPluginResourceLog.logger().info("UpRequestDeviceResListAction execute arguments  = " + arguments);

        String resType = JsonUtil.optString(arguments, "type");
        String model = JsonUtil.optString(arguments, "model");
        String typeId = JsonUtil.optString(arguments, "typeId");
        String prodNo = JsonUtil.optString(arguments, "prodNo");
        String deviceType = JsonUtil.optString(arguments, "deviceType");
        String deviceNetType = JsonUtil.optString(arguments, "deviceNetType");

        // typeId is only optional for non-networked devices. For example, deviceNetType
        // "nonNetDevice" with an empty typeId passes, while any other deviceNetType with a blank
        // typeId is rejected.
        if ((!deviceNetType.equals(NON_NET_DEVICE)) && (UpBaseHelper.isBlank(typeId))) {
            invokeIllegalArgument();
            return;
        }

        // The type check runs second. A request that breaks both rules still gets a single
        // illegal-argument reply, from the first check.
        if (UpResourcePluginHelper.isInvalidDeviceResType(resType)) {
            invokeIllegalArgument();
            return;
        }

        // All six strings are passed as read; only the type is converted from its text form.
        UpResourceCondition.DeviceCondition condition = new UpResourceCondition.DeviceCondition(UpResourceType.fromText(resType), model, typeId, prodNo, deviceType, deviceNetType);

        UpResourceListCallback callback = new UpResourceListCallback() {
            @Override
            public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                // A null or unsuccessful result is reported as 250006, whatever caused it.
                invokeResResultList(result, "250006", "资源不存在");
            }
        };

        // execute returns without replying here; the plugin's answer is produced only inside the
        // callback above.
        UpPluginResourceManager.getInstance().getResourceManager().requestDeviceResList(condition, callback, false);
    }
}
