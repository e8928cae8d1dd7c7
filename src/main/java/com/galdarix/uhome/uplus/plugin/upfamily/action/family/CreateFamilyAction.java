/*
 * Creates a new family for the user and answers with the new family's id. The input is a name,
 * plus an optional position, an optional location and optional room names. execute validates the
 * location and the name, copies the values into a CreateFamilyArgs, and parses the room names with
 * the helper. It then hands the args to the user's createFamily, and the callback puts the
 * result's extra data into the reply under "familyId".
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateFamilyAction extends FamilyPluginBaseAction {
    public static final String ACTION = "createFamilyForFamily";

    /**
     * These are fields, not locals. They are assigned only when a request carries a
     * "familyLocation" object, so otherwise they keep whatever values they already held on this
     * instance.
     */
    private String longitude;
    private String latitude;
    private String cityCode;

    public CreateFamilyAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(UpUserDomain userDomain, JSONObject args) {
        String familyName = JsonUtil.optString(args, "familyName");
        String position = JsonUtil.optString(args, "familyPosition");
        JSONObject location = args.optJSONObject("familyLocation");
        // The location is optional, but when it is present both longitude and latitude must be
        // non-blank. cityCode may be blank.
        if (null != location) {
            longitude = JsonUtil.optString(location, "longitude");
            latitude = JsonUtil.optString(location, "latitude");
            cityCode = JsonUtil.optString(location, "cityCode");

            if (UpBaseHelper.isBlank(longitude) || UpBaseHelper.isBlank(latitude)) {
                invokeIllegalArgument(args);
                return;
            }
        }

        if (UpBaseHelper.isBlank(familyName)) {
            invokeIllegalArgument(args);
            return;
        }

        CreateFamilyArgs createFamilyArgs = CreateFamilyArgs.create();
        createFamilyArgs.setName(familyName);
        createFamilyArgs.setPosition(position);
        createFamilyArgs.setLongitude(longitude);
        createFamilyArgs.setLatitude(latitude);
        createFamilyArgs.setCityCode(cityCode);

        // A room-name array that fails to parse throws JSONException, and the request is then
        // rejected as an illegal argument before createFamily is called.
        JSONArray roomNamesjRrr = FamilyPluginHelper.optJsonArray(args, "roomNames");
        List<CreateFamilyArgs.RoomArgs> roomArgsList = null;
        try {
            roomArgsList = FamilyPluginHelper.parseFamilyRoomArgs(roomNamesjRrr);
        } catch (JSONException e) {
            invokeIllegalArgument(args);
            return;
        }
        createFamilyArgs.setRoomArgs(roomArgsList);

        userDomain.getUser().createFamily(createFamilyArgs, result -> {
            if (result.isSuccessful()) {
                JSONObject familyId = new JSONObject();
                try {
                    // If writing the id throws, the error is only printed and success is still
                    // sent with whatever the object holds.
                    FamilyPluginHelper.putJsonDefaultEmptyStr(familyId, "familyId", result.getExtraData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onResult(createSuccessResult(familyId));
            } else {
                invokeFailureResult(result);
            }
        });
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
