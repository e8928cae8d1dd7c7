/*
 * Handles getCommonResForResource. It checks that type and name are non-empty and that type is a
 * valid normal-resource type, then asks the resource manager for the common resource. The manager
 * receives a selector that picks, from the candidate infos, the first whose type text and name
 * both equal the request's. The manager also gets the base-class callback and listener. execute
 * itself replies at once with a bare success. The request's type and name are kept in fields so
 * the inner selector can read them.
 */
package com.galdarix.uhome.uplus.upresourceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.resource.UpResourceSelector;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceLog;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceManager;
import com.galdarix.uhome.uplus.upresourceplugin.model.TaskResult;
import com.galdarix.uhome.uplus.upresourceplugin.util.UpResourcePluginHelper;

import java.util.List;

import org.json.JSONObject;

public class UpGetCommonResAction extends UpResourcePluginAction {

    public static final String ACTION = "getCommonResForResource";

    /**
     * Both fields are written by execute and read by NormalResSelector. The selector therefore
     * compares against the values from the latest execute on this instance.
     */
    private String name;
    private String type;

    public UpGetCommonResAction(PluginPlatform pluginPlatform) {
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
        UpPluginResourceLog.logger().info("UpGetCommonResAction execute arguments  = " + arguments);
        type = JsonUtil.optString(arguments, "type");
        name = JsonUtil.optString(arguments, "name");
        // Any one failing check gives the same illegal-argument reply. For example, name "a" with
        // an empty type is rejected before the type is checked against the helper.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type) || UpResourcePluginHelper.isInvalidNormalResType(type)) {
            this.invokeIllegalArgument();
            return;
        }

        TaskResult task = new TaskResult();
        UpPluginResourceManager.getInstance()
                .getResourceManager()
                .getCommonResource(UpResourceType.fromText(type), name, new NormalResSelector(), getResourceCallback(task), createListener());
        // This success only acknowledges that the request was handed to getCommonResource.
        // Whatever the resource lookup yields goes to the callback built from task and the
        // listener.
        this.onResult(this.createSuccessResult(null));

    }

    class NormalResSelector implements UpResourceSelector {

        @Override
        public UpResourceInfo selectFrom(List<UpResourceInfo> source) {
            if (source == null || source.isEmpty()) {
                return null;
            }

            for (UpResourceInfo item : source) {
                String type = item.getType();
                String name = item.getName();
                // Type is compared as raw text with equals, so the match is case-sensitive. An
                // info whose type text differs from the request only in case is skipped.
                if (type == null || !type.equals(UpGetCommonResAction.this.type)) {
                    continue;
                }

                if (TextUtils.isEmpty(name) || !name.equals(UpGetCommonResAction.this.name)) {
                    continue;
                }
                // The first info matching both type and name wins, so source order decides among
                // duplicates. If none matches, null is returned, as it is for a null or empty
                // source.
                return item;
            }
            return null;
        }
    }
}
