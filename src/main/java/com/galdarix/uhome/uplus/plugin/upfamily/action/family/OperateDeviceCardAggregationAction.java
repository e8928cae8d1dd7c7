/*
 * Handles the plugin action that rewrites a family's aggregated device card layout. execute reads
 * familyId and the aggCard array from params and rejects a blank id or a missing or empty array.
 * It then resolves the family through the domain's current user and converts the JSON entries into
 * AggCard objects with getAggCardList. Finally it hands the args to the family, whose callback
 * result is passed back through invokeBaseResult. Each early exit reports through a base-class
 * invoke helper and returns, so the family call is reached only after every check passes.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardAggregationArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperateDeviceCardAggregationAction extends FamilyPluginBaseAction {
    public static final String ACTION = "operateDeviceCardAggregationForFamily";

    public OperateDeviceCardAggregationAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain domain, JSONObject params) throws Exception {

        String familyId = JsonUtil.optString(params, "familyId");
        JSONArray aggCardJsonArray = getJsonArray(params, "aggCard");

        FamilyPluginLogger.logger().debug("OperateDeviceCardStatusAction familyId = {}, aggCardJsonArray = {}", familyId, aggCardJsonArray);

        // An empty aggCard array is rejected here as well, so from execute getAggCardList always
        // receives at least one element.
        if (UpBaseHelper.isBlank(familyId) || null == aggCardJsonArray || aggCardJsonArray.length() == 0) {
            invokeIllegalArgument(params);
            return;
        }

        Family family = null;

        // A null user is handled the same as an unknown family id: both lead to
        // invokeFamilyNotExists instead of an exception.
        User user = domain.getUser();
        if (null != user) {
            family = user.getFamilyById(familyId);
        }
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }

        DeviceCardAggregationArgs args = new DeviceCardAggregationArgs();

        args.setFamilyId(familyId);
        // Conversion can drop entries, and no check follows. If every entry is skipped, an empty
        // list is still sent to the family.
        args.setAggCard(getAggCardList(aggCardJsonArray));

        FamilyPluginLogger.logger().debug("UpFamilyPlugin operateDeviceCardAggregation args = {}", args);

        // The reply to the caller is produced only inside this callback, from the result the
        // family operation hands back.
        family.operateDeviceCardAggregation(args, result -> invokeBaseResult(result));

    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Builds one AggCard for each element that is a JSON object with an aggType key. Elements that
     * raise JSONException are logged and skipped. The returned list can therefore be shorter than
     * the input: for example, three entries where the second lacks aggType give two cards. A null
     * or empty array yields an empty list, never null.
     */
    public List<DeviceCardAggregationArgs.AggCard> getAggCardList(JSONArray aggCardJsonArray) {

        List<DeviceCardAggregationArgs.AggCard> aggCards = new ArrayList<>();

        if (null == aggCardJsonArray || aggCardJsonArray.length() == 0) {
            return aggCards;
        }

        for (int i = 0; i < aggCardJsonArray.length(); i++) {

            try {
                JSONObject aggCardJsonArrayJSONObject = aggCardJsonArray.getJSONObject(i);
                // A non-object element makes getJSONObject throw JSONException, which is caught
                // below. This check only covers a null return.
                if (null == aggCardJsonArrayJSONObject) {
                    continue;
                }
                DeviceCardAggregationArgs.AggCard aggCard = new DeviceCardAggregationArgs.AggCard();

                if (aggCardJsonArrayJSONObject.has("aggType")) {
                    aggCard.setAggType(aggCardJsonArrayJSONObject.getString("aggType"));
                } else {
                    // Entries without aggType are dropped silently, with no log, unlike malformed
                    // entries.
                    continue;
                }

                // Each of the three lists is optional. A missing key leaves its setter uncalled,
                // while an empty JSON array is still converted and set as an empty list.
                JSONArray sortListJSONArray = getJsonArray(aggCardJsonArrayJSONObject, "sortList");
                JSONArray bigCardListListJSONArray = getJsonArray(aggCardJsonArrayJSONObject, "bigCardList");
                JSONArray smallCardListJSONArray = getJsonArray(aggCardJsonArrayJSONObject, "smallCardList");

                FamilyPluginLogger.logger().debug("UpFamilyPlugin operateDeviceCardAggregation getAggCardList " +
                        "sortListJSONArray= {}, bigCardListListJSONArray = {}, smallCardListJSONArray = {}", sortListJSONArray, bigCardListListJSONArray, smallCardListJSONArray);

                if (null != sortListJSONArray) {
                    aggCard.setSortList(FamilyPluginHelper.getStringList(sortListJSONArray));
                }
                if (null != bigCardListListJSONArray) {
                    aggCard.setBigCardList(FamilyPluginHelper.getStringList(bigCardListListJSONArray));
                }
                if (null != smallCardListJSONArray) {
                    aggCard.setSmallCardList(FamilyPluginHelper.getStringList(smallCardListJSONArray));
                }

                aggCards.add(aggCard);
            } catch (JSONException e) {
                FamilyPluginLogger.logger().error("UpFamilyPlugin OperateDeviceCardAggregationAction getAggCardList e = {}", String.valueOf(e));
            }
        }

        return aggCards;
    }
}
