/*
 * Handles the plugin call that confirms a firmware-over-the-air step on a device on the user's
 * behalf. deviceId, traceID and firmwareID must all be non-blank or execute throws before touching
 * the SDK. The device is then looked up in the device manager singleton and, if present, receives
 * the confirmation with a callback that reports the outcome.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class UserConfirmFOTAAction extends BasePluginAction {

    public final static String ACTION = "userConfirmFOTAForUSDKPlugin";

    /**
     * JSON keys for the request values that are passed on to userConfirmFOTA.
     */
    public final static String TRACE_ID = "traceID";

    public final static String FW_ID = "firmwareID";

    public final static String TASK_STATUS = "taskStatus";

    public UserConfirmFOTAAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String url, JSONObject param) {
        String deviceId = JsonUtil.optString(param, "deviceId");
        String traceID = JsonUtil.optString(param, TRACE_ID);
        String firmwareID = JsonUtil.optString(param, FW_ID);
        // Any one blank value fails the whole call; for example, a request with deviceId and
        // traceID but an empty firmwareID throws with param.
        if (StringsUtil.isNullOrBlank(deviceId) || StringsUtil.isNullOrBlank(traceID) ||
                StringsUtil.isNullOrBlank(firmwareID)) {
            throw new com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException(param);
        }

        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        uSDKDevice device = manager.getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        device.userConfirmFOTA(traceID, firmwareID, true, new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                result();
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                if (uSDKError != null) {
                    // Unlike the other actions, the failure result is built here directly, from
                    // the error's numeric code turned into a string and from its description.
                    onResult(createFailureResult(String.valueOf(uSDKError.getCode()), uSDKError.getDescription()));
                }
            }
        });
    }
}
