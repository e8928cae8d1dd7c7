/*
 * Starts a firmware upgrade on one device and reports only whether the start request was accepted.
 * execute reads the device id plus optional trace and firmware ids, resolves the device and calls
 * startFoTa. On success the callback emits one string result and completes. On failure it ends the
 * stream with an UpDeviceException.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

/**
 * upDeviceKit - 固件升级（洗衣机）
 */
public class StartWashFota extends WifiDeviceAction {
    public static final String NAME = "StartWashFota";
    /**
     * Parameter keys are public so callers can fill the map with the same names that execute
     * reads.
     */
    public static final String KEY_TRACE_ID = "trace-id";
    public static final String KEY_FIRM_WARE_ID = "firm-ware-id";

    public StartWashFota(UsdkManagerDelegate manager
            , UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager
        );
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> parameters) {
        return Observable.create(emitter -> {
            //获取参数
            String deviceId = null;
            String traceId = null;
            String firmWareId = null;
            // trace-id and firm-ware-id are not validated, so when missing they are passed to
            // startFoTa as null. A null map leaves all three null, and the blank check below ends
            // the stream.
            if (parameters != null) {
                deviceId = getParam(parameters, "usdk-device-id", String.class);
                traceId = getParam(parameters, KEY_TRACE_ID, String.class);
                firmWareId = getParam(parameters, KEY_FIRM_WARE_ID, String.class);
            }
            WifiDeviceToolkitLog.logger().info("StartBoardFota.execute start, deviceId = {} "
                    , deviceId);
            //校验参数
            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            //获取设备
            final UsdkDeviceDelegate device = getDevice(deviceId);

            //调用固件升级的方法
            device.startFoTa(traceId, firmWareId, new ICallbackDelegate<Void>() {
                @Override
                public void onSuccess(Void value) {

                    WifiDeviceToolkitLog.logger().info("StartBoardFota.execute/device.startBoardFota, success ");
                    // The payload is a fixed message string. Because of the unchecked cast below,
                    // callers should treat ExtraData as String.
                    UpDeviceResult<String> response = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS
                            , "StartBoardFota.execute/device.startBoardFota, success ");

                    //发送消息
                    emitter.onNext((UpDeviceResult<ExtraData>) response);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(UsdkErrorDelegate error) {
                    WifiDeviceToolkitLog.logger().info("StartBoardFota.execute/device.startBoardFota, "
                            + "error = {}", error.toString());
                    // Failure maps the delegate error through parseUsdkError into an
                    // UpDeviceException. No onNext comes before it, so subscribers see only the
                    // error.
                    emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));

                }
            });
        });
    }
}
