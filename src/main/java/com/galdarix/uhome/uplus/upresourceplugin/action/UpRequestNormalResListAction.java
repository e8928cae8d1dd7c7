/*
 * Handles the "requestNormalResListForResource" call. It checks the type and the "name" argument,
 * then asks the shared resource manager for the list asynchronously. The callback turns the
 * outcome into either the converted list or failure 250006. Bad input is answered at once with
 * 250002.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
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
 * 请求普通资源列表
 */
public class UpRequestNormalResListAction extends UpResourcePluginAction {

    /**
     * 接口名称
     */
    public static final String ACTION = "requestNormalResListForResource";

    public UpRequestNormalResListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        UpPluginResourceLog.logger().info("UpRequestNormalResListAction execute arguments  = " + arguments);
        String resType = JsonUtil.optString(arguments, "type");
        // The resource name comes from the "name" argument, not "model", although it is held in a
        // variable named model.
        String model = JsonUtil.optString(arguments, "name");

        // TextUtils.isEmpty counts both null and "" as empty, so a missing name is rejected the
        // same way as a blank one.
        if (TextUtils.isEmpty(model) || UpResourcePluginHelper.isInvalidNormalResType(resType)) {
            invokeIllegalArgument();
            return;
        }

        UpResourceListCallback callback = new UpResourceListCallback() {
            @Override
            public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                // Any unsuccessful or null result becomes 250006, so the caller cannot tell "not
                // found" apart from other failures.
                invokeResResultList(result, "250006", "资源不存在");
            }
        };

        UpPluginResourceManager.getInstance().getResourceManager().requestNormalResList(UpResourceType.fromText(resType), model, callback, false);
    }
}
