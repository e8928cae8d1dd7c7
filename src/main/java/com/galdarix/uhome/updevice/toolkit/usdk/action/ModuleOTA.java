/*
 * Starts a module firmware upgrade on one device and turns the device's asynchronous callbacks
 * into a stream. Each progress report becomes one result, and the final callback adds one more
 * result and completes. Before the upgrade starts, execute records the start time, the current
 * software version and a target version read by reflection into instance fields. When the final
 * callback arrives, traceOta reads those fields, together with appVersion, to build a diagnostic
 * trace node. Because the values live on the action instance, a new execution replaces the values
 * recorded by an earlier one.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import android.os.Build;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceOtaStatus;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkOtaCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpDeviceDITraceNode;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKErrorConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkOtaStatusInfoDelegate;

import io.reactivex.Observable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ModuleOTA extends WifiDeviceAction {

    public static final String NAME = "moduleOTA";

    /**
     * Event name placed in every trace node that traceOta builds.
     */
    private static final String BNAME = "upgrade";

    /**
     * Set from the "app-version" parameter in execute and copied into the trace node. It is not
     * reassigned when parameters is null.
     */
    private String appVersion;

    public ModuleOTA(UsdkManagerDelegate manager,
                     UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    /**
     * Start of the current upgrade in epoch milliseconds. traceOta subtracts it from the finish
     * time to fill span.
     */
    private long startTime;
    private String beforeVersion;
    private String targetVersion;

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> parameters) {
        return Observable.create(emitter -> {
            //获取参数
            String deviceId = null;
            // A null map leaves deviceId null, and the blank check below then ends the stream with
            // MissingParamsException through onError.
            if (parameters != null) {
                deviceId = getParam(parameters, "usdk-device-id", String.class);
                appVersion = getParam(parameters, "app-version", String.class);
            }

            WifiDeviceToolkitLog.logger().info("小循环ota升级 ModuleOTA.execute start, deviceId = {} ," +
                    "appVersion={}", deviceId, appVersion);
            //校验参数
            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }

            //获取设备
            UsdkDeviceDelegate device = getDevice(deviceId);
            // These three values must be captured before moduleOTA is called, because the final
            // callback reads them in traceOta. beforeVersion holds the software version from
            // before the upgrade.
            startTime = System.currentTimeMillis();
            beforeVersion = device.getSmartLinkSoftwareVersion();
            // This is null when the reflective lookup fails, and it goes into the trace as destver
            // unchanged.
            targetVersion = getModuleOTATargetVersion(device);

            //设置结果回调
            String finalDeviceId = deviceId;
            device.moduleOTA(new IuSdkOtaCallbackDelegate() {
                @Override
                public void progressNotify(final UsdkOtaStatusInfoDelegate uSDKOTAStatusInfo) {
                    //返回的进度结果对象不能为空
                    if (uSDKOTAStatusInfo == null) {
                        String message = "小循环升级 deviceId = " + finalDeviceId + ", " +
                                "返回的进度结果对象不能为空!!! uSDKOTAStatusInfo == null";
                        WifiDeviceToolkitLog.logger().error(message);
                        throw new NullPointerException(message);
                    }
                    // Each progress report becomes its own SUCCESS result carrying a status and a
                    // percentage. The stream stays open until onCallback.
                    UpDeviceResult otaResult = new UpDeviceResult<>(
                            UpDeviceResult.ErrorCode.SUCCESS, castOtaStatusInfo(uSDKOTAStatusInfo));
                    WifiDeviceToolkitLog.logger().info("小循环ota升级 device.moduleOTA/progressNotify，" +
                            "deviceId = {}, uSDKOTAStatusInfo = {}, otaResult = {}", finalDeviceId,
                            uSDKOTAStatusInfo.toString(), otaResult.toString());
                    emitter.onNext(otaResult);
                }

                @Override
                public void onCallback(final UpuSDKErrorConst uSDKErrorConst) {
                    //返回的成功/失败结果对象不能为空
                    if (uSDKErrorConst == null) {
                        String message = "小循环升级 deviceId = " + finalDeviceId + ", " +
                                "返回的成功/失败结果对象不能为空!!! uSDKOTAStatusInfo == null";
                        WifiDeviceToolkitLog.logger().error(message);
                        throw new NullPointerException(message);
                    }
                    // The trace is recorded before the result is parsed, with the raw error id
                    // turned into a string. This happens for both success and failure.
                    traceOta(device, String.valueOf(uSDKErrorConst.getErrorId()));

                    //解析结果
                    UpDeviceResult baseResult = WifiDeviceHelper.parseError(uSDKErrorConst);
                    WifiDeviceToolkitLog.logger().info("小循环ota升级 device.moduleOTA/onCallback，" +
                                    "deviceId = {}, uSDKErrorConst = {}, result = {}", finalDeviceId,
                            uSDKErrorConst.toString(), baseResult.toString());
                    //此处将结果再封装一次
                    UpDeviceResult response = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS,
                            castOtaResult(baseResult, finalDeviceId));
                    //发送消息
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            });
        });
    }

    /**
     * Copies the delegate's status and progress value straight into the toolkit status type,
     * without any range check.
     */
    private DeviceOtaStatusInfo castOtaStatusInfo(final UsdkOtaStatusInfoDelegate uSDKOTAStatusInfo) {
        //获取信息
        float percent = uSDKOTAStatusInfo.getUpgradeProgress();
        UpDeviceOtaStatus upDeviceOtaStatus = uSDKOTAStatusInfo.getUpgradeStatus();
        //组装信息
        return new DeviceOtaStatusInfo(upDeviceOtaStatus, percent);
    }

    /**
     * A null or unsuccessful parsed result yields (null, -1), and anything else yields
     * (usdaSuccess, -1). The percent is -1 in both cases, so only the status tells success from
     * failure.
     */
    private DeviceOtaStatusInfo castOtaResult(UpDeviceResult<String> baseResult,
                                              String finalDeviceId) {
        if (baseResult == null || !baseResult.isSuccessful()) {
            WifiDeviceToolkitLog.logger().info("小循环升级失败，deviceId = {} " +
                    "return new DeviceOtaStatusInfo(null, -1)", finalDeviceId);
            //失败: 百分比填-1, 不用设置升级状态值
            return new DeviceOtaStatusInfo(null, -1);
        } else {
            WifiDeviceToolkitLog.logger().info("小循环升级成功，deviceId = {} " +
                            "return new DeviceOtaStatusInfo(UpDeviceOtaStatus.usdaSuccess, -1)",
                    finalDeviceId);
            //成功: 百分比填-1, 设置升级状态值为成功
            return new DeviceOtaStatusInfo(UpDeviceOtaStatus.usdaSuccess, -1);
        }
    }

    /**
     * Builds one diagnostic node for the finished upgrade and hands it to the device manager. The
     * span is the end time minus startTime; for example, a start at 1000 ms and a finish at 4500
     * ms gives "3500".
     */
    private void traceOta(UsdkDeviceDelegate device, String errorId) {
        if (device == null) {
            WifiDeviceToolkitLog.logger().error("(uSDKDevice) device == null, 无法执行小循环升级打点traceOta, return ");
            return;
        }
        long end = System.currentTimeMillis();
        UpDeviceDITraceNode traceNode = new UpDeviceDITraceNode(
                "common", BNAME, device.getDeviceId(),
                errorId, appVersion);
        // Brand and model are joined with no separator.
        traceNode.add("mdl", Build.BRAND + Build.MODEL);
        traceNode.add("mver", String.valueOf(android.os.Build.VERSION.SDK_INT));
        traceNode.add("mtype", String.valueOf(device.getSpecialId()));
        traceNode.add("typeid", device.getUplusId());
        traceNode.add("span", String.valueOf(end - startTime));
        traceNode.add("hver", device.getSmartLinkHardwareVersion());
        traceNode.add("curver", beforeVersion);
        traceNode.add("destver", targetVersion);
        traceNode.add("prot", "wifi");
        getDeviceManager().addDITraceNode(traceNode);
    }

    /**
     * Looks up getModuleOTATargetVersion declared on the direct superclass of the delegate's
     * runtime class; getDeclaredMethod does not search any higher. It makes the method accessible
     * even if private and invokes it on the delegate. It logs and returns null when the method is
     * absent, inaccessible or throws.
     */
    private String getModuleOTATargetVersion(UsdkDeviceDelegate uSDKDevice) {
        try {
            Class cls = uSDKDevice.getClass().getSuperclass();
            Method method = cls.getDeclaredMethod("getModuleOTATargetVersion");
            method.setAccessible(true);
            return (String) method.invoke(uSDKDevice);
        } catch (NoSuchMethodException e) {
            WifiDeviceToolkitLog.logger().error("[ModuleOTA] exception={}", e.getMessage());
        } catch (IllegalAccessException e) {
            WifiDeviceToolkitLog.logger().error("[ModuleOTA] exception={}", e.getMessage());
        } catch (InvocationTargetException e) {
            WifiDeviceToolkitLog.logger().error("[ModuleOTA] exception={}", e.getMessage());
        }
        return null;
    }
}
