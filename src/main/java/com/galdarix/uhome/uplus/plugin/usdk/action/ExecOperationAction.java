/*
 * Runs a named operation on one device. execute checks deviceId and operationName, maps the
 * channel string to a CommunicationChannel and converts the uSDKArguments array into uSDKArgument
 * name/value pairs. It then sends an OperationCommand through execOperation, and the outcome
 * arrives later through result() or invokeExecuteFailureResult.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.usdk.api.OperationCommand;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecOperationAction extends BasePluginAction {
    public static final String ACTION = "uSDKDeviceExecOperationPlugin";
    public static final String CHANNEL_LOCAL = "uSDKCommunicationChannelLocal";//本地
    public static final String CHANNEL_BLE = "uSDKCommunicationChannelBLE";//蓝牙
    public static final String CHANNEL_REMOTE = "uSDKCommunicationChannelRemote";//远程

    public ExecOperationAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginName, JSONObject paramJson) {
        String deviceId = JsonUtil.optString(paramJson, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(paramJson);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        // Checked only after the device lookup, so an unknown device is reported as
        // DEVICE_NOT_FOUND even when operationName is also blank.
        String operationName = JsonUtil.optString(paramJson, "operationName");
        if (StringsUtil.isNullOrBlank(operationName)) {
            throw new ApiException(PluginError.COMMAND_NAME_NULL);
        }

        String channelName = JsonUtil.optString(paramJson, "channel");

        CommunicationChannel channel;

        // Only the three exact constant strings select a channel; anything else, including a
        // missing value or a different spelling such as "BLE", falls back to Local.
        if (CHANNEL_LOCAL.equals(channelName)) {
            channel = CommunicationChannel.Local;
        } else if (CHANNEL_BLE.equals(channelName)) {
            channel = CommunicationChannel.BLE;
        } else if (CHANNEL_REMOTE.equals(channelName)) {
            channel = CommunicationChannel.Remote;
        } else {
            channel = CommunicationChannel.Local;
        }

        List<uSDKArgument> uSDKArgumentList = new ArrayList<>();
        try {
            // A missing uSDKArguments key or a non-array value makes getJSONArray throw
            // JSONException, which becomes COMMAND_USDKARGUMENTS_NULL below. An empty array is
            // accepted and gives an empty argument list.
            JSONArray uSDKArgumentsJsonArray = paramJson.getJSONArray("uSDKArguments");
        if (uSDKArgumentsJsonArray != null) {
            for (int i = 0; i < uSDKArgumentsJsonArray.length(); i++) {
                // Every element needs both "name" and "value". One missing key aborts the whole
                // request with COMMAND_USDKARGUMENTS_NULL, so no partial argument list is sent.
                String argumentName = uSDKArgumentsJsonArray.getJSONObject(i).getString("name");
                String argumentValue = uSDKArgumentsJsonArray.getJSONObject(i).getString("value");
                // Arguments keep the array order:
                // [{"name":"a","value":"1"},{"name":"b","value":"2"}] gives a=1 then b=2.
                uSDKArgumentList.add(new uSDKArgument(argumentName, argumentValue));
            }
        } else {
            throw new ApiException(PluginError.COMMAND_USDKARGUMENTS_NULL);
        }

        } catch (JSONException e) {
            throw new ApiException(PluginError.COMMAND_USDKARGUMENTS_NULL);
        }

        // The command carries operationName, the argument list and the chosen channel, together
        // with the fixed trailing values 15.0 and null.
        OperationCommand command = new OperationCommand(operationName, uSDKArgumentList, channel, 15.0, null);
        device.execOperation(command, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                result();
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                invokeExecuteFailureResult(uSDKError);
            }
        });
    }
}
