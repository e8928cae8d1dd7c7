/*
 * Polls the cloud for one device's bind result, one query per round at a fixed interval until its
 * timeout, for as long as the device has an entry in the finder's remote wait map. A
 * BindResultCallback handles each reply and fills lastError. When the retry finishes with an error
 * recorded, that error is stored on the remote wait entry through DeviceFinder.callFinishFor, so
 * the entry's later timeout reports it.
 */
package app.report;

import app.cloud.DeviceSdkFacade;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.RetryDo;

class BindResultRetry extends RetryDo.SimpleRetryDo<uSDKDevice> {
    final String deviceId;
    final long bindCode;
    private final int bindCodeFrom;
    private final String traceId;
    final DeviceFinder finder;
    /**
     * Written by BindResultCallback; null means there is nothing to report when the retry
     * finishes.
     */
    uSDKError lastError = null;

    BindResultRetry(DeviceFinder finder, long timeout, long interval, String deviceId,
                    long bindCode, int bindCodeFrom, String traceId) {
        super(timeout, interval);

        this.finder = finder;
        this.deviceId = deviceId;
        this.bindCode = bindCode;
        this.bindCodeFrom = bindCodeFrom;
        this.traceId = traceId;
    }

    @Override
    public void finish(CommonResult<uSDKDevice> result) {

        // 有记录的错误时才通知结束
        if (lastError == null) return;

        DeviceFinder.callFinishFor(finder, deviceId, lastError);
    }

    @Override
    public void onceBegin(long timeHasGone) {

        final DeviceSdkFacade manager = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (manager == null) {
            end();
            return;
        }

        if (!DeviceFinder.getRemoteMap(finder).containsKey(deviceId)) {
            // The wait entry is gone, so the device was delivered or the wait was removed
            // elsewhere; clearing the error keeps finish from reporting anything.
            lastError = null;
            end();
            return;
        }

        // 按已经过去的秒数计算当前尝试的次数，最多为5
        final int count = Math.min(5, (int) (timeHasGone / 1000));

        // Example: 3500 ms elapsed gives a count of 3, and 7000 ms gives 5; the same value is sent
        // as the query count and given to the callback as its attempt.
        manager.queryDeviceStatus(deviceId, bindCode, bindCodeFrom, count, traceId,
                new BindResultCallback(this, count));
    }
}
