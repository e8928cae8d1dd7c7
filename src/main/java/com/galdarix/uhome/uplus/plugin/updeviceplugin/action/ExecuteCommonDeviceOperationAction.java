/*
 * Runs a property-setting command on a device, or on one of its sub-devices, for a plugin call.
 * execute reads the device id, sub-device id, group name and command list from the arguments and
 * then builds an RxJava chain. On the io scheduler, the source looks up and checks the target, and
 * flatMap turns the commands into an ordered name-to-value map and calls executeCommand with
 * DEFAULT_OPERATION_TIMEOUT. On the ui scheduler, the result is reported as success with its extra
 * data or as failure with its error code. Exceptions thrown inside the chain go to
 * throwableConsumer.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpSubDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.Command;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecuteCommonDeviceOperationAction extends UpDevicePluginAction {

    public static final String ACTION = "executeOperationForDevice";
    public static final String NAME = ExecuteCommonDeviceOperationAction.class.getName();

    public ExecuteCommonDeviceOperationAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, final JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        final String deviceId = JsonUtil.optString(arguments, UpPluginDeviceParam.FlutterParam.DEVICE_ID);
        final String subDevId = JsonUtil.optString(arguments, UpPluginDeviceParam.FlutterParam.SUB_DEV_ID);
        final String groupName = JsonUtil.optString(arguments, UpPluginDeviceParam.FlutterParam.GROUP_NAME);
        // The commands are parsed before the chain starts. A missing or malformed "command" entry
        // gives an empty or partial list, and the source rejects an empty list as an argument
        // error.
        final List<Command> commands = toCommandList(arguments);

        // Validation runs inside the source, so each exception thrown here reaches the error
        // consumer through the chain instead of leaving execute directly.
        Observable.create((ObservableOnSubscribe<UpDevice>) emitter -> {
            UpDevice device;
            try {
                if (StringsUtil.isNullOrBlank(deviceId)) {
                    throw getArgumentException(arguments);
                }
                device = DeviceHelper.getDevice(deviceId);
            } catch (UpDeviceNotFoundException e) {
                throw getDeviceNotExistException();
            }

            try {
                // When a sub-device id is present, the device found above is replaced by the
                // sub-device, which is looked up by subDevId alone. The parent lookup then serves
                // only to report an unknown deviceId first.
                if (device != null && !StringsUtil.isNullOrBlank(subDevId)) {
                    device = DeviceHelper.getSubDevice(subDevId);
                }
            } catch (UpSubDeviceNotFoundException e) {
                throw getSubDeviceNotExistException();
            }
            // This check comes after both lookups, so an unknown device or sub-device is reported
            // before an empty command list.
            if (commands.size() == 0) {
                throw getArgumentException(arguments);
            }
            emitter.onNext(device);
            emitter.onComplete();
        }).flatMap((Function<UpDevice, ObservableSource<? extends UpDeviceResult<?>>>) device -> {
            // The LinkedHashMap keeps commands in parsed order. A repeated name keeps its first
            // position but takes the last value, so [a=1, b=2, a=3] becomes {a=3, b=2}. Null
            // entries are skipped.
            LinkedHashMap<String, String> propMap = new LinkedHashMap<>();
            for (Command command : commands) {
                if (command == null) {
                    continue;
                }
                propMap.put(command.getName(), command.getValue());
            }
            return device.executeCommand(new DeviceCommand(groupName, propMap), DEFAULT_OPERATION_TIMEOUT);
        }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(result -> {
                    // The result arrives here on the ui scheduler because of observeOn above.
                    if (result.isSuccessful()) {
                        invokeSuccessResult(result.getExtraData());
                    } else {
                        invokeFailureResult(result.getErrorCode());
                    }
                }, this::throwableConsumer);
    }

    /**
     * Accepts two shapes of the "command" value. An array such as [{"name":"power","value":"on"}]
     * gives Command(power, on). An object such as {"power":"on","temp":26} gives Command(power,
     * "on") and Command(temp, "26") through String.valueOf. A missing key, or an array element
     * without name or value, throws JSONException; the exception is printed and the commands
     * collected so far are returned. A value of any other type gives an empty list.
     */
    private List<Command> toCommandList(JSONObject arguments) {
        List<Command> commandList = new ArrayList<>();
        try {
            Object value = arguments.get(UpPluginDeviceParam.FlutterParam.COMMAND);
            if (value instanceof JSONArray) {
                JSONArray commandArray = (JSONArray) value;
                for (int i = 0; i < commandArray.length(); i++) {
                    JSONObject commandObject = commandArray.getJSONObject(i);
                    String name = commandObject.getString("name");
                    String commandValue = commandObject.getString("value");
                    commandList.add(new Command(name, commandValue));
                }
            } else if (value instanceof JSONObject) {
                if (value != null) {
                    Iterator<String> iterator = ((JSONObject) value).keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object valueObj = ((JSONObject) value).get(key);
                        commandList.add(new Command(key, String.valueOf(valueObj)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return commandList;
    }
}
