/*
 * Makes a group device from the SDK device of "deviceId". The SDK's createGroup callback is
 * adapted through answer(), so a failure becomes an error for throwableConsumer. The new group
 * device is answered as one JSON object, built with the same converter as the group members.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a group device from the device of "deviceId"; the new group is answered as a member is in
 * the group lists.
 */
public class CreateGroupAction extends AbstractDeviceGroupAction<UsdkDeviceDelegate> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.CreateGroupAction";
    public static final String ACTION = "createDeviceGroupForDevice";

    /**
     * Seconds the device SDK may take; it takes 30 to 1300.
     */
    private static final int TIMEOUT = 30;

    /**
     * This is a field initializer, so it exists before the constructor passes it to
     * setCallInterface.
     */
    private CallInterface<UsdkDeviceDelegate> call = new CallInterface<UsdkDeviceDelegate>() {
        @Override
        public Observable<UpDeviceResult<UsdkDeviceDelegate>> call(UsdkDeviceDelegate device, JSONObject data) {
            // The SDK call starts only when execute subscribes, on the io scheduler.
            // answer(emitter) turns its callback into one success result or an error.
            return Observable.create(emitter -> device.createGroup(TIMEOUT, answer(emitter)));
        }

        @Override
        public void handleResult(UsdkDeviceDelegate group) throws JSONException {
            // The group goes through the same conversion as the members in operateDeviceList's
            // lists, so the answer has the same keys.
            invokeSuccessResult(toJson(WifiDeviceHelper.createDeviceBaseInfo(group)));
        }
    };

    public CreateGroupAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
