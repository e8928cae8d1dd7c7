/*
 * Handles the action that sets which aggregated devices are shown on, or hidden from, a family's
 * homepage. Both the devicesDisplayed and devicesHidden arrays must be present, and each is copied
 * element by element into a String array. familyId is then checked and the family resolved through
 * the current user. Last, setAggDeviceHomePageHidden is called with both arrays and a callback
 * that reports through invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetAggregationDeviceHomepageShowStatus extends FamilyPluginBaseAction {
    public static final String ACTION = "setAggregationDeviceHomepageHiddenForFamily";

    public SetAggregationDeviceHomepageShowStatus(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain domain, JSONObject params) throws Exception {

        String familyId = JsonUtil.optString(params, "familyId");

        JSONArray devicesDisplayedJson = getJsonArray(params, "devicesDisplayed");
        // Only a missing key is rejected. An empty array passes, giving a zero-length String
        // array.
        if (devicesDisplayedJson == null) {
            invokeIllegalArgument(params);
            return;
        }
        String[] displayDevices = new String[devicesDisplayedJson.length()];
        for (int i = 0; i < devicesDisplayedJson.length(); i++) {
            // getString can throw JSONException. It is not caught here, so it propagates out of
            // execute, which declares throws Exception.
            displayDevices[i] = devicesDisplayedJson.getString(i);
        }

        // Same rule as the displayed list: the key must exist, but the array may be empty.
        JSONArray devicesHiddenJson = getJsonArray(params, "devicesHidden");
        if (devicesHiddenJson == null) {
            invokeIllegalArgument(params);
            return;
        }
        String[] hiddenDevices = new String[devicesHiddenJson.length()];
        for (int i = 0; i < devicesHiddenJson.length(); i++) {
            hiddenDevices[i] = devicesHiddenJson.getString(i);
        }

        FamilyPluginLogger.logger().debug("OperateDeviceCardStatusAction familyId = {}, displayDevices = {}， hiddenDevices = {}",
                familyId,
                displayDevices,
                hiddenDevices);

        // familyId is checked only after both arrays are parsed. A request lacking both an array
        // and a familyId gets the same illegal-argument reply either way.
        if (UpBaseHelper.isBlank(familyId)) {
            invokeIllegalArgument(params);
            return;
        }

        Family family = null;

        // A null user leaves family null, which produces the family-not-found reply.
        User user = domain.getUser();
        if (null != user) {
            family = user.getFamilyById(familyId);
        }
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }

        FamilyPluginLogger.logger().debug("UpFamilyPlugin setAggDeviceHomePageHidden familyId = {}", familyId);

        // The id is passed again explicitly alongside the family that was already resolved from
        // it.
        family.setAggDeviceHomePageHidden(familyId,displayDevices,hiddenDevices,result -> invokeBaseResult(result));

    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
