/*
 * Reads one named attribute from a device over a chosen communication channel and returns the
 * attribute's string value asynchronously. The device id, the device lookup and the attribute name
 * are checked in that order, and each failure raises its own exception. The channel string from
 * args is then mapped to a CommunicationChannel, and a ReadCommand with a fixed timeout is sent.
 * The ICallback later routes success to result and failure to invokeExecuteFailureResult.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.usdk.api.ReadCommand;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class ReadAttributeAction extends BasePluginAction {

    public ReadAttributeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "uSDKDevicReadAttributePlugin";

    /**
     * These are the accepted values of the "channel" argument; any other value selects the local
     * channel.
     */
    public static final String CHANNEL_LOCAL = "uSDKCommunicationChannelLocal";
    public static final String CHANNEL_REMOTE = "uSDKCommunicationChannelRemote";
    public static final String CHANNEL_BLE = "uSDKCommunicationChannelBLE";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args)  {
        String deviceId = JsonUtil.optString(args, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(args);
        }

        // The device lookup comes before the name check, so a request with both an unknown device
        // and no name reports DEVICE_NOT_FOUND.
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        String name = JsonUtil.optString(args, "name");
        if (StringsUtil.isNullOrBlank(name)) {
            // A missing name is reported as an ApiException with COMMAND_NAME_NULL, not as
            // IllegalArgumentException.
            throw new ApiException(PluginError.COMMAND_NAME_NULL);
        }

        String channelString = JsonUtil.optString(args, "channel");
        CommunicationChannel channel;
        // Matching is exact and case-sensitive. For example, "uSDKCommunicationChannelBLE" picks
        // BLE, while a missing channel or "ble" falls through to Local.
        if (CHANNEL_LOCAL.equals(channelString)) {
            channel = CommunicationChannel.Local;
        } else if (CHANNEL_BLE.equals(channelString)) {
            channel = CommunicationChannel.BLE;
        } else if (CHANNEL_REMOTE.equals(channelString)) {
            channel = CommunicationChannel.Remote;
        } else {
            channel = CommunicationChannel.Local;
        }

        // A fixed timeout value is handed to ReadCommand; the request has no argument to change
        // it.
        double timeOut = 15;

        device.readAttribute(new ReadCommand(name, channel, timeOut, null), new ICallback<String>() {

            @Override
            public void onSuccess(String s) {
                // The attribute value string from the SDK is returned unchanged.
                result(s);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                invokeExecuteFailureResult(uSDKError);
            }
        });
    }
}
