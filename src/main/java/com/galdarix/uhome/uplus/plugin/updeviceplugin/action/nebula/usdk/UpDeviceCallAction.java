/*
 * Base for one-call device actions, where a subclass gives only the operation on the device.
 * execute resolves the device inside an Observable and flatMaps into that call. It checks the
 * result and converts the data to a value that JSON can carry, all on the io scheduler, and then
 * answers on the ui scheduler. Any error in the chain reaches throwableConsumer, including the
 * argument and lookup failures thrown inside create.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import android.app.Activity;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

/**
 * A device operation of the "deviceId" argument's device: the device's answer is the result
 * (an object as JSON of its fields, an enum as its name); a blank id is an argument failure, an
 * unknown device 120000, a failed operation the device layer's code.
 */
public abstract class UpDeviceCallAction<T> extends UpDevicePluginAction {
    /**
     * Gson instances are thread-safe, so conversions on io threads can share this one.
     */
    private static final Gson GSON = new Gson();

    public UpDeviceCallAction(PluginPlatform platform) {
        super(platform);
    }

    protected abstract Observable<UpDeviceResult<T>> call(UpDevice device);

    @Override
    public void execute(String actionName, JSONObject params, Activity context) {
        super.execute(actionName, params, context);
        final String deviceId = JsonUtil.optString(params, "deviceId");
        // Validation runs inside create, so it happens on the io scheduler and its exceptions
        // become onError.
        Observable.create((ObservableOnSubscribe<UpDevice>) emitter -> {
            if (StringsUtil.isNullOrBlank(deviceId)) {
                throw getArgumentException(params);
            }
            try {
                emitter.onNext(DeviceHelper.getDevice(deviceId));
            } catch (UpDeviceNotFoundException e) {
                throw getDeviceNotExistException();
            }
            emitter.onComplete();
        }).flatMap(this::call)
                .map(result -> {
                    // A failed result is turned into the failure exception, which skips the
                    // conversion.
                    if (!result.isSuccessful()) {
                        throw getFailureException(result);
                    }
                    return toJsonValue(result.getExtraData());
                }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(this::invokeSuccessResult, this::throwableConsumer);
    }

    /**
     * null becomes JSONObject.NULL, so the page gets JSON null, and strings, booleans and numbers
     * pass through. An enum constant FOO is answered as "FOO". Anything else is serialized by Gson
     * and parsed again, so it must serialize to a JSON object; an array would throw JSONException.
     */
    private static Object toJsonValue(Object data) throws Exception {
        if (data == null) {
            return JSONObject.NULL;
        }
        if (data instanceof String || data instanceof Boolean || data instanceof Number) {
            return data;
        }
        if (data instanceof Enum) {
            return ((Enum<?>) data).name();
        }
        return new JSONObject(GSON.toJson(data));
    }
}
