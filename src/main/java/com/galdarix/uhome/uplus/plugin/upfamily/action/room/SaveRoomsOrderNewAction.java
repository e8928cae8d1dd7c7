/*
 * Checks a per-floor room ordering request and hands it to the family as a map from floor id to an
 * ordered list of room ids. Every sortList entry must have a non-blank floorId and a non-empty
 * rooms array. The first entry that fails, or any JSON read error, ends the call with an
 * illegal-argument result. Because all of this runs before the family lookup, a malformed request
 * is reported as such even for an unknown family. The family's save result is passed through
 * invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.room;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveRoomsOrderNewAction extends FamilyPluginBaseAction {

    public static final String ACTION = "saveRoomsOrderNewForFamily";

    public SaveRoomsOrderNewAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args,"familyId");
        final JSONArray sortListArray = FamilyPluginHelper.optJsonArray(args,"sortList");
        if(UpBaseHelper.isBlank(familyId) || sortListArray == null ||sortListArray.length() == 0){
            invokeIllegalArgument(args);
            return;
        }

        // HashMap keeps no floor order, and a floorId repeated in sortList replaces the earlier
        // entry; for example, two entries for "f1" leave only the second rooms list.
        Map<String,List<String>> roomsSort = new HashMap<>();
        for (int i = 0; i < sortListArray.length(); i++) {
            try {
                JSONObject obj = sortListArray.getJSONObject(i);
                // getString throws JSONException when the floorId key is missing, and the catch
                // below turns that into an illegal-argument result.
                String floorId = obj.getString("floorId");
                if(UpBaseHelper.isBlank(floorId)){
                    invokeIllegalArgument(args);
                    return;
                }

                JSONArray rooms = FamilyPluginHelper.optJsonArray(obj,"rooms");
                if(rooms == null || rooms.length() == 0){
                    invokeIllegalArgument(args);
                    return;
                }else {
                    List<String> roomList = new ArrayList<>();
                    // Room ids are collected in the order they appear in the array; a read error
                    // on any one entry fails the whole request.
                    for (int j = 0; j < rooms.length(); j++) {
                        String room = rooms.getString(j);
                        roomList.add(room);
                    }
                    roomsSort.put(floorId,roomList);
                }
            } catch (JSONException e) {
                invokeIllegalArgument(args);
                return;
            }
        }

        final Family family = up.getUser().getFamilyById(familyId);
        if(family == null){
            invokeFamilyNotExists();
            return;
        }

        family.saveRoomsOrderNew(roomsSort,upBaseResult -> invokeBaseResult(upBaseResult));
    }

    @Override
    public String getAction() {
        return ACTION;
    }

}
