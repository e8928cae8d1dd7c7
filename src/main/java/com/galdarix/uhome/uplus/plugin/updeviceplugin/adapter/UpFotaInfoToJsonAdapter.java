package com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter;

import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A board FOTA status: {upgradeStatus, upgradeErrInfo}; no status gives an empty object.
 */
public class UpFotaInfoToJsonAdapter {

    public static JSONObject execute(DeviceFotaStatusInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        if (info != null) {
            json.put("upgradeStatus", info.getUpgradeStatus());
            json.put("upgradeErrInfo", info.getUpgradeErrInfo());
        }
        return json;
    }
}
