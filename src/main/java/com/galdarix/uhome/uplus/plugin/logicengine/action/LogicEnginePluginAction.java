/*
 * Shared request handling for the logic engine actions. The public execute checks "deviceId",
 * looks the device or sub-device up through the plugin manager's device manager, and passes its
 * LogicEngine to the subclass's abstract execute. Subclasses answer either at once with
 * createSuccessResult or, for asynchronous engine calls, by subscribing sendResult and sendError,
 * which map the engine's UpDeviceResult or a throwable to result codes. The static helpers turn
 * engine models and config parts into org.json values and parse "commands", so every action
 * answers in the same shapes.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import android.app.Activity;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.logicengine.LogicEnginePluginManager;
import com.galdarix.uhome.uplus.plugin.logicengine.util.LEPluginLogger;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of the logic engine actions: finds the engine of the "deviceId" argument and answers
 * with the engine's results (000000 success, 900003 bad argument, 120000 no device or engine).
 */
public abstract class LogicEnginePluginAction extends UpPluginAction {

    public LogicEnginePluginAction(PluginPlatform platform) {
        setPluginPlatform(platform);
    }

    /**
     * Called only once a device with an engine was found, so engine is not null here; a
     * synchronous throw is answered as 900000 by the caller, but errors from asynchronous work
     * must be reported through sendError.
     */
    protected abstract void execute(LogicEngine engine, JSONObject arguments) throws Exception;

    @Override
    public void execute(String requestId, JSONObject arguments, Activity activity) {
        super.execute(requestId, arguments, activity);
        LEPluginLogger.logger().info("action = {}, arguments = {}", getAction(), arguments);
        String deviceId = JsonUtil.optString(arguments, "deviceId");
        // A missing, null or whitespace-only id stops here with 900003 before the device manager
        // is asked.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            onResult(createFailureResult("900003", "非法参数错误"));
            return;
        }
        UpDevice device = DeviceHelper.getDeviceOrSubDevWithoutProtocol(
                LogicEnginePluginManager.getInstance().getUpDeviceManager(), deviceId);
        // instanceof is false for null, so both a missing device and one without an engine leave
        // engine null and are answered with 120000.
        LogicEngine engine = device instanceof UpEngineDevice ? ((UpEngineDevice) device).getLogicEngine() : null;
        if (engine == null) {
            onResult(createFailureResult("120000", "设备不存在"));
            return;
        }
        // Only exceptions thrown while the subclass sets up its work are caught here; errors
        // emitted later by a subscribed Observable arrive through sendError instead.
        try {
            execute(engine, arguments);
        } catch (Exception e) {
            LEPluginLogger.logger().error("action {} failed", getAction(), e);
            onResult(createFailureResult("900000", "操作失败"));
        }
    }

    /**
     * INVALID gives 900001, TIMEOUT 900002, any other failure 900000; the engine's text is kept.
     */
    protected void sendResult(UpDeviceResult<String> result) {
        // getExtraInfo serves two roles: on success it is the result data, on failure it becomes
        // the message and no data is sent.
        if (result.isSuccessful()) {
            onResult(ResultUtil.createJsonResult("000000", "操作成功", result.getExtraInfo()));
            return;
        }
        String code = result.getErrorCode() == UpDeviceResult.ErrorCode.INVALID ? "900001"
                : result.getErrorCode() == UpDeviceResult.ErrorCode.TIMEOUT ? "900002" : "900000";
        onResult(ResultUtil.createJsonResult(code, result.getExtraInfo(), null));
    }

    protected void sendError(Throwable throwable) {
        LEPluginLogger.logger().warn("action {} error", getAction(), throwable);
        // String.valueOf keeps the message non-null: an exception without a message is reported
        // with the text "null".
        onResult(createFailureResult("900000", String.valueOf(throwable.getMessage())));
    }

    /**
     * The "commands" argument: [{name, value}], null when absent.
     */
    protected static List<Command> parseCommands(JSONObject arguments) {
        // Returns null, not an empty list, when "commands" is absent or not an array;
        // OperateAction relies on this, since null means operate without calculating, while []
        // still runs a calculation with no commands.
        JSONArray array = arguments == null ? null : arguments.optJSONArray("commands");
        if (array == null) {
            return null;
        }
        List<Command> commands = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array;
            // a missing name or value becomes null rather than an empty string.
            if (item != null) {
                commands.add(new Command(item.optString("name", null), item.optString("value", null)));
            }
        }
        return commands;
    }

    protected static JSONObject toJson(Attribute attribute) throws JSONException {
        JSONObject json = new JSONObject();
        // org.json removes a key whose value is put as null, so the object holds only the
        // attribute's non-null fields.
        json.put("name", attribute.getName());
        json.put("value", attribute.getValue());
        json.put("defaultValue", attribute.getDefaultValue());
        json.put("desc", attribute.getDesc());
        json.put("writable", attribute.isWritable());
        json.put("visible", attribute.isVisible());
        json.put("operationType", attribute.getOperationType());
        return json;
    }

    protected static JSONArray attributesToJson(List<Attribute> attributes) throws JSONException {
        JSONArray array = new JSONArray();
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                array.put(toJson(attribute));
            }
        }
        return array;
    }

    protected static JSONArray cautionsToJson(List<Caution> cautions) throws JSONException {
        JSONArray array = new JSONArray();
        // Each caution becomes {name, code, desc, time, clear}, again without keys for null
        // values.
        if (cautions != null) {
            for (Caution caution : cautions) {
                JSONObject json = new JSONObject();
                json.put("name", caution.getName());
                json.put("code", caution.getCode());
                json.put("desc", caution.getDesc());
                json.put("time", caution.getTime());
                json.put("clear", caution.isClear());
                array.put(json);
            }
        }
        return array;
    }

    /**
     * A part of the device config (business functions, modifiers) in the config's own JSON form.
     */
    protected static Object configToJson(Object config) throws JSONException {
        // Round-trips through Gson text so config objects need no hand-written mapping; nextValue
        // gives a JSONObject for an object, a JSONArray for a list, and JSONObject.NULL when
        // config is null.
        return new JSONTokener(new Gson().toJson(config)).nextValue();
    }
}
