/*
 * Shared support for device-group actions built on CallUsdkDeviceAction. It turns member infos
 * into JSON and drives the SDK's add and remove calls. operateDeviceList checks the id list and
 * resolves every SDK device before starting. It then collects each device's outcome from the
 * progress callback and emits both lists when the SDK reports completion. Subclasses answer the
 * page from handleResult through the two handle methods, as AddDevicesToGroupAction does.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.DeviceListOperateResult;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IProgressCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.CallUsdkDeviceAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.JsonHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-group actions: a list of members as the device SDK knows them is answered as
 * [{deviceId, typeId, typeName, typeCode, model, prodNo, parentId, subDevNo}].
 */
public abstract class AbstractDeviceGroupAction<T> extends CallUsdkDeviceAction<T> {

    public AbstractDeviceGroupAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    /**
     * A null list is answered as an empty array, through toJsonArray.
     */
    protected void handleDeviceBaseInfoListResult(List<? extends UpDeviceBaseInfo> baseInfoList) throws JSONException {
        invokeSuccessResult(toJsonArray(baseInfoList));
    }

    /**
     * org.json's put with a null value removes the key, so a member without, for example, a
     * parentId has no such key rather than carrying null.
     */
    protected static JSONObject toJson(UpDeviceBaseInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceId", info.deviceId());
        json.put("typeId", info.typeId());
        json.put("typeName", info.typeName());
        json.put("typeCode", info.typeCode());
        json.put("model", info.model());
        json.put("prodNo", info.prodNo());
        json.put("parentId", info.parentId());
        json.put("subDevNo", info.subDevNo());
        return json;
    }

    /**
     * A null list gives []. Each member goes through toJson, so a JSONException from any one of
     * them fails the whole answer.
     */
    private static JSONArray toJsonArray(List<? extends UpDeviceBaseInfo> baseInfoList) throws JSONException {
        JSONArray array = new JSONArray();
        if (baseInfoList != null) {
            for (UpDeviceBaseInfo info : baseInfoList) {
                array.put(toJson(info));
            }
        }
        return array;
    }

    /**
     * Adds the devices of the "deviceIds" argument to the group device, or removes them: each
     * device's own outcome goes to the success or the failure list; an SDK device of an id that the
     * SDK does not have fails the request as not existing.
     */
    protected Observable<UpDeviceResult<DeviceListOperateResult>> operateDeviceList(
            UsdkDeviceDelegate group, JSONObject data, boolean add, int timeout) {
        String[] deviceIds = JsonHelper.getStringArray(JsonHelper.optJsonArray(data, UpPluginDeviceParam.NebulaParam.DEVICE_IDS));
        // The argument failure is returned as an error Observable, so it still reaches
        // throwableConsumer through execute's subscription.
        if (deviceIds == null || deviceIds.length == 0) {
            return Observable.error(getArgumentException(data));
        }
        List<UsdkDeviceDelegate> devices = new ArrayList<>();
        // Every id is resolved before the SDK call. The first unknown id fails the whole request,
        // and no device is added or removed.
        for (String deviceId : deviceIds) {
            UsdkDeviceDelegate device = DeviceHelper.getUSDKDeviceManager().getDevice(deviceId);
            if (device == null) {
                return Observable.error(getSdkDeviceNotExistException());
            }
            devices.add(device);
        }
        // Observable.create is cold, so the SDK call starts only when execute subscribes, on the
        // io scheduler. Both lists are created for each subscription, so outcomes of separate runs
        // never mix.
        return Observable.create(emitter -> {
            List<DeviceBaseInfo> successList = new ArrayList<>();
            List<DeviceBaseInfo> failureList = new ArrayList<>();
            IProgressCallbackDelegate<UsdkDeviceDelegate, Void> callback = new IProgressCallbackDelegate<UsdkDeviceDelegate, Void>() {
                @Override
                public void onProgress(UsdkDeviceDelegate device, UsdkErrorDelegate error) {
                    (error == null || error.getCode() == 0 ? successList : failureList).add(WifiDeviceHelper.createDeviceBaseInfo(device));
                }

                @Override
                public void onComplete(Void result, UsdkErrorDelegate error) {
                    // Only the overall outcome decides between a result and an error. Per-device
                    // failures alone still give a successful result that carries them in the
                    // failure list.
                    if (error == null || error.getCode() == 0) {
                        DeviceListOperateResult operateResult = new DeviceListOperateResult();
                        operateResult.setSuccessList(successList);
                        operateResult.setFailureList(failureList);
                        emitter.onNext(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, operateResult));
                        emitter.onComplete();
                    } else {
                        emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
                    }
                }
            };
            // The same callback and timeout serve both directions; only the SDK method differs.
            if (add) {
                group.addDevicesToGroup(devices, timeout, callback);
            } else {
                group.removeDevicesFromGroup(devices, timeout, callback);
            }
        });
    }

    /**
     * {successList: [...], failureList: [...]}, each a list of members as above.
     */
    protected void handleDeviceListOperateResult(DeviceListOperateResult result) throws JSONException {
        // Both keys are always present, and either one may hold an empty array.
        JSONObject json = new JSONObject();
        json.put("successList", toJsonArray(result.getSuccessList()));
        json.put("failureList", toJsonArray(result.getFailureList()));
        invokeSuccessResult(json);
    }
}
