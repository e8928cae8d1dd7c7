/*
 * Runs a router SSID update on one device as an RxJava Observable. execute reads a device id, an
 * UpRouterInfo and a progress listener from the argument map, checks them, and passes the router
 * info to the device's updateRouterSsId. Progress events go straight to the listener. The final
 * outcome becomes either one UpDeviceResult followed by completion, or an error built from the
 * uSDK error info. Nothing runs until the Observable is subscribed, and each subscription starts a
 * new update.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpRouterInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpUpdateProgress;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpUpdateRouterSsIdCallBack;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.outinterface.UpdateRouterSsIdProgressListener;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class UpdateRouteSsId extends WifiDeviceAction {

    public static final String NAME = "updateRouteSsId";

    /**
     * Argument-map keys for the router info and the progress listener; execute rejects the call
     * when either value is missing.
     */
    public static final String DEVICE_ROUTER_INFO = "device_router_info";
    public static final String UPDATE_SSID_LISTENER = "update-ssid-listener";

    /**
     * Overwritten on every execute run whose arguments map is non-null, so it holds only the most
     * recent listener.
     */
    UpdateRouterSsIdProgressListener updateSsIdListener = null;

    public UpdateRouteSsId(UsdkManagerDelegate uhomeManager, UsdkDeviceManagerDelegate deviceManagerDelegate) {
        super(UpdateRouteSsId.NAME, uhomeManager, deviceManagerDelegate);
    }


    /**
     * The warning is suppressed because onSuccess casts the result map to ExtraData without a
     * check.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> arguments) {

        // Exceptions thrown inside this lambda, such as the missing-parameter check, reach
        // subscribers through onError because Observable.create catches them.
        return Observable.create(e -> {

            String deviceId = null;
            UpRouterInfo ri = null;
            UpdateRouterSsIdProgressListener listener = null;

            // If arguments is null, all three values stay null and the check below throws.
            if (arguments != null) {
                deviceId = getParam(arguments, "usdk-device-id", String.class);
                ri = getParam(arguments, DEVICE_ROUTER_INFO, UpRouterInfo.class);
                listener = getParam(arguments, UPDATE_SSID_LISTENER, UpdateRouterSsIdProgressListener.class);
                updateSsIdListener = listener;
            }

            WifiDeviceToolkitLog.logger().info("UpdateRouteSsId.execute start, deviceId = {}", deviceId);

            //检验参数
            if (UpDeviceHelper.isBlank(deviceId)
                    || ri == null
                    || listener == null) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", DEVICE_ROUTER_INFO, UPDATE_SSID_LISTENER);
            }

            //超时时间未设置时默认为30
            if (ri.getTimeoutInterval() == 0) {
                // A zero timeout is replaced before the call, so router info built with timeout 0
                // is sent with 30. This changes the caller's own UpRouterInfo object.
                ri.setTimeoutInterval(30);
            }

            UsdkDeviceDelegate usdkDevice = getDevice(deviceId);


            // The password is logged as a fixed mask and is never read from ri.
            WifiDeviceToolkitLog.logger().info("UpdateRouteSsId.execute, deviceId = {}, ssid = {}, bssid = {}, password = {}, timeoutInterval = {}",
                    deviceId,
                    ri.getSsId(),
                    ri.getBssId(),
                    "******",
                    ri.getTimeoutInterval());

            // These copies are needed because deviceId and listener are reassigned above, so the
            // anonymous callback cannot capture them directly.
            String finalDeviceId = deviceId;
            UpdateRouterSsIdProgressListener finalListener = listener;
            usdkDevice.updateRouterSsId(ri, new UpUpdateRouterSsIdCallBack() {
                @Override
                public void updateSsIdProgress(UpUpdateProgress progress) {
                    WifiDeviceToolkitLog.logger().info("UpdateRouteSsId.execute updateSsIdProgress, stateDescription = {}", progress.getStateDescription());
                    // Progress goes only to the listener; the Observable emits nothing until
                    // success or failure.
                    finalListener.updateSsIdProgress(progress);
                }

                @Override
                public void onSuccess(Integer data) {
                    Map<String, Object> res = new HashMap<>();
                    // Any exception while filling the map is printed and swallowed, so success is
                    // still emitted, possibly with only some keys present.
                    try {
                        res.put("deviceId", finalDeviceId);
                        res.put("data", data);
                        // The device is looked up again at success time, and typeId and deviceName
                        // are added only if it is still found.
                        UsdkDeviceDelegate uSDKDevice = getDevice(finalDeviceId);
                        if (uSDKDevice != null) {
                            res.put("typeId", uSDKDevice.getUplusId());
                            res.put("deviceName", uSDKDevice.getDeviceName());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    WifiDeviceToolkitLog.logger().info("UpdateRouteSsId.execute onSuccess , result is {}", res);
                    UpDeviceResult<ExtraData> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, (ExtraData) res);
                    e.onNext(result);
                    e.onComplete();
                }

                @Override
                public void onFailure(UsdkErrorDelegate usdkErrorInfo) {
                    WifiDeviceToolkitLog.logger().info("UpdateRouteSsId.execute onFailure. error info:{}. ", usdkErrorInfo.toString());
                    // No onComplete follows this error; the exception wraps whatever
                    // parseUsdkError derives from the uSDK error.
                    e.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(usdkErrorInfo)));
                }
            });


        });

    }
}
