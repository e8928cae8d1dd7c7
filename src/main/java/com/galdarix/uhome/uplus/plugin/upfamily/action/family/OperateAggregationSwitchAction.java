/*
 * Sends per-family aggregation switch settings for the current user. execute requires a non-blank
 * "source" and a non-empty "familyAgg" array, and reports user-data-not-ready when there is no
 * user. getFamilyAggList converts the array into FamilyAgg entries, which are set on an
 * AggregationSwitchArgs together with the source. The args go to the user's
 * operateAggregationSwitch, and its result is passed to invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.args.AggregationSwitchArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperateAggregationSwitchAction extends FamilyPluginBaseAction {

    public static final String ACTION = "operateAggregationSwitchForFamily";

    public OperateAggregationSwitchAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(UpUserDomain userDomain, JSONObject args) throws Exception {
        String source = JsonUtil.optString(args, "source");
        JSONArray familyAggJsonArray = getJsonArray(args, "familyAgg");

        // This is logged before validation, so rejected inputs also appear in the debug log.
        FamilyPluginLogger.logger().debug("OperateDeviceCardStatusAction source = {}, familyAggJsonArray = {}", source, familyAggJsonArray);

        if (UpBaseHelper.isBlank(source) || familyAggJsonArray == null || familyAggJsonArray.length() == 0) {
            invokeIllegalArgument(args);
            return;
        }

        User user = userDomain.getUser();
        if (user == null) {
            invokeUserDataNotReady();
            return;
        }

        AggregationSwitchArgs aggregationSwitchArgs = new AggregationSwitchArgs();
        aggregationSwitchArgs.setSource(source);
        // Elements that fail to convert are skipped, so the list can be shorter than the array, or
        // even empty, and the call is still made with it.
        aggregationSwitchArgs.setFamilyAgg(getFamilyAggList(familyAggJsonArray));

        FamilyPluginLogger.logger().debug("UpFamilyPlugin operateAggregationSwitch args = {}", aggregationSwitchArgs);

        // The result, successful or not, is handed unchanged to invokeBaseResult.
        user.operateAggregationSwitch(aggregationSwitchArgs, result -> {
            invokeBaseResult(result);
        });
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Builds one FamilyAgg for each array element that is a JSON object. Each of the seven keys is
     * copied only if the element has it, and absent keys leave that field unset. For example,
     * [{"familyId":"f1","lightAgg":"x"}] yields one entry with only familyId and lightAgg set.
     */
    public List<AggregationSwitchArgs.FamilyAgg> getFamilyAggList(JSONArray familyAggJsonArray) {
        List<AggregationSwitchArgs.FamilyAgg> familyAggList = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (familyAggJsonArray == null || familyAggJsonArray.length() == 0) {
            return familyAggList;
        }

        // Each element is handled in its own try block, so a bad element affects only itself. For
        // example, in a three-element array whose second element is a string, getJSONObject throws
        // for that element, the error is logged, and the list ends with two entries.
        for (int i = 0; i < familyAggJsonArray.length(); i++) {
            try {
                JSONObject familyAggJsonObject = familyAggJsonArray.getJSONObject(i);
                if (familyAggJsonObject == null) {
                    continue;
                }

                AggregationSwitchArgs.FamilyAgg familyAgg = new AggregationSwitchArgs.FamilyAgg();
                if (familyAggJsonObject.has("familyId")) {
                    familyAgg.setFamilyId(familyAggJsonObject.getString("familyId"));
                }

                if (familyAggJsonObject.has("lightAgg")) {
                    familyAgg.setLightAgg(familyAggJsonObject.getString("lightAgg"));
                }

                if (familyAggJsonObject.has("curtainAgg")) {
                    familyAgg.setCurtainAgg(familyAggJsonObject.getString("curtainAgg"));
                }

                if (familyAggJsonObject.has("envAgg")) {
                    familyAgg.setEnvAgg(familyAggJsonObject.getString("envAgg"));
                }

                if (familyAggJsonObject.has("offlineAgg")) {
                    familyAgg.setOfflineAgg(familyAggJsonObject.getString("offlineAgg"));
                }

                if (familyAggJsonObject.has("nonnetAgg")) {
                    familyAgg.setNonnetAgg(familyAggJsonObject.getString("nonnetAgg"));
                }

                if (familyAggJsonObject.has("cameraAgg")) {
                    familyAgg.setCameraAgg(familyAggJsonObject.getString("cameraAgg"));
                }

                // The entry is added even when the element holds none of the seven keys, which
                // yields a FamilyAgg with no fields set.
                familyAggList.add(familyAgg);
            } catch (JSONException e) {
                FamilyPluginLogger.logger().error("UpFamilyPlugin operateAggregationSwitch getFamilyAggList e = {}", String.valueOf(e));
            }
        }

        return familyAggList;
    }
}
