/*
 * Handles getDeviceResForResource. It reads type, model, typeId, prodNo, deviceType and
 * deviceNetType, validates typeId and type, and builds a DeviceCondition from all six. The manager
 * gets that condition, a selector that returns the first candidate whose type text equals the
 * requested type, and the base-class callback and listener. execute itself answers at once with a
 * bare success. Type is kept in a field so the selector can read it.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceSelector;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.model.TaskResult;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import java.util.List;

import org.json.JSONObject;

public class UpGetDeviceResAction extends UpResourcePluginAction {
    public static final String ACTION = "getDeviceResForResource";
    /**
     * This field is written by execute and read by DeviceResSelector, so a later execute on the
     * same instance replaces it. typeId is also kept as a field, but only execute reads it.
     */
    private String type;
    private String typeId;

    public UpGetDeviceResAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        return true;
    }


    @Override
    public void execute(String service, JSONObject arguments, Activity context) {
        super.execute(service, arguments, context);
        UpPluginResourceLog.logger().info("UpGetDeviceResAction execute arguments  = " + arguments);
        type = JsonUtil.optString(arguments, "type");
        String model = JsonUtil.optString(arguments, "model");
        typeId = JsonUtil.optString(arguments, "typeId");
        String prodNo = JsonUtil.optString(arguments, "prodNo");
        String deviceType = JsonUtil.optString(arguments, "deviceType");
        String deviceNetType = JsonUtil.optString(arguments, "deviceNetType");

        // 非联网设备没有 typeId
        if (!deviceNetType.equals("nonNetDevice") && UpBaseHelper.isBlank(typeId)) {
            // typeId is required unless deviceNetType is exactly "nonNetDevice", and the
            // comparison is case-sensitive. With a blank typeId, "nonNetDevice" passes this check,
            // while any other deviceNetType value is rejected here.
            this.invokeIllegalArgument();
            return;
        }

        // Only type must be non-empty and a valid device resource type. model, prodNo and
        // deviceType may be empty and are passed to the condition exactly as read.
        if (TextUtils.isEmpty(type) || UpResourcePluginHelper.isInvalidDeviceResType(type)) {
            this.invokeIllegalArgument();
            return;
        }

        // typeId may still be blank at this point, but only for a request marked "nonNetDevice".
        UpResourceCondition.DeviceCondition condition = new UpResourceCondition
                .DeviceCondition(UpResourceType.fromText(type), model, typeId, prodNo, deviceType, deviceNetType);

        TaskResult task = new TaskResult();
        UpPluginResourceManager.getInstance()
                .getResourceManager()
                .getDeviceResource(condition, new DeviceResSelector(), getResourceCallback(task), createListener());
        // This reply acknowledges only that the lookup was started. The resource itself reaches
        // the caller through the callback built from task and the listener.
        this.onResult(this.createSuccessResult(null));

    }

    class DeviceResSelector implements UpResourceSelector {

        @Override
        public UpResourceInfo selectFrom(List<UpResourceInfo> source) {
            if (source == null || source.isEmpty()) {
                return null;
            }

            for (UpResourceInfo item : source) {
                String type = item.getType();
                // Unlike the common-resource selector, only type is compared here. The first info
                // of the requested type is returned whatever its name, and source order decides
                // among several.
                if (type == null || !type.equals(UpGetDeviceResAction.this.type)) {
                    continue;
                }
                return item;
            }
            return null;
        }
    }
}
