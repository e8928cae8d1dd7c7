/*
 * Handles the "searchNormalResListForResource" call. It checks the type and the "name" argument,
 * then takes the list from the resource manager's synchronous searchNormalResList. The reply is
 * sent before execute returns: the converted list on success, 250002 for bad input, or 250000 if
 * conversion fails.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 查询普通资源列表
 */
public class UpSearchNormalResListAction extends UpResourcePluginAction {

    /**
     * 接口名称
     */
    public static final String ACTION = "searchNormalResListForResource";

    public UpSearchNormalResListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        UpPluginResourceLog.logger().info("UpSearchNormalResListAction execute arguments  = " + arguments);
        String resType = JsonUtil.optString(arguments, "type");
        String model = JsonUtil.optString(arguments, "name");

        // An empty or missing name, or a type the helper flags as invalid, ends the call with
        // 250002.
        if (TextUtils.isEmpty(model) || UpResourcePluginHelper.isInvalidNormalResType(resType)) {
            invokeIllegalArgument();
            return;
        }

        List<UpResourceInfo> resourceInfoList = UpPluginResourceManager.getInstance().getResourceManager().searchNormalResList(UpResourceType.fromText(resType), model);
        // No not-found failure is produced here; the returned list always goes to the success
        // path.
        invokeResInfoListSuccess(resourceInfoList);
    }
}
