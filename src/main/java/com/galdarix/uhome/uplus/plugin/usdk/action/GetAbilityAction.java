/*
 * Reads the FOTA ability of one device synchronously and returns it as a FOTAAbility, or returns
 * an empty result when the device reports none.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.uplus.plugin.usdk.model.FOTAAbility;
import com.galdarix.uhome.usdk.api.FOTAAbilityInfo;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;

import org.json.JSONObject;

public class GetAbilityAction extends BasePluginAction {
    public static final String ACTION = "getFOTAAbilityForUSDKPlugin";

    public GetAbilityAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginName, JSONObject paramJson) {
        String deviceId = JsonUtil.optString(paramJson, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(paramJson);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        // A null ability is not an error: the call ends with result() and no data.
        FOTAAbilityInfo fotaAbilityInfo = device.getFOTAAbilityInfo();
        if (fotaAbilityInfo != null) {
            FOTAAbility ability = new FOTAAbility();
            // Channel and connection state are sent as enum ordinals, so their numbers follow the
            // declaration order of those enums, with the first constant giving 0. Reordering
            // either enum changes what callers receive.
            ability.setFOTAChannel(fotaAbilityInfo.getFotaChannel().ordinal());
            ability.setConnectionState(fotaAbilityInfo.getConnectionState().ordinal());
            // Sleep state uses the enum's own getCode value instead of its ordinal.
            ability.setSleepState(fotaAbilityInfo.getSleepState().getCode());
            ability.setFOTAFunctionVersion(fotaAbilityInfo.getFotaFunctionVersion());
            log.debug("ability = {}", ability);
            result(ability);
        } else {
            result();
        }
    }
}
