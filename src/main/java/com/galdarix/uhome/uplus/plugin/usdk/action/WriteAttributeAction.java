/*
 * Handles the plugin call that writes one named attribute value to a device. execute checks its
 * input in a fixed order: deviceId, then the device lookup, then name, then value, throwing at the
 * first problem. It then maps the optional channel string to a CommunicationChannel and sends a
 * WriteCommand whose callback reports success or the SDK error.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.usdk.api.WriteCommand;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class WriteAttributeAction extends BasePluginAction {

    public final static String ACTION = "uSDKDevicWriteAttributePlugin";

    /**
     * These are the accepted values of the request's channel key; each one maps to the
     * CommunicationChannel constant with the same suffix.
     */
    public final static String CHANNEL_LOCAL = "uSDKCommunicationChannelLocal";

    public final static String CHANNEL_BLE = "uSDKCommunicationChannelBLE";

    public final static String CHANNEL_REMOTE = "uSDKCommunicationChannelRemote";

    public WriteAttributeAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String url, JSONObject param) {
        String deviceId = JsonUtil.optString(param, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException(param);
        }
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        uSDKDevice device = manager.getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }
        // Because the lookup runs first, a request for an unknown device with a blank name throws
        // DEVICE_NOT_FOUND, not COMMAND_NAME_NULL.
        String commandName = JsonUtil.optString(param, "name");
        if (StringsUtil.isNullOrBlank(commandName)) {
            throw new ApiException(PluginError.COMMAND_NAME_NULL);
        }
        String commandValue = JsonUtil.optString(param, "value");
        if (StringsUtil.isNullOrBlank(commandValue)) {
            throw new ApiException(PluginError.COMMAND_VALUE_NULL);
        }
        String channelStr = JsonUtil.optString(param, "channel");
        CommunicationChannel channel;
        // Matching is exact and case-sensitive. "uSDKCommunicationChannelBLE" gives BLE, while a
        // missing key or a value such as "ble" falls to the else branch and uses Local, which
        // makes Local the default.
        if (CHANNEL_LOCAL.equals(channelStr)) {
            channel = CommunicationChannel.Local;
        } else if (CHANNEL_BLE.equals(channelStr)) {
            channel = CommunicationChannel.BLE;
        } else if (CHANNEL_REMOTE.equals(channelStr)) {
            channel = CommunicationChannel.Remote;
        } else {
            channel = CommunicationChannel.Local;
        }

        // The name and value are passed as the strings read from param, with no parsing or type
        // check.
        WriteCommand writeCommand = new WriteCommand(commandName, commandValue, channel, 15.0, null);
        device.writeAttribute(writeCommand, new ICallback<Void>() {
            @Override
            public void onSuccess(Void avoid) {
                result();
            }

            @Override
            public void onFailure(uSDKError error) {
                invokeExecuteFailureResult(error);
            }
        });
    }
}
