/*
 * Runs a direct-link device bind and reports its progress and outcome to one caller callback on
 * the UI thread. bindDirectLink builds the request and passes it to sendBindRequest.
 * sendBindRequest arms a timeout and sends the request. The final result then comes from one of
 * three places: a non-OK request response, a device-state notification received by the listener
 * that the constructor registers, or the timeout task. All of them go through postResult, which
 * clears the shared callback, so only the first result reaches the caller.
 */
package ble.config2;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.NewDirectLinkBindReq;
import com.galdarix.uhome.config.json.resp.NewDirectLinkBindResp;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.IProcessCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import app.config.ConfigListenerAdapter;
import app.config.ConfigNotifier;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DirectLinkBinder {
    /**
     * Runs once, through InstanceHolder. It registers the direct-link protocol and attaches a
     * listener that stays registered for the life of the singleton, turning device-state
     * notifications into progress or final results.
     */
    public DirectLinkBinder() {
        ConfigProtocol.registerNewDirectLink();
        ConfigNotifier.getInstance().addListener(new ConfigListenerAdapter() {
            @Override
            public void onDeviceStateChanged(String id, int state, int detail, int errno) {
                // A nonzero errno ends the bind with retry=true. State 3 ends it with detail
                // mapped by detailToError and retry=false. States 0..2 are progress only.
                if(errno == 0){
                    switch (state){
                        case BIND_PHASE_1:
                            postProgress(BIND_PHASE_1);
                            break;
                        case BIND_PHASE_2:
                            postProgress(BIND_PHASE_2);
                            break;
                        case 3:
                            postResult(detailToError(detail), false);
                            break;
                        case 0:
                            postProgress(BIND_PHASE_0);
                            break;
                        default:
                            break;
                    }
                }else {
                    // Any nonzero errno ends the bind whatever the state is. For example, errno
                    // with state 1 still reports failure and never reports phase 1.
                    postResult(ErrorConst.getErrorConstById(errno).toError(), true);
                }
            }
        });
    }
    /**
     * STATE_UNSET (-1) is posted as progress by sendBindRequest as soon as a request is sent,
     * before any device phase arrives.
     */
    public static final int STATE_UNSET = -1;
    public static final int STATE_INIT = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_DONE = 3;
    public static final int BIND_PHASE_0 = 0;
    public static final int BIND_PHASE_1 = 1;
    public static final int BIND_PHASE_2 = 2;
    public static final int BIND_PHASE_3 = 3;
    public static final int BIND_PHASE_4 = 4;
    public static final int BIND_PHASE_5 = 5;
    public static final int BIND_PHASE_6 = 6;
    /**
     * The caller of the bind in progress. bindDirectLink sets it and postResult clears it after
     * the first result; while it is null, progress and results are only logged and dropped.
     */
    public IProcessCallback<Integer, Void> callback;
    /**
     * Fires timeout seconds after sendBindRequest and reports lastError with retry=false. If an
     * earlier result has already cleared the callback, this result is dropped.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            postResult(lastError.toError(), false);
        }
    };
    /**
     * Set to true by sendBindRequest when a request goes out.
     */
    public AtomicBoolean pending = new AtomicBoolean(false);
    public ErrorConst lastError = ErrorConst.ERR_USDK_TIMEOUT;

    /**
     * The holder class is initialized on the first call, so the JVM constructs the instance, and
     * registers its listener, exactly once.
     */
    public static DirectLinkBinder getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Maps the detail of state 3 to an error. 0 means success and 1 to 5 map to the named errors,
     * so for example 5 gives ERR_USDK_USER_BIND_COUNT_LIMIT. Any other value, such as 7, is
     * wrapped as new uSDKError(7).
     */
    public final uSDKError detailToError(int errno) {
        switch (errno) {
            case 0:
                return ErrorConst.RET_USDK_OK.toError();
            case 1:
                return ErrorConst.ERR_USDK_DEVICE_VERIFY_FAILED.toError();
            case 2:
                return ErrorConst.ERR_USDK_DEVICE_VERIFY_TIMEOUT.toError();
            case 3:
                return ErrorConst.ERR_USDK_DEVICE_IS_BUSY.toError();
            case 4:
                return ErrorConst.ERR_USDK_USER_TOKEN_INVALID.toError();
            case 5:
                return ErrorConst.ERR_USDK_USER_BIND_COUNT_LIMIT.toError();
            default:
                return new uSDKError(errno);
        }
    }

    /**
     * The callback is read when the posted task runs, not when it is posted. A progress update
     * posted before a result but run after it is therefore dropped with a warning.
     */
    public final void postProgress(int state) {
        UIPoster.getInstance().post(() -> {
            IProcessCallback<Integer, Void> current = DirectLinkBinder.this.callback;
            if (current == null) {
                uSDKLogger.w("CFG&BD", "LINK",
                        "onBindProcess callback is null,so give up progress - progress:" + state);
                return;
            }
            current.onProcess(Integer.valueOf(state));
        });
    }

    /**
     * A success calls onSuccess(null). A failure carries a one-entry extended-info map, for
     * example retry=true for a nonzero errno from the listener and retry=false for a timeout or a
     * state-3 error.
     */
    public final void postResult(uSDKError error, boolean retry) {
        UIPoster.getInstance().post(() -> {
            if (DirectLinkBinder.this.callback == null) {
                uSDKLogger.w("CFG&BD", "LINK",
                        "startBind callback is null,so give up callback - result:" + error);
                return;
            }
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                DirectLinkBinder.this.callback.onSuccess(null);
            } else {
                HashMap<String, String> map = new HashMap<>(1);
                map.put("retry", Boolean.toString(retry));
                error.setExtendedInfo(map);
                DirectLinkBinder.this.callback.onFailure(error);
            }
            // Clearing the callback here makes every later result or progress update for this bind
            // a logged no-op.
            DirectLinkBinder.this.callback = null;
        });
    }

    /**
     * The new callback replaces any earlier one without notifying it. The id becomes the
     * verification code and time becomes the bind code. If a setter throws, the call fails with
     * invalid-param, no request is sent and no timer starts.
     */
    public void bindDirectLink(String devId, String userId, int timeout, String ip,
                               int port, String token, int verificationMethod,
                               String id,long time,
                               IProcessCallback<Integer, Void> callback) {
        this.callback = callback;
        NewDirectLinkBindReq request = new NewDirectLinkBindReq();
        try {
            request.setModule("local");
            request.setDevId(devId);
            request.setUplusId(userId);
            request.setTimeout(timeout);
            request.setIp(ip);
            request.setPort(port);
            request.setToken(token);
            request.setVerificationMethod(verificationMethod);
            request.setVerificationCode(id);
            request.setBindCode(time);
            request.setNativeSender(SDKBaseNativeService.getInstance());
        } catch (Exception e) {
            postResult(ErrorConst.ERR_USDK_INVALID_PARAM.toError(), false);
            return;
        }
        sendBindRequest(request, timeout);
    }

    public final void sendBindRequest(BasicReq request, int timeout) {
        // The timeout is reported as ERR_USDK_TIMEOUT unless lastError is changed before the timer
        // fires.
        this.lastError = ErrorConst.ERR_USDK_TIMEOUT;
        this.pending.set(true);
        // Removes the timer left by an earlier bind so it cannot end this one. The new timer uses
        // seconds times 1000, so 30 becomes 30000 ms.
        MessageCommunication.newInstance().getHandler().removeCallbacks(this.timeoutTask);
        MessageCommunication.newInstance().getHandler().postDelayed(
                this.timeoutTask, timeout * 1000);
        postProgress(STATE_UNSET);
        // A nonzero errno in the response ends the bind at once. An OK response only means the
        // request was accepted; the outcome then comes from the listener or from the timeout task.
        BusinessCenter.newInstance().sendRequest(request, 5, respons -> {
            NewDirectLinkBindResp resp = (NewDirectLinkBindResp) respons;
            ErrorConst error = ErrorConst.getErrorConstById(resp.getErrNo());
            if (!error.toError().sameAs(ErrorConst.RET_USDK_OK)) {
                postResult(error.toError(), false);
            } else {
                uSDKLogger.d("NewDirectLinkBindReq ret ok~,wait for remote device");
            }
        });
    }

    public static class InstanceHolder {
        public static final DirectLinkBinder INSTANCE = new DirectLinkBinder();

        public static DirectLinkBinder get() {
            return INSTANCE;
        }
    }
}
