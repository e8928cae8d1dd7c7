/*
 * Subscribes a device to one of its resources and pushes each raw delivery of that resource to the
 * page. The argument check and the device lookup run on the io scheduler, then attach asks the
 * device for the resource. Only after a successful result is the shared receiver registered, and
 * the caller gets null data on the ui scheduler. Raw bytes are Base64 encoded without line breaks,
 * and each push is scheduled on the ui scheduler. The protected hooks let subclasses change the
 * key, the attach call and the handling of deliveries.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;
import android.util.Base64;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceReceiver;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.NebulaOnChangeParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.NebulaParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.SubscribeListenerId;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes the device of "deviceId" to its resource "resName": each delivery of the resource is
 * pushed as "onUplusReportDeviceReceive" {deviceId, resName, data} (the raw bytes in Base64). One
 * receiver serves all subscriptions of a page to that resource.
 */
public class SubscribeResourceAction extends UpDevicePluginAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.SubscribeResourceAction";
    public static final String ACTION = "subscribeResourceForDevice";

    /**
     * Set from resName on each call. onResourceData passes only deliveries whose type equals the
     * current value.
     */
    private String resName;

    private final UpDeviceReceiver receiver = new UpDeviceReceiver() {
        @Override
        public void onDataReceived(UpDevice device, String type, byte[] data) {
            onResourceData(device, type, data);
        }

        @Override
        public void onDecodeResourceReceived(UpDevice device, String resource, String payload) {
            onDecodedResource(device, resource, payload);
        }
    };

    public SubscribeResourceAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    protected String getResName() {
        return resName;
    }

    protected String getListenerId() {
        return SubscribeListenerId.SUBSCRIBE_RESOURCE;
    }

    protected Observable<UpDeviceResult<String>> attach(UpDevice device, String resourceName) {
        return device.attachResource(resourceName);
    }

    protected void onResourceData(UpDevice device, String resource, byte[] data) {
        // A delivery of another type is ignored: with resName "r1", a delivery typed "r2" is not
        // pushed. A null data array is pushed as null.
        if (getResName().equals(resource)) {
            push(device, resource, data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP));
        }
    }

    /**
     * The body is empty, so decoded deliveries are pushed only by subclasses that override this
     * method.
     */
    protected void onDecodedResource(UpDevice device, String resource, String payload) {
    }

    protected void push(UpDevice device, String resource, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", device.deviceId());
            json.put(NebulaParam.RES_NAME, resource);
            json.put("data", data);
        } catch (JSONException e) {
            // A failed put only logs; the push still goes out with the fields added before it.
            Log.logger().warn("{} resource {}", getAction(), resource, e);
        }
        // doChange runs on the ui scheduler, whatever thread delivered the data.
        UpPluginDeviceManager.getInstance().getScheduler().ui().scheduleDirect(
                () -> doChange(createChangedData(NebulaOnChangeParam.ON_UPLUS_REPORT_DEVICE_RECEIVE, json)));
    }

    /**
     * The key of a page's receiver for a resource of a device.
     */
    static String listenerKey(String listenerId, String deviceId, String resourceName) {
        // Plain concatenation of the three parts: "L", "d1" and "r" give "Ld1r".
        return listenerId + deviceId + resourceName;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        final String deviceId = JsonUtil.optString(params, NebulaParam.DEVICE_ID);
        resName = JsonUtil.optString(params, NebulaParam.RES_NAME);
        Observable.create((ObservableOnSubscribe<UpDevice>) emitter -> {
            // A missing deviceId or resName is raised as an argument error inside the stream, so
            // it reaches throwableConsumer.
            if (StringsUtil.isNullOrBlank(deviceId) || StringsUtil.isNullOrBlank(resName)) {
                throw getArgumentException(params);
            }
            try {
                emitter.onNext(DeviceHelper.getDevice(deviceId));
            } catch (UpDeviceNotFoundException e) {
                throw getDeviceNotExistException();
            }
            emitter.onComplete();
        }).flatMap(device -> attach(device, resName).map(result -> {
            // A failed attach ends the stream before the receiver is registered, so the page gets
            // the failure and no receiver is added.
            if (!result.isSuccessful()) {
                throw getFailureException(result);
            }
            // The receiver is attached to the device only when subscribeEvent returns true for
            // this device and resource key.
            if (subscriberManager.get().subscribeEvent(listenerKey(getListenerId(), deviceId, resName), receiver)) {
                device.attachReceiver(receiver);
            }
            return result;
        })).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(result -> invokeSuccessResult(null), this::throwableConsumer);
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
