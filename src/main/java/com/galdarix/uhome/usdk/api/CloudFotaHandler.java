/*
 * Starts and tracks a cloud firmware upgrade for the one device whose id is given at construction.
 * startDeviceUpgrade checks the SDK state, the upgrade info and the device's presence, connection
 * and channel. Only then does it start the timer from AbstractTimedTask and pass the work to the
 * device's startFota. queryStatus turns the cloud's HTTP progress response into a FOTAStatusInfo.
 * The statuses set remembers statuses already accepted, so checkStatus filters repeats until reset
 * empties it.
 */
package com.galdarix.uhome.usdk.api;

import java.util.Set;
import java.util.HashSet;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.sumhttp.bean.DeviceOTAProgressCheckRes;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.binding.CloudControlService;
import usdk.callbacks.FotaUpdater;
import app.cloud.CloudDevice;
import app.alarm.AbsControlDevice;

public final class CloudFotaHandler extends AbstractTimedTask implements FotaUpdater {

    public final String deviceId;

    public CloudFotaHandler(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The FOTA statuses already seen; checkStatus is true only for a new one.
     */
    public final Set<FOTAStatusInfo> statuses = new HashSet<>();

    @Override
    public boolean checkStatus(FOTAStatusInfo status) {
        // Set.add returns false when an equal element is already present, so a repeat status gives
        // false. Equality here is whatever FOTAStatusInfo's equals and hashCode define.
        return statuses.add(status);
    }

    @Override
    public void reset() {
        // After clearing, every status counts as new again.
        statuses.clear();
    }

    /**
     * 开始对设备进行OTA
     *
     * @param deviceFOTAInfo 升级信息
     * @param callback       升级结果回调
     */
    @Override
    public void startDeviceUpgrade(DeviceFOTAInfo deviceFOTAInfo, ICallback<Void> callback) {

        // Each check below reports through CallbackCaller and returns early, so the timer is never
        // started for a rejected request.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        if (deviceFOTAInfo == null
                || TextUtils.isEmpty(deviceFOTAInfo.getFirmwareID())
                || TextUtils.isEmpty(deviceFOTAInfo.getTraceID())) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        AbsControlDevice device = CloudControlService.getInstance().getDevice(deviceId);
        if (device == null) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        // Only CONNECTED and READY pass. Any other state gets the same not-connected error as a
        // missing device.
        if (device.getStatus() != DeviceStatus.STATUS_CONNECTED && device.getStatus() != DeviceStatus.STATUS_READY) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        // Non-Wi-Fi channels are refused. This is the last check; startTimer and startFota run
        // only once it passes.
        if (DeviceChannel.isNotWifi(device.getChannel())) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA.toError());
            return;
        }

        //添加定时任务
        startTimer();

        ((CloudDevice) device).startFota(deviceFOTAInfo, callback);
    }


    @Override
    public void queryStatus(ICallback<FOTAStatusInfo> callback) {

        // With no callback there is nowhere to deliver a result, so no request is sent.
        if (callback == null) {
            return;
        }

        HttpRequestManager.getInstance().getFOTAProgress(deviceId, new IResponseCallback<DeviceOTAProgressCheckRes>() {
            @Override
            public void onSuccess(DeviceOTAProgressCheckRes res) {
                if (res == null) {
                    // An empty response is reported as a timeout, the same as a transport error.
                    callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
                    return;
                }

                int devIsUpgrading = res.getDevIsUpgrading();
                String traceId = res.getTraceId();
                String upgradeStatus = res.getUpgradeStatus();

                int percent = 0;
                // A value of 2 means 100 percent, whatever upgradeStatus holds. Otherwise
                // upgradeStatus is read as the percent, e.g. "45" gives 45. A null or non-numeric
                // value such as "abc" makes parseInt throw, and the percent falls back to 0.
                if (devIsUpgrading == 2) {
                    percent = 100;
                } else {
                    try {
                        percent = Integer.parseInt(upgradeStatus);
                    } catch (NumberFormatException e) {
                        uSDKLogger.d("getFOTAProgress with NumberFormatException %s", upgradeStatus);
                        percent = 0;
                    }

                }

                // The result code is always OK here, and the trace id is passed on unchanged from
                // the response.
                FOTAStatusInfo info = new FOTAStatusInfo(percent, uSDKError.RET_USDK_OK, traceId, 0);

                callback.onSuccess(info);
            }

            @Override
            public void onError(Exception e) {
                // Any request exception is mapped to a timeout error.
                callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
            }
        });


    }

    /**
     * Wifi设备OTA升级的默认超时处理
     */
    @Override
    public void timeout() {

    }
}
