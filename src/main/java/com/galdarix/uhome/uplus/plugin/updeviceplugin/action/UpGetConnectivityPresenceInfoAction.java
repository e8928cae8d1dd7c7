/*
 * Looks up the connectivity presence info of one device by its deviceId and returns it as JSON,
 * synchronously on the calling thread. A missing deviceId fails as an argument error, and an
 * unknown device succeeds with no data. A found entry yields presenceCode plus a popupTipInfo
 * object holding title and subTitle.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.updevice.UpConnectivityPresenceManager;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.model.ConnectivityPresenceInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpGetConnectivityPresenceInfoAction extends UpDevicePluginAction {

    public static final String ACTION_NAME = "getConnectivityPresenceInfo";
    public static final String CLASS_NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpGetConnectivityPresenceInfoAction";

    private static final String PRESENCE_CODE_KEY = "presenceCode";

    private static final String POP_UP_TIPS_KEY = "popupTipInfo";

    private static final String TITLE_KEY = "title";

    private static final String SUBTITLE_KEY = "subTitle";

    public UpGetConnectivityPresenceInfoAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String pluginUnid, JSONObject argument, Activity activity) {
        super.execute(pluginUnid, argument, activity);

        String deviceId = JsonUtil.optString(argument, "deviceId");
        // An empty or absent deviceId gives 900003 with the argument JSON in the info, and nothing
        // is looked up.
        if (TextUtils.isEmpty(deviceId)) {
            invokeArgumentFailureResult(argument);
            return;
        }
        ConnectivityPresenceInfo connectivityPresenceInfo = UpConnectivityPresenceManager.getConnectivityPresenceInfoBy(deviceId);
        JSONObject presenceInfo = new JSONObject();
        try {
            // A device with no info is not an error: the caller gets 000000 with null data.
            if (connectivityPresenceInfo == null) {
                invokeSuccessResult(null);
                return;
            }
            presenceInfo.put(PRESENCE_CODE_KEY, connectivityPresenceInfo.getPresenceCode());
            JSONObject popupTipInfo = new JSONObject();
            // The tip info is nested as {"title":…, "subTitle":…} under popupTipInfo.
            popupTipInfo.put(TITLE_KEY, connectivityPresenceInfo.getPopUpTipInfo().getTitle());
            popupTipInfo.put(SUBTITLE_KEY, connectivityPresenceInfo.getPopUpTipInfo().getSubtitle());
            presenceInfo.put(POP_UP_TIPS_KEY, popupTipInfo);

            Log.logger().info("UpGetConnectivityPresenceInfoAction execute success, deviceId = {}, presenceInfo = {}", deviceId, presenceInfo);
            invokeSuccessResult(presenceInfo);
        } catch (JSONException e) {
            Log.logger().error("UpGetConnectivityPresenceInfoAction execute error, deviceId = {}, e = {}", deviceId, e.toString());
            // FAILURE is neither INVALID nor TIMEOUT, so this sends 900000 操作失败.
            invokeFailureResult(UpDeviceResult.ErrorCode.FAILURE);
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

}
