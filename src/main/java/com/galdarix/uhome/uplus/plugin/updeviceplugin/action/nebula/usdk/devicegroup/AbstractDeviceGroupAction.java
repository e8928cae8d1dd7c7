package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup;

import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.CallUsdkDeviceAction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-group actions: a list of members as the device SDK knows them is answered as
 * [{deviceId, typeId, typeName, typeCode, model, prodNo, parentId, subDevNo}].
 */
public abstract class AbstractDeviceGroupAction<T> extends CallUsdkDeviceAction<T> {

    public AbstractDeviceGroupAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    protected void handleDeviceBaseInfoListResult(List<UpDeviceBaseInfo> baseInfoList) throws JSONException {
        JSONArray array = new JSONArray();
        if (baseInfoList != null) {
            for (UpDeviceBaseInfo info : baseInfoList) {
                JSONObject json = new JSONObject();
                json.put("deviceId", info.deviceId());
                json.put("typeId", info.typeId());
                json.put("typeName", info.typeName());
                json.put("typeCode", info.typeCode());
                json.put("model", info.model());
                json.put("prodNo", info.prodNo());
                json.put("parentId", info.parentId());
                json.put("subDevNo", info.subDevNo());
                array.put(json);
            }
        }
        invokeSuccessResult(array);
    }
}
