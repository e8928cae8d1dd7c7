/*
 * Configures one device without a password, using a single shared manager. A call checks its
 * parameters, then claims the busy status under a lock, so only one configuration runs at a time.
 * It then asks HiWifiService to configure the device. If that succeeds, it sends a
 * NoPasswordRxAckReq whose native sender is RxAckSender, which starts native ack reception; the
 * ack response ends the run with the device id and an "scm" extra. stopConfig sets the stopped
 * flag and stops ack reception. status goes back to STATUS_NOT_STARTED on each exit of a run that
 * claimed it, and most results are posted through UIPoster.
 */
package ble.config2;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.config.json.resp.NoPasswordRxAckResp;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NoPasswordConfigManager {
    /**
     * STATUS_NOT_STARTED means idle and lets a new configuration start; any other value makes
     * configDeviceNoPassword refuse with ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.
     */
    public enum ConfigStatus2 {
        STATUS_NOT_STARTED,
        STATUS_REQUEST_SERVER,
    }

    /**
     * The shared RxAckSender instance serves both as the native sender of the ack request and as
     * the target of stopRxAck, so starting and stopping act on the same ConfigNative.
     */
    public RxAckSender rxAckSender = RxAckSender.getInstance();

    /**
     * The holder's static field is created when the holder class is first initialized, through
     * getInstance, so every caller gets the same manager.
     */
    public static class NoPasswordConfigHolder {
        public static NoPasswordConfigManager instance = new NoPasswordConfigManager();

        public static NoPasswordConfigManager getInstance() {
            return instance;
        }
    }

    public static NoPasswordConfigManager getInstance() {
        return NoPasswordConfigHolder.getInstance();
    }

    public ConfigStatus2 status;
    /**
     * Both accessors lock on this manager, the same monitor that configDeviceNoPassword holds
     * while it checks and claims the status.
     */
    public final synchronized ConfigStatus2 getStatus() { return status; }
    public final synchronized void setStatus(ConfigStatus2 status) { this.status = status; }

    //配置是否停止标识
    public AtomicBoolean stopped;

    //注册无密连接配置消息包
    public NoPasswordConfigManager() {
        // Registers the no-password protocol before any request can be built, then starts out idle
        // and not stopped.
        ConfigProtocol.registerNoPassword();
        setStatus(ConfigStatus2.STATUS_NOT_STARTED);
        stopped = new AtomicBoolean(false);
    }

    /**
     * Timeout must lie in 30..120 inclusive, so 29 or 121 is rejected. devId must not be empty.
     * typeId may be null or empty, but if present it must be exactly 32 or 64 characters, so a
     * length of 40 is rejected.
     */
    public final ErrorConst checkParams(String devId, String typeId, int timeout){
        if (timeout < 30 || timeout > 120) {
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        if(TextUtils.isEmpty(devId)) {
            uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword while devId is empty or null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        if (!TextUtils.isEmpty(typeId)) {
            if (typeId.length() != 32 && typeId.length() != 64) {
                uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword while typeId is invalid");
                return ErrorConst.ERR_USDK_INVALID_PARAM;
            }
        }
        return ErrorConst.RET_USDK_OK;
    }

    public void stopConfig(final ISimpleCallback callback) {
        uSDKLogger.i("CFG&BD", "NOPWD", "stop device config begin!");
        uSDKLogger.d("CFG&BD", "NOPWD", "current smart link config state is:" + getStatus());
        // The flag is set first, so that a HiWifi callback still in flight sees the stop even when
        // the status check below returns early.
        stopped.set(true);
        // When idle there is nothing native to stop, and OK is posted without calling stopRxAck.
        if(getStatus() == ConfigStatus2.STATUS_NOT_STARTED) {
            UIPoster.getInstance().post(() -> {
                if(callback != null) {
                    callback.onCallback(ErrorConst.RET_USDK_OK);
                } else {
                    uSDKLogger.w("CFG&BD", "NOPWD", "stopNoPasswordConfig callback is null,so give up callback");
                }
            });
            return;
        }
        // Status is reset only when native stop returns 0; on any other code the status stays
        // busy, and that code is mapped to an ErrorConst for the callback.
        final int code = rxAckSender.stopRxAck();
        if (code == 0) {
            setStatus(ConfigStatus2.STATUS_NOT_STARTED);
        }
        UIPoster.getInstance().post(() -> {
            if (callback != null) {
                callback.onCallback(ErrorConst.getErrorConstById(code));
            } else {
                uSDKLogger.w("CFG&BD", "NOPWD", "stopNoPasswordConfig callback is null,so give up callback");
            }
        });
    }

    public void configDeviceNoPassword(final String devId, final String typeId, int timeout,
                                       final ICallback<CommonResult<String>> callback) {
        // The start time is captured before validation, so the whole timeout budget is measured
        // from the moment of the call.
        final long start = System.currentTimeMillis();
        final ErrorConst errorConst = checkParams(devId, typeId, timeout);
        if(errorConst != ErrorConst.RET_USDK_OK) {
            UIPoster.getInstance().post(() -> {
                if(callback != null) {
                    callback.onFailure(errorConst.toError());
                } else {
                    uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
                }
            });
            return;
        }
        // Check and set happen in one synchronized block, so of two concurrent callers only one
        // can move the status off STATUS_NOT_STARTED; the synchronized accessors reenter the same
        // monitor.
        synchronized (this) {
            if(getStatus() != ConfigStatus2.STATUS_NOT_STARTED) {
                uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword error, error id is <%d>", ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.getErrorId());
                UIPoster.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onFailure(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
                    } else {
                        uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
                    }
                });
                return;
            }
            setStatus(ConfigStatus2.STATUS_REQUEST_SERVER);
        }
        uSDKLogger.i("CFG&BD", "NOPWD", "configDeviceByNoPassword begin......");
        // The flag is cleared only after the status is claimed, so a stop left over from an
        // earlier run does not cancel this one.
        stopped.set(false);

        final List<String> devIdList = new ArrayList<>(1);
        devIdList.add(devId);
        HiWifiService.getInstance().configDeviceToHiWifi(devIdList, errCode->{
            // Elapsed milliseconds are compared with timeout * 1000; with a timeout of 60,
            // reaching 61000 ms ends the run with ERR_USDK_TIMEOUT.
            if ((System.currentTimeMillis() - start) > 1000L * timeout) {
                UIPoster.getInstance().post(() -> {
                    setStatus(ConfigStatus2.STATUS_NOT_STARTED);
                    if (callback != null) {
                        callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
                    } else {
                        uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
                    }
                });
                return;
            }
            // A stop requested during the HiWifi step ends the run as a failure that carries
            // HiWifi's errCode.
            if (stopped.get()) {
                UIPoster.getInstance().post(() -> {
                    setStatus(ConfigStatus2.STATUS_NOT_STARTED);
                    if (callback != null) {
                        callback.onFailure(errCode.toError());
                    } else {
                        uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
                    }
                });
                return;
            }
            // The remaining budget in whole seconds uses integer division; with a timeout of 60
            // and 12500 ms elapsed, time is 60 - 12 = 48.
            final int time = (int)(timeout - (System.currentTimeMillis() - start) / 1000);
            if (ErrorConst.RET_USDK_OK == errCode) {
                NoPasswordRxAckReq rxAckReq = new NoPasswordRxAckReq();
                try {
                    // With RxAckSender as native sender, sending this request ends up in
                    // RxAckSender.sendReq, which starts native ack reception.
                    rxAckReq.setNativeSender(rxAckSender);
                    rxAckReq.setDevId(devId != null ? devId : "");
                    rxAckReq.setTypeId(typeId != null ? typeId : "");
                    // The native timeout is two less than the dispatcher's, so with 48 left the
                    // native side gets 46 and can report before BusinessCenter times out at 48.
                    rxAckReq.setTimeout(time - 2);
                } catch (final Exception e) {
                    uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword Error" + e.getMessage());
                    // On this path the status is reset directly on the current thread; only the
                    // callback is posted.
                    setStatus(ConfigStatus2.STATUS_NOT_STARTED);
                    UIPoster.getInstance().post(() -> {
                        if (callback != null) {
                            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                            error.setFailureReason(e.getMessage());
                            callback.onFailure(error);
                        } else {
                            uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceBySmartLink callback is null,so give up callback");
                        }
                    });
                    return;
                }

                // The ack response resets the status and calls the callback directly, not through
                // UIPoster. An errNo of 0 yields a CommonResult with the devId and the response's
                // scm as an extra; any other errNo is mapped through getErrorConstById.
                BusinessCenter.newInstance().sendRequest(rxAckReq, time, resp -> {
                    NoPasswordRxAckResp confResp = (NoPasswordRxAckResp)resp;
                    final ErrorConst err = ErrorConst.getErrorConstById(confResp.getErrNo());
                    uSDKLogger.d("CFG&BD", "NOPWD", "rx ack  config .server ret is <%s>", confResp);
                    setStatus(ConfigStatus2.STATUS_NOT_STARTED);
                    if (callback == null) {
                        uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
                    } else if (confResp.getErrNo() == 0) {
                        CommonResult<String> result = new CommonResult<>();
                        result.setError(ErrorConst.RET_USDK_OK.toError());
                        result.setData(devId);
                        result.putExtra("scm", confResp.getScm());
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(err.toError());
                    }
                });
            } else {
                UIPoster.getInstance().post(() -> {
                    setStatus(ConfigStatus2.STATUS_NOT_STARTED);
                    if (callback != null) {
                        callback.onFailure(errCode.toError());
                    } else {
                        uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
                    }
                });
            }
        });
    }

}
