/*
 * Lists the devices that the device SDK reports as able to form a group with a given device. The
 * call interface registered in the constructor asks the SDK device for that list. It uses a
 * callback built from the emitter, so the list arrives as the Observable's value. handleResult
 * turns the SDK devices into base-information entries before they are answered.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The devices the device SDK says can join a group with the device of "deviceId".
 */
public class FetchGroupableDeviceListAction extends AbstractDeviceGroupAction<List<UsdkDeviceDelegate>> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.FetchGroupableDeviceListAction";
    public static final String ACTION = "fetchGroupableDeviceListForDevice";

    private CallInterface<List<UsdkDeviceDelegate>> call = new CallInterface<List<UsdkDeviceDelegate>>() {
        @Override
        public Observable<UpDeviceResult<List<UsdkDeviceDelegate>>> call(UsdkDeviceDelegate device, JSONObject data) {
            // The callback comes from answer, so the SDK's list or error reaches this Observable's
            // emitter.
            return Observable.create(emitter -> device.fetchGroupableDeviceList(answer(emitter)));
        }

        @Override
        public void handleResult(List<UsdkDeviceDelegate> devices) throws JSONException {
            // WifiDeviceHelper converts each SDK device to base information first, and
            // handleDeviceBaseInfoListResult builds the answer from that. A JSONException from
            // either leaves through this method's throws clause.
            handleDeviceBaseInfoListResult(WifiDeviceHelper.createDeviceBaseInfoList(devices));
        }
    };

    public FetchGroupableDeviceListAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        // Registers the fetch with the base action in the constructor, before any call can run.
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
