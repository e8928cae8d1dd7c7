/*
 * Deletes the device group of a device through the device SDK and answers with no data. The
 * constructor registers the call interface with the base action. Its call wraps the SDK's
 * deleteGroup request in an Observable, using the callback that answer builds from the emitter.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * Deletes the group device of "deviceId".
 */
public class DeleteGroupAction extends AbstractDeviceGroupAction<Void> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.DeleteGroupAction";
    public static final String ACTION = "deleteDeviceGroupForDevice";

    /**
     * Built as a field initializer, so it already exists when the constructor passes it to
     * setCallInterface.
     */
    private CallInterface<Void> call = new CallInterface<Void>() {
        @Override
        public Observable<UpDeviceResult<Void>> call(UsdkDeviceDelegate group, JSONObject data) {
            return Observable.create(emitter -> group.deleteGroup(answer(emitter)));
        }

        @Override
        public void handleResult(Void result) {
            // The delete yields no value, so success is answered with null data.
            invokeSuccessResult(null);
        }
    };

    public DeleteGroupAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        // Registers the group delete as this action's call; this is the only place it is set.
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
