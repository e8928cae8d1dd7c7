/*
 * Receives the outcome and progress of one updateRouterSSID attempt for RetryUpdateRouterSsid and
 * writes into that retry's shared result. It also records a trace entry with the router SSID and
 * BSSID, two device ids, the attempt count, the fault state code, the timeout and the elapsed
 * time. A success stops the retry, with the device's returned integer as data. A failure does not
 * stop it and, for three error kinds, widens the retry interval.
 */
package app.bind;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

class UpdateRouterSsidCallback implements IuSDKUpdateRouterSSIDCallBack {
    private final RetryUpdateRouterSsid retry;
    /**
     * Device id of the manager's stored router config, not of the device being updated.
     */
    private final String deviceId;
    private final long begin;

    public UpdateRouterSsidCallback(RetryUpdateRouterSsid retry, String deviceId, long begin) {
        this.retry = retry;
        this.deviceId = deviceId;
        this.begin = begin;
    }

    @Override
    public void onSuccess(Integer integer) {
        uSDKLogger.d("%s device<%s> updateRouterSSID success<%d>", "UpdateRouterInfoManager:", retry.device.getDeviceId(), integer);

        retry.result.setError(ErrorConst.RET_USDK_OK.toError());
        retry.result.setData(integer);
        retry.stop();
        retry.onceEnd(retry.result);

        Trace trace = retry.trace;
        DITraceFactory.getSingleInstance().diAutoUpdateRouterSSID(
                trace,
                retry.routerInfo.getSSID(),
                retry.routerInfo.getBSSID(),
                "",
                retry.device.getDeviceId(),
                "00000",
                deviceId,
                retry.attempts.get(),
                retry.stateCode,
                retry.routerInfo.getTimeoutInterval(),
                System.currentTimeMillis() - begin
        );
    }

    @Override
    public void onFailure(uSDKError uSDKError) {
        uSDKLogger.d("%s device<%s> updateRouterSSID failure<%s>", "UpdateRouterInfoManager:", retry.device.getDeviceId(), uSDKError);

        retry.result.setError(uSDKError);

        // Password, connection and config errors raise the interval from the manager's starting
        // 500 to 5000 before the attempt ends.
        if (uSDKError.sameAs(ErrorConst.ERR_USDK_DEVICE_UPDATE_SSID_PASSWORD_CAE_ERROR) || uSDKError.sameAs(ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL)
                || uSDKError.sameAs(ErrorConst.ERR_USDK_CFG_ERROR)) {
            retry.updateInterval(5000);
        }
        retry.onceEnd(retry.result);

        Trace trace = retry.trace;
        DITraceFactory.getSingleInstance().diAutoUpdateRouterSSID(
                trace,
                retry.routerInfo.getSSID(),
                retry.routerInfo.getBSSID(),
                "",
                retry.device.getDeviceId(),
                uSDKError.getCode() + "",
                deviceId,
                retry.attempts.get(),
                retry.stateCode,
                retry.routerInfo.getTimeoutInterval(),
                System.currentTimeMillis() - begin
        );
    }

    @Override
    public void updateSSIDProgress(UpdateProgress updateProgress) {
        // Each progress stage overwrites the pending error unless onFailure later replaces it. A
        // retry that runs out then reports the last stage reached: configuring as
        // ERR_USDK_CFG_ERROR, updating as the SSID/password update timeout. Other stages leave the
        // error unchanged.
        if (updateProgress == UpdateProgress.UPDATE_PROGRESS_CONFIGING) {
            retry.result.setError(ErrorConst.ERR_USDK_CFG_ERROR.toError());
        } else if (updateProgress == UpdateProgress.UPDATE_PROGRESS_UPDATING) {
            retry.result.setError(ErrorConst.ERR_USDK_UPDATE_SSID_PASSWORD_TIMEOUT.toError());
        }
    }
}
