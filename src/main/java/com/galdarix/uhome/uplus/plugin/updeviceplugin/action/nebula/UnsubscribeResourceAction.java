/*
 * Unsubscribes a device from one resource, then drops the receivers kept for it. The arguments are
 * checked and the device is looked up inside the Observable, so each failure flows as an error to
 * throwableConsumer. The work runs on the io scheduler and the answer on the ui scheduler.
 * Receivers are removed only after the device layer reports a successful detach. Both the plain
 * and the decoded listener ids are cleared, so one call ends either kind of subscription.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceReceiver;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.NebulaParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.SubscribeListenerId;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

/**
 * Ends the device's subscription to its resource "resName" (plain or decoded) and detaches the
 * page's receiver of it.
 */
public class UnsubscribeResourceAction extends UpDevicePluginAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.UnsubscribeResourceAction";
    public static final String ACTION = "unsubscribeResourceForDevice";

    public UnsubscribeResourceAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        final String deviceId = JsonUtil.optString(params, NebulaParam.DEVICE_ID);
        final String resName = JsonUtil.optString(params, NebulaParam.RES_NAME);
        Observable.create((ObservableOnSubscribe<UpDevice>) emitter -> {
            // Throwing inside create turns a bad argument into onError, which is reported through
            // throwableConsumer like any other failure.
            if (StringsUtil.isNullOrBlank(deviceId) || StringsUtil.isNullOrBlank(resName)) {
                throw getArgumentException(params);
            }
            try {
                emitter.onNext(DeviceHelper.getDevice(deviceId));
            } catch (UpDeviceNotFoundException e) {
                // A device missing from the list is answered as not existing, not as an argument
                // failure.
                throw getDeviceNotExistException();
            }
            emitter.onComplete();
        }).flatMap(device -> device.detachResource(resName).map(result -> {
            // On a failed detach the receivers stay registered under their keys, so a later call
            // can still find them.
            if (!result.isSuccessful()) {
                throw getFailureException(result);
            }
            // Both ids are tried because the resource may have been subscribed plain or decoded.
            // For example, a decoded subscription leaves the SUBSCRIBE_RESOURCE key empty, so that
            // lookup returns null and is skipped.
            for (String listenerId : new String[]{SubscribeListenerId.SUBSCRIBE_RESOURCE, SubscribeListenerId.SUBSCRIBE_DECODE_RESOURCE}) {
                Object receiver = subscriberManager.get().unsubscribeEvent(SubscribeResourceAction.listenerKey(listenerId, deviceId, resName));
                if (receiver != null) {
                    device.detachReceiver((UpDeviceReceiver) receiver);
                }
            }
            // The result itself is not answered; the subscriber sends a null success.
            return result;
        })).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(result -> invokeSuccessResult(null), this::throwableConsumer);
    }
}
