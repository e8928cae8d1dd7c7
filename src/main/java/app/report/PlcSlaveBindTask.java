/*
 * Confirms that a slave device named in a bind notification shows up in the device manager, using
 * RetryDo with a 3100 ms total budget and a 3000 ms budget per attempt. start() cancels with the
 * notification's error number when the slave id is blank or the error is not RET_USDK_OK.
 * Otherwise each attempt looks the device up and reports it as found or not found, and finish()
 * passes the final device and error to the listener.
 */
package app.report;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import app.cloud.DeviceSdkFacade;
import usdk.callbacks.DeviceErrorListener;

public class PlcSlaveBindTask extends RetryDo<uSDKDevice> {

    private static final Long TOTAL_TIMEOUT_MS = 3100L;
    private static final Long ONCE_TIMEOUT_MS = 3000L;

    private final PlcSlaveDevBindNotify notify;
    private final DeviceErrorListener callback;
    private final String slaveDevId;

    public PlcSlaveBindTask(PlcSlaveDevBindNotify notify, DeviceErrorListener callback) {
        super(TOTAL_TIMEOUT_MS, ONCE_TIMEOUT_MS);
        this.notify = notify;
        this.slaveDevId = notify.getSlaveDevId();
        this.callback = callback;
    }

    @Override
    public void onceBegin(long timeout) {
        uSDKDevice slaveDevice = uSDKDeviceManager.getSingleInstance().getDevice(slaveDevId);
        if (null == slaveDevice) {

            uSDKLogger.d(
                    "Plc slave device bind: devId = %s device == null,timeout = %d",
                    slaveDevId, timeout);

            // A missing slave is also sent a removal command through the gateway when this
            // attempt's timeout has reached the full 3000 ms. Shorter timeouts only report
            // not-found.
            if (timeout >= ONCE_TIMEOUT_MS) {
                removeSlaveDevice();
            }
            onceEnd(new CommonResult<uSDKDevice>(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError()));
            return;
        }

        onceEnd(new CommonResult<>(uSDKError.RET_USDK_OK, slaveDevice));
    }

    @Override
    public void start() {
        uSDKLogger.d("Plc slave device bind: start devId = %s", slaveDevId);

        // This check runs before the error-number check, so a blank id always cancels.
        if (StringUtil.isNullOrBlank(slaveDevId)) {
            uSDKLogger.e("Plc slave device bind: slave deviceId is null or empty");
            cancel(new uSDKError(notify.getErrNo()));
            return;
        }

        if (notify.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
            super.start();
        } else {
            uSDKLogger.e(
                    "Plc slave device bind: devId = %s error code = %d",
                    slaveDevId, notify.getErrNo());
            cancel(new uSDKError(notify.getErrNo()));
        }
    }

    @Override
    public void finish(CommonResult<uSDKDevice> result) {
        uSDKLogger.d(
                "Plc slave device bind: devId = %s query result = %s",
                slaveDevId,
                result);

        callback.onDeviceError(result.getData(), result.getError());
    }

    private void removeSlaveDevice() {
        // Without a cloud user facade the removal is skipped with an error log, and the not-found
        // result still follows.
        DeviceSdkFacade gatewaySDK = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (null == gatewaySDK) {
            uSDKLogger.e("Plc slave device bind: devId = %s gateway is null", slaveDevId);
            return;
        }

        gatewaySDK.sendCommand(slaveDevId, null);
    }
}
