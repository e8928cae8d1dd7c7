/*
 * Handles the action that updates a family's device card display state. execute reads familyId
 * plus four optional string lists: big, small and middle cards, and card order. Only familyId is
 * required. It then looks up the family through the current user and passes the assembled args to
 * the family, with a callback that reports through invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardStatusArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperateDeviceCardStatusAction extends FamilyPluginBaseAction {
    public static final String ACTION = "operateDeviceCardStatusForFamily";

    public OperateDeviceCardStatusAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain domain, JSONObject params) throws Exception {

        String familyId = JsonUtil.optString(params, "familyId");
        JSONArray bigCardJsonArray = getJsonArray(params, "bigCardList");
        JSONArray smallCardJsonArray = getJsonArray(params, "smallCardList");
        JSONArray middleCardJsonArray = getJsonArray(params, "middleCardList");
        JSONArray cardOrderJsonArray = getJsonArray(params, "cardOrderList");

        FamilyPluginLogger.logger().debug("OperateDeviceCardStatusAction familyId = {}, cardOrderJsonArray = {}, " +
                "bigCardJsonArray = {}, smallCardJsonArray = {}, middleCardJsonArray = {}", familyId, cardOrderJsonArray, bigCardJsonArray, smallCardJsonArray, middleCardJsonArray);

        // Only familyId is mandatory. A request carrying just a familyId still reaches the family
        // call, with no lists set.
        if (UpBaseHelper.isBlank(familyId)) {
            invokeIllegalArgument(params);
            return;
        }

        Family family = null;

        // A missing user falls through to the family-not-found reply, the same as an unknown id.
        User user = domain.getUser();
        if (null != user) {
            family = user.getFamilyById(familyId);
        }
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }

        DeviceCardStatusArgs args = new DeviceCardStatusArgs();

        args.setFamilyId(familyId);
        // Each list is set only when its key is present. A missing key leaves that field untouched
        // on the args, while an empty array is set as an empty list.
        if (bigCardJsonArray != null) {
            args.setBigCardList(FamilyPluginHelper.getStringList(bigCardJsonArray));
        }
        if (smallCardJsonArray != null) {
            args.setSmallCardList(FamilyPluginHelper.getStringList(smallCardJsonArray));
        }
        if (middleCardJsonArray != null) {
            args.setMiddleCardList(FamilyPluginHelper.getStringList(middleCardJsonArray));
        }
        if (cardOrderJsonArray != null) {
            args.setCardOrderList(FamilyPluginHelper.getStringList(cardOrderJsonArray));
        }

        FamilyPluginLogger.logger().debug("UpFamilyPlugin operateDeviceCardStatus args = {}", args);

        // The result reaches the caller only through this callback. execute itself returns nothing
        // to report.
        family.operateDeviceCardStatus(args, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
