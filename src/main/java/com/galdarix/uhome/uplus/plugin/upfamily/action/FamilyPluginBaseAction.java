/*
 * Shared base for the family plugin's actions: it turns a platform call into a call on the
 * subclass's domain-level execute and turns outcomes into JSON replies sent through onResult. The
 * outer execute logs the arguments, fetches the user domain from the plugin manager singleton and
 * runs the subclass, converting any thrown exception into the 999999 unknown-error reply.
 * Subclasses reply through the invoke helpers, which pair fixed codes with Chinese messages, or
 * pass a UpBaseResult to invokeBaseResult, invokeBaseJsonResult or handleBatchDeviceResult, where
 * success uses code 000000 and failure forwards the result's own code and info.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action;

import android.app.Activity;

import com.google.gson.Gson;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.device.DeviceList;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.UpFamilyPluginManager;
import com.galdarix.uhome.uplus.plugin.upfamily.model.BatchProcessDeviceList;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FamilyPluginBaseAction extends UpPluginAction {

    /**
     * One Gson per action instance, used to serialise batch device results into JSON.
     */
    protected Gson gson;


    public FamilyPluginBaseAction(PluginPlatform platform) {
        gson = new Gson();
        // The manager guards init with a flag, so constructing many actions sets up logging only
        // once.
        UpFamilyPluginManager.getInstance().init();
        setPluginPlatform(platform);
    }

    @Override
    protected <ExtraData> JSONObject createSuccessResult(ExtraData extraData) {
        // Every success reply uses code 000000 and carries extraData as its payload.
        return ResultUtil.createJsonResult("000000", "操作成功", extraData);
    }

    @Override
    public void execute(String resultKey, JSONObject args, Activity activity) {
        super.execute(resultKey, args, activity);
        FamilyPluginLogger.logger().info("action = {}, argument = {}", getAction(), args);
        try {
            // The manager supplies the domain, fetching it from the injection helper on first use
            // unless one was set; any exception from the subclass, such as a JSONException for a
            // missing argument, ends in the 999999 reply below.
            execute(UpFamilyPluginManager.getInstance().getUserDomain(), args);
        } catch (Exception e) {
            FamilyPluginLogger.logger().error("action:{}, error info:{} ",getAction(),e.toString(),e);
            invokeUnknownError();
        }
    }

    /**
     * Subclasses do the work here and must reply through onResult, normally by way of the invoke
     * helpers; this class sends nothing if the method returns without replying.
     */
    public abstract void execute(UpUserDomain domain, JSONObject args) throws Exception;


    protected JSONObject optJsonObject(JSONObject jsonObject, String key) throws JSONException {
        // A missing key yields an empty object instead of an exception, but a key whose value is
        // not an object still throws JSONException.
        if (!jsonObject.has(key)) {
            return new JSONObject();
        }
        return jsonObject.getJSONObject(key);
    }

    /*错误结果返回*/

    protected void invokeUnknownError() {
        // Failure codes group by cause: 999999 unknown, 900003 bad argument, and 110001 to 110010
        // for user, family, room, floor, device or batch problems.
        onResult(this.<String>createFailureResult("999999", "未知错误"));
    }

    protected void invokeIllegalArgument(JSONObject args) {
        // The whole argument object is echoed into the message, so args {"roomId":"r1"} gives
        // 非法参数错误({"roomId":"r1"}).
        onResult(this.<String>createFailureResult("900003", String.format("非法参数错误(%s)", args.toString())));
    }

    protected void invokeFamilyNotExists() {
        onResult(this.<String>createFailureResult("110003", "家庭不存在"));
    }

    protected void invokeTargetFamilyNotExists() {
        onResult(this.<String>createFailureResult("110009", "目标家庭不存在"));
    }

    protected void invokeBatchDevicesEmpty() {
        onResult(this.<String>createFailureResult("110010", "批量操作设备列表为空"));
    }

    protected void invokeRoomNotExists() {
        onResult(this.<String>createFailureResult("110004", "房间不存在"));
    }

    protected void invokeFloorNotExists() {
        onResult(this.<String>createFailureResult("110008", "楼层不存在"));
    }

    protected void invokeDeviceNotExists() {
        onResult(this.<String>createFailureResult("110007", "家庭设备不存在"));
    }

    protected void invokeUserNotLogin() {
        onResult(this.<String>createFailureResult("110001", "用户未登录"));
    }

    protected void invokeUserDataNotReady() {
        onResult(this.<String>createFailureResult("110002", "用户数据未刷新完成"));
    }

    protected void invokeBaseResult(UpBaseResult<?> result) {
        FamilyPluginLogger.logger().info("invokeBaseResult result = {} ", result);
        // The extra data goes to createSuccessResult as it is, with no JSON conversion.
        if (result.isSuccessful()) {
            onResult(createSuccessResult(result.getExtraData()));
        } else {
            invokeFailureResult(result);
        }
    }

    protected void invokeBaseJsonResult(UpBaseResult<String> result) {
        FamilyPluginLogger.logger().info("invokeBaseJsonResult result = {} ", result);
        if (result.isSuccessful()) {
            JSONObject data = new JSONObject();
            try {
                // If the extra data is not a JSON object string, the error is logged and the empty
                // object is still sent, so a bad payload arrives as {} with code 000000.
                data = new JSONObject(result.getExtraData());
            } catch (Exception e) {
                FamilyPluginLogger.logger().error("invokeBaseJsonResult JSONException ={}", e);
            }
            onResult(createSuccessResult(data));
        } else {
            invokeFailureResult(result);
        }
    }

    protected void invokeFailureResult(UpBaseResult<?> result) {
        // Failure replies pass the result's extra code and info through unchanged.
        onResult(this.<String>createFailureResult(result.getExtraCode(), result.getExtraInfo()));
    }


    protected JSONArray getJsonArray(JSONObject json, String key) {
        // Returns null, after logging, when the key is absent or its value is not an array, so
        // callers need a null check.
        JSONArray jsonArray = null;
        try {
            jsonArray = json.getJSONArray(key);
        } catch (Exception e) {
            FamilyPluginLogger.logger().error("action = {}, JSONException = {}", getAction(), e.toString());
        }
        return jsonArray;
    }

    protected void handleBatchDeviceResult(UpBaseResult<DeviceList> result) {
        if (result.isSuccessful()) {
            // The device list is converted to the plugin's batch model, serialised with Gson and
            // parsed back, so the reply carries the model's field names; a parse failure falls
            // back to an empty object.
            BatchProcessDeviceList batchProcessDeviceList = FamilyPluginHelper.convertBatchProcessDeviceList(result.getExtraData());
            JSONObject data = new JSONObject();
            try {
                String deviceLists = gson.toJson(batchProcessDeviceList);
                data = new JSONObject(deviceLists);
            } catch (JSONException e) {
                FamilyPluginLogger.logger().error("action:{},exception:{}", getAction(), e.getMessage());
            }
            onResult(createSuccessResult(data));
        } else {
            // The same code and info pass-through as invokeFailureResult.
            onResult(createFailureResult(result.getExtraCode(), result.getExtraInfo()));
        }
    }
}
