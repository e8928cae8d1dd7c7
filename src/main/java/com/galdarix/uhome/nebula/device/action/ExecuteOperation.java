/*
 * Runs a command on a device or one of its sub-devices at the request of an H5 page. It reads
 * deviceId, subDevId, groupName and command from the event params. On an io thread it converts the
 * command JSON into an ordered string map, checks the inputs, looks up the device and calls
 * executeCommand. Results and errors are delivered on the Android main thread. A result becomes a
 * common result whose code comes from DeviceHelper.parseError; errors go through the inherited
 * throwableConsumer.
 */
package com.galdarix.uhome.nebula.device.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.common.UpNebulaException;
import com.galdarix.uhome.nebula.device.UpDeviceJsonAdapter;
import com.galdarix.uhome.nebula.device.UpDeviceModuleError;
import com.galdarix.uhome.nebula.device.util.DeviceHelper;
import com.galdarix.uhome.nebula.device.util.JsonUtils;
import com.galdarix.uhome.nebula.util.CommonResultHelper;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;

/**
 * @description:执行操作
 */
public class ExecuteOperation extends DeviceModuleAction {

    public ExecuteOperation(UpDeviceJsonAdapter jsonAdapter , UpDeviceCenter deviceCenter) {
        super(jsonAdapter , deviceCenter);
    }

    @Override
    public void execute(final UpDeviceJsonAdapter jsonAdapter, final H5Event h5Event,
            final H5BridgeContext moduleContext) {
        final String deviceId = NebulaHelper.optString(h5Event.getParam(), "deviceId", null);
        final String subDeviceId = NebulaHelper.optString(h5Event.getParam(), "subDevId", null);
        final String groupName = NebulaHelper.optString(h5Event.getParam(), "groupName", null);
        final JSONObject commandJsonObject = NebulaHelper.optJsonObject(h5Event.getParam(), "command");
        NebulaLog.logger().info("executeOperation，deviceId:{},subDevId:{},groupName:{},commandJsonObject:{}"
            , deviceId, subDeviceId, groupName, commandJsonObject);

        // 进行命令解析
        Observable.just(new LinkedHashMap<String, String>()).map(new Function<LinkedHashMap<String, String>, LinkedHashMap<String, String>>() {
            @Override public LinkedHashMap<String, String> apply(LinkedHashMap<String, String> s)
                    throws Exception {

                // 转化命令，若解析出现异常，则发射空对象给下游
                final LinkedHashMap<String, String> value = JsonUtils.jsonObject2LinkedHashMap(commandJsonObject);
                s.putAll(value);
                return s;
            }
        }) .onErrorReturn(new Function<Throwable, LinkedHashMap<String, String>>() {
            @Override public LinkedHashMap<String, String> apply(Throwable throwable) throws Exception {

                // 空对象发射
                return new LinkedHashMap<>();
            }
        }).flatMap(new Function<LinkedHashMap<String, String>, ObservableSource<UpDeviceResult<String>>>() {
            @Override public ObservableSource<UpDeviceResult<String>> apply(LinkedHashMap<String, String> commandMap) throws Exception {

                // deviceId must be non-empty. subDevId may be absent but must not be an empty
                // string. The command must be present and yield at least one entry. For example,
                // subDevId "" fails with 900003, while leaving subDevId out targets the main
                // device.
                if (TextUtils.isEmpty(deviceId) || (subDeviceId!=null && subDeviceId.length()==0) || commandJsonObject==null || commandMap.size()==0) {
                    // error 提前返回
                    return Observable.error(new UpNebulaException("900003", "非法参数错误"));
                }

                // When subDevId is given, the sub-device lookup replaces this result. A missing
                // sub-device therefore yields DEVICE_NOT_EXIST even when the parent device exists.
                UpDevice device = DeviceHelper.getDeviceWithoutProtocol(deviceCenter, deviceId);
                if (subDeviceId != null) {
                    device = DeviceHelper.getSubDevWithoutProtocol(deviceCenter, deviceId, subDeviceId);
                }
                if (device == null) {
                    // error 提前返回
                    return Observable.error(new UpNebulaException(
                            UpDeviceModuleError.DEVICE_NOT_EXIST.getCode(),
                            UpDeviceModuleError.DEVICE_NOT_EXIST.getInfo()));
                }

                // 执行命令
                return  device.executeCommand(
                        new DeviceCommand(groupName, commandMap), 15);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<UpDeviceResult<String>>() {
            @Override
            public void accept(UpDeviceResult<String> result) throws Exception {
                // Only the code is mapped from the error code. Extra code, info and data are
                // folded into one message string, e.g. "extraCode='a', extraInfo='b', extraData =
                // c", not returned as separate fields.
                final String code = DeviceHelper.parseError(result.getErrorCode());
                final String retData = result.getExtraData();
                final JSONObject out = CommonResultHelper
                        .obtainCommonResult(code, "extraCode='" + result.getExtraCode() + "', extraInfo='" + result.getExtraInfo() +
                                "', extraData = " + retData);
                NebulaLog.logger()
                        .info("action: {}, out: {}", h5Event.getAction(), out);
                moduleContext.sendBridgeResult(out);
            }

        }, this.throwableConsumer(moduleContext, h5Event));

    }

}
