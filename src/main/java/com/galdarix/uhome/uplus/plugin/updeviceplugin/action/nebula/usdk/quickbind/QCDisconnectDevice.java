/*
 * Ends the quick connection to an SDK device and answers with no data. Here qcDisconnect takes the
 * callback from answer directly, so no adapter is needed.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.CallUsdkDeviceAction;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * Ends the quick (near-field) connection to the device SDK's device of "deviceId".
 */
public class QCDisconnectDevice extends CallUsdkDeviceAction<Void> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.QCDisconnectDevice";
    public static final String ACTION = UpPluginDeviceParam.QuickBindFunction.QC_DISCONNECT_DEVICE;

    private CallInterface<Void> call = new CallInterface<Void>() {
        @Override
        public Observable<UpDeviceResult<Void>> call(UsdkDeviceDelegate device, JSONObject data) {
            // Unlike qcConnect, qcDisconnect accepts answer's callback as it is.
            return Observable.create(emitter -> device.qcDisconnect(answer(emitter)));
        }

        @Override
        public void handleResult(Void result) {
            // The Void result carries nothing; success is answered with null data.
            invokeSuccessResult(null);
        }
    };

    public QCDisconnectDevice(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        // Registers the quick disconnect with the base action in the constructor.
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
