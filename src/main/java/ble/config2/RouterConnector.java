/*
 * Reads the Wi-Fi credentials of the local router, meaning the SSIDs, BSSIDs and passwords of both
 * bands, through a three-step chain: connectRouter, then checkRouterPlugin, then getRouterInfo.
 * Every step sends one request and guards it with the shared WatchdogTimer. All steps draw on one
 * budget, timeoutMs, which requestRouterInfo sets. connectStartTime and connectedTime measure how
 * much of that budget each later step may still use. pendingRouterNotify marks a connection that
 * the ending step must close with disconnectRouter. notifyReceived is set by the asynchronous
 * notify listener; when it is set, the next step cleans up and stops, because that listener has
 * already reported the failure. The result is stored in routerInfo and delivered to the caller's
 * ICallback.
 */
package ble.config2;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.ResponseCallback;
import com.galdarix.uhome.config.json.req.ConnectRouterReq;
import com.galdarix.uhome.config.json.req.DisconnectRouterReq;
import com.galdarix.uhome.config.json.req.FindHairRouterPluginReq;
import com.galdarix.uhome.config.json.req.GetRouterInfoReq;
import com.galdarix.uhome.config.json.resp.ConnectRouterResp;
import com.galdarix.uhome.config.json.resp.DisconnectRouterResp;
import com.galdarix.uhome.config.json.resp.FindHairRouterPluginResp;
import com.galdarix.uhome.config.json.resp.GetRouterInfoResp;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.config.ConfigListenerAdapter;
import app.config.ConfigNotifier;
import app.control2.RouterConfig;
import timer.WatchdogTimer;

import java.util.concurrent.atomic.AtomicBoolean;

public class RouterConnector implements RouterConfig {

    /**
     * The port that startWithLocalRouter always connects to, paired with the gateway IP of the
     * current network.
     */
    public static final int ROUTER_PORT = 28801;
    static {
        // Runs once when the class is loaded, so the router request types are registered before
        // any instance sends a request.
        ConfigProtocol.registerRouterProtocol();
    }
    /**
     * The result handed to onSuccess. cacheRouterInfo replaces it with a new object built from a
     * successful GetRouterInfo response.
     */
    public ConfigRouterInfo routerInfo;
    /**
     * Added only after connectRouter succeeds. It is removed by removeNotifyListener on success,
     * on failure, or when a later step sees notifyReceived.
     */
    public ConfigListenerAdapter notifyListener;

    public long timeoutMs; // 超时时间(ms)
    public long connectStartTime = 0; // 连接开始时间
    public long connectedTime = 0; // 连接成功时间
    /**
     * True from a successful connect until disconnectRouter. While it is true, every later ending
     * path, whether failure, timeout or success, closes the router connection.
     */
    public boolean pendingRouterNotify = false;
    /**
     * Set by the notify listener when the notify carries a nonzero code. The next step that sees
     * it resets it to false and returns without calling the callback again.
     */
    public boolean notifyReceived = false;
    /**
     * One timer is shared by all three steps. Each step starts it with its own budget, and the
     * step's response, or reportFailureWithInfo, cancels it, so only one watchdog is armed at a
     * time.
     */
    public final WatchdogTimer timeoutWatcher = new WatchdogTimer();

    public static RouterConfig create() { return new RouterConnector();}

    @Override
    public boolean isReady() {
        return routerInfo != null && routerInfo.isOneKeyAutoConfigWIFI();
    }

    @Override
    public ConfigRouterInfo getRouterInfo() {
        return null;
    }

    @Override
    public void setRouterInfo(ConfigRouterInfo routerInfo) {

    }

    /**
     * The budget left after connecting, clamped at 0. For example, with timeoutMs 10000 and a
     * connect that took 3000 ms, it returns 7000.
     */
    public final long getRemainingTimeout() {
        return Math.max(0, timeoutMs - (connectedTime - connectStartTime));
    }

    /**
     * Clearing the field makes repeated calls no-ops, so success, failure and notify paths may
     * each call it.
     */
    public final void removeNotifyListener() {
        if (notifyListener != null) {
            ConfigNotifier.getInstance().removeListener(notifyListener);
            notifyListener = null;
        }
    }

    public final void startWithLocalRouter(int timeout, final ICallback<ConfigRouterInfo> callback) {
        // The IP is the router address that NetUtil reports for the current network.
        String ip = NetUtil.getRouterIp(SDKRuntime.getInstance().getContext());
        uSDKLogger.d("start working with <%s:%d>", ip, ROUTER_PORT);
        connectLocalRouter(ip, ROUTER_PORT, timeout, callback);
    }

    @Override
    public void requestRouterInfo(final int timeout, final ICallback<ConfigRouterInfo> callback) {
        // The timeout is in seconds and must be 1 to 60; outside that range the callback fails
        // with invalid-param before any state changes.
        uSDKError error = validateTimeout(timeout);
        if (error != null) {
            CallbackCaller.onFailure(callback, error);
            return;
        }

        // 尝试使用缓存的路由器信息
        this.timeoutMs = timeout * 1000L;
        ConfigRouterInfo cached = getRouterInfo();
        if (cached != null) {
            uSDKLogger.d("HWLinkService getCachedConfigRouterInfo success <%d>", cached.toString());
            TraceFactory.getSingleInstance().getWifiInfoOfAddedSS("", "", "00000", cached.toString(), true);
            reportSuccess(callback);
            return;
        }

        // Replaces any previous result before the chain starts.
        routerInfo = new ConfigRouterInfo();
        startWithLocalRouter( timeout,callback);
    }

    /**
     * The order matters: updateNetworkSwitchFlag writes into this.routerInfo, so the new object
     * must be in place first. A null response leaves routerInfo unchanged.
     */
    public final void cacheRouterInfo(final GetRouterInfoResp resp) {
        if (resp != null) {
            routerInfo = toRouterInfo(resp);
            updateNetworkSwitchFlag(resp);
        }
    }

    public final void connectLocalRouter(final String ip, final int port,final int timeout,
                                    final ICallback<ConfigRouterInfo> callback) {
        connectRouter(ip, port, timeout, callback);
    }

    /**
     * The last step. Its timeout is the budget in ms that checkRouterPlugin has left, and on
     * success it delivers routerInfo.
     */
    public final void getRouterInfo(final String traceId, final long timeout, final String ip,
                               final int port, final ICallback<ConfigRouterInfo> callback) {
        uSDKLogger.d("start getRouterInfo timeout=%dms", timeout);

        // 如果已经收到 GetHaierRouterInfoNotify，直接返回
        if (notifyReceived) {
            uSDKLogger.d("getRouterInfo: already received GetHaierRouterInfoNotify, return directly");
            notifyReceived = false;
            removeNotifyListener();
            return;
        }

        final long startTime = System.currentTimeMillis();
        final AtomicBoolean timeoutHappened = new AtomicBoolean(false);

        // On expiry this reports GET_ROUTER_INFO_FAIL and sets timeoutHappened so that a late
        // response is ignored. It closes the connection if one is open.
        timeoutWatcher.start(startTime, timeout, () -> {
            long duration = System.currentTimeMillis() - startTime;
            uSDKLogger.d("getRouterInfo timeout! duration=%dms, timeout=%dms", duration, timeout);
            DITraceFactory.getSingleInstance().diCheckRouter(Trace.createDITrace(), "",
                    String.valueOf(ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL.toError().getCode()), "", duration);
            reportFailureWithInfo(callback, traceId, ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL.toError(), "");
            timeoutHappened.set(true);
            if (pendingRouterNotify) {
                disconnectRouter(ip, port);
            }
        });
        sendGetRouterInfo(timeout, traceId, (resp, error) -> {
            // The watchdog is cancelled first, so a response that arrives in time stops the timer
            // before anything is reported.
            timeoutWatcher.cancelTask();
            if (timeoutHappened.get()) {
                return;
            }
            // 异步通知已处理时，忽略此回调
            if (notifyReceived) {
                uSDKLogger.d("getRouterInfo callback: already received GetHaierRouterInfoNotify, return directly");
                notifyReceived = false;
                removeNotifyListener();
                return;
            }
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                // Caching before reportSuccess makes the callback receive the new routerInfo,
                // including its switch-network flag.
                cacheRouterInfo(resp);
                TraceFactory.getSingleInstance().getWifiInfoOfAddedSS(traceId, "", "00000", resp.toString(), true);
                reportSuccess(callback);
                if (pendingRouterNotify) {
                    disconnectRouter(ip, port);
                }
            } else {
                //安全校验失败，错误码-28708
                if (error.sameAs(-28708)) {
                    reportFailureWithInfo(callback, traceId, ErrorConst.ERR_USDK_SECURITY_VERIFICATION_FAILED.toError(), resp.toString());
                    if (pendingRouterNotify) {
                        disconnectRouter(ip, port);
                    }
                    return;
                }

                // Every error other than the security-check code is reported as
                // GET_ROUTER_INFO_FAIL, with the response text added to the trace.
                reportFailureWithInfo(callback, traceId, ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL.toError(), resp.toString());
                if (pendingRouterNotify) {
                    disconnectRouter(ip, port);
                }
            }
        });
    }

    /**
     * Returns null when the value is valid. Bounds are inclusive, so 1 and 60 pass while 0 and 61
     * give ERR_USDK_INVALID_PARAM.
     */
    public final uSDKError validateTimeout(final int timeout) {
        if (timeout < 1 || timeout > 60) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }
        return null;
    }

    /**
     * The first step. Its watchdog runs on the whole timeoutMs from connectStartTime, while the
     * request itself receives the timeout in seconds as given.
     */
    public final void connectRouter( final String ip, final int port,final int timeout,
                                final ICallback<ConfigRouterInfo> callback) {
        uSDKLogger.d("start connectRouter timeout=%dms", timeoutMs);
        final TraceNode routerTraceNode = TraceFactory.getSingleInstance().getWifiInfoOfAddedSR(true);
        connectStartTime = System.currentTimeMillis();
        final AtomicBoolean timeoutHappened = new AtomicBoolean(false);

        timeoutWatcher.start(connectStartTime, timeoutMs, () -> {
            long duration = System.currentTimeMillis() - connectStartTime;
            uSDKLogger.d("connectRouter timeout! duration=%dms, timeout=%dms", duration, timeoutMs);
            DITraceFactory.getSingleInstance().diCheckRouter(Trace.createDITrace(), "",
                    String.valueOf(ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL.toError().getCode()), "", duration);
            reportFailureWithInfo(callback, routerTraceNode.getTraceId(), ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL.toError(), "");
            timeoutHappened.set(true);
        });
        sendConnectRouter(ip, port, timeout, (resp, error) -> {
            timeoutWatcher.cancelTask();
            if (timeoutHappened.get()) {
                return;
            }
            long connectRouterDuration = System.currentTimeMillis() - connectStartTime;
            // A failed connect is reported as not supported. There is no disconnect here because
            // pendingRouterNotify is not set yet.
            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {

                DITraceFactory.getSingleInstance().diCheckRouter(Trace.createDITrace(), "",
                        String.valueOf(ErrorConst.ERR_USDK_NOT_SUPPORT_GET_ROUTER_INFO.toError().getCode()), "", connectRouterDuration);

                reportFailureWithInfo(callback, routerTraceNode.getTraceId(), ErrorConst.ERR_USDK_NOT_SUPPORT_GET_ROUTER_INFO.toError(), resp.toString());
                return;
            }

            connectedTime = System.currentTimeMillis();
            // For example, with timeoutMs 10000 and a connect that took 10500 ms, the remaining
            // time clamps to 0 and the step fails with ERR_USDK_TIMEOUT.
            long remainingTimeout = getRemainingTimeout();
            if (remainingTimeout <= 0) {
                uSDKLogger.d("connectRouter: usdk internal timeout! Remaining timeout: %dms", remainingTimeout);
                DITraceFactory.getSingleInstance().diCheckRouter(Trace.createDITrace(), "",
                        String.valueOf(ErrorConst.ERR_USDK_TIMEOUT.toError().getCode()), "", connectRouterDuration);

                reportFailureWithInfo(callback, routerTraceNode.getTraceId(), ErrorConst.ERR_USDK_TIMEOUT.toError(), resp.toString());
                return;
            }

            // This is set before the listener and the next step start, so any of their failures
            // also closes the connection.
            pendingRouterNotify = true;
            // A notify with code 0 is only logged. A nonzero code fails the callback at once and
            // sets notifyReceived, so the step still running stops when its response arrives.
            notifyListener = new ConfigListenerAdapter() {
                @Override
                public void onProcessUpdate(int phase, int code) {
                    super.onProcessUpdate(phase, code);
                    uSDKLogger.d("HWLinkService receive GetHaierRouterInfoNotify, reason: %d, errNo: %d", phase, code);
                    if (code != 0) {
                        notifyReceived = true;
                        reportFailureWithInfo(callback, routerTraceNode.getTraceId(), ErrorConst.ERR_USDK_NOT_SUPPORT_GET_ROUTER_INFO.toError(), "");
                    }
                }
            };
            ConfigNotifier.getInstance().addListener(notifyListener);
            checkRouterPlugin(routerTraceNode.getTraceId(), remainingTimeout, ip, port, callback);
        });
    }

    /**
     * A null response gives an empty ConfigRouterInfo. Otherwise the 2.4G values go through the
     * constructor, with false and 0 as fixed arguments, and the 5G values and the one-key flag
     * through setters.
     */
    public final ConfigRouterInfo toRouterInfo(final GetRouterInfoResp resp) {
        if (resp == null) {
            return new ConfigRouterInfo();
        }
        ConfigRouterInfo info = new ConfigRouterInfo(resp.getRouterDevId(), resp.getRouter24GSsid(),
                resp.getRouter24GBssid(), resp.getRouter24GPwd(), false, 0);
        info.setOneKeyAutoConfigWIFI(resp.isSupportGetRouterPwd());
        info.setSsid5G(resp.getRouter5GSsid());
        info.setBssid5G(resp.getRouter5GBssid());
        info.setPassword5G(resp.getRouter5GPwd());
        return info;
    }

    /**
     * The second step. Its watchdog is timed from connectedTime over the remaining budget that
     * connectRouter passes in ms.
     */
    public final void checkRouterPlugin(final String traceId, final long timeout, final String ip,
                                   final int port, final ICallback<ConfigRouterInfo> callback) {
        uSDKLogger.d("start checkRouterPlugin timeout=%dms", timeout);

        // 如果已经收到 GetHaierRouterInfoNotify，直接返回
        if (notifyReceived) {
            uSDKLogger.d("checkRouterPlugin: already received GetHaierRouterInfoNotify, return directly");
            notifyReceived = false;
            removeNotifyListener();
            return;
        }

        final AtomicBoolean timeoutHappened = new AtomicBoolean(false);

        timeoutWatcher.start(connectedTime, timeout, () -> {
            long duration = System.currentTimeMillis() - connectedTime;
            uSDKLogger.d("checkRouterPlugin timeout! duration=%dms, timeout=%dms", duration, timeout);
            DITraceFactory.getSingleInstance().diCheckRouter(Trace.createDITrace(), "",
                    String.valueOf(ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL.toError().getCode()), "", duration);
            reportFailureWithInfo(callback, traceId, ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL.toError(), "");
            timeoutHappened.set(true);
            if (pendingRouterNotify) {
                disconnectRouter(ip, port);
            }
        });

        findRouterPlugin(timeout, (resp, error) -> {
            timeoutWatcher.cancelTask();
            if (timeoutHappened.get()) {
                return;
            }
            // Despite its name, this holds a timestamp. It is used both for the step's duration
            // and for the remaining budget, so both use the same instant.
            long machineFindRouterDuration = System.currentTimeMillis();

            // 异步通知已处理时，忽略此回调
            if (notifyReceived) {
                uSDKLogger.d("checkRouterPlugin callback: already received GetHaierRouterInfoNotify, return directly");
                notifyReceived = false;
                removeNotifyListener();
                return;
            }

            long findRouterDuration = machineFindRouterDuration - connectedTime;
            if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
                DITraceFactory.getSingleInstance().diCheckRouter(Trace.createDITrace(), "",
                        String.valueOf(ErrorConst.ERR_USDK_NOT_SUPPORT_GET_ROUTER_INFO.toError().getCode()), "", findRouterDuration);
                reportFailureWithInfo(callback, traceId, ErrorConst.ERR_USDK_NOT_SUPPORT_GET_ROUTER_INFO.toError(), resp.toString());
                if (pendingRouterNotify) {
                    disconnectRouter(ip, port);
                }
                return;
            }

            // The budget left for getRouterInfo, counted from connectStartTime up to this
            // response.
            long remainingTimeout = remainingTimeoutAt(machineFindRouterDuration);
            if (remainingTimeout <= 0) {
                uSDKLogger.d("checkRouterPlugin: usdk internal timeout! Remaining timeout: %dms", remainingTimeout);
                DITraceFactory.getSingleInstance().diCheckRouter(Trace.createDITrace(), "",
                        String.valueOf(ErrorConst.ERR_USDK_TIMEOUT.toError().getCode()), "", findRouterDuration);
                reportFailureWithInfo(callback, traceId, ErrorConst.ERR_USDK_TIMEOUT.toError(), resp.toString());
                if (pendingRouterNotify) {
                    disconnectRouter(ip, port);
                }
                return;
            }

            // The success trace records the router model and client id; the MAC is always sent
            // empty.
            com.galdarix.library.json.JSONObject jo = new  com.galdarix.library.json.JSONObject();
            jo.put("routerModel", resp.getRouterModel());
            jo.put("routerId", resp.getRouterClientId());
            jo.put("routerMac", "");

            DITraceFactory.getSingleInstance().diCheckRouter(Trace.createDITrace(), "", "00000", jo.toJSONString(), findRouterDuration);
            getRouterInfo(traceId, remainingTimeout, ip, port, callback);
        });
    }

    /**
     * The two terms add up to nowMillis - connectStartTime. For example, with timeoutMs 20000, a
     * start at 1000 and a now of 16000, elapsed is 15000 and the result is 5000; the result is
     * clamped at 0.
     */
    public final long remainingTimeoutAt(long nowMillis) {
        long elapsed = connectedTime - connectStartTime + (nowMillis - connectedTime);
        return Math.max(0, timeoutMs - elapsed);
    }

    public final void disconnectRouter(final String ip, final int port) {
        // The flag is cleared before the request is sent, so no later path in the same chain sends
        // a second disconnect.
        pendingRouterNotify = false;
        sendDisconnectRouter(ip, port, (resp, error) -> error.sameAs(ErrorConst.RET_USDK_OK));
    }

    public final void reportSuccess(final ICallback<ConfigRouterInfo> callback) {
        // The listener is removed before the callback, so a later notify cannot report a failure
        // after this success.
        removeNotifyListener();
        callback.onSuccess(routerInfo);
    }

    /**
     * Cancelling the watchdog first keeps it from firing a second failure for the same step; the
     * trace then records the error code as text.
     */
    public final void reportFailureWithInfo(final ICallback<ConfigRouterInfo> callback, final String traceId, uSDKError error, final String info) {
        timeoutWatcher.cancelTask();
        finishWithError(callback, error);
        TraceFactory.getSingleInstance().getWifiInfoOfAddedSS(traceId, "", "" + error.getCode(), info, true);
    }

    public final void finishWithError(final ICallback<ConfigRouterInfo> callback, uSDKError error) {
        removeNotifyListener();
        cacheRouterInfo(null);
        callback.onFailure(error);
    }

    /**
     * If the phone's SSID is unknown and its BSSID is blank, the phone must switch network.
     * Otherwise it must switch when its SSID matches neither band, or when its BSSID matches
     * neither band. For example, the SSID may match the 2.4G SSID while the BSSID matches neither
     * BSSID; the |= then still sets the flag to true.
     */
    public final void updateNetworkSwitchFlag(GetRouterInfoResp resp) {
        String initialSSID;
        String initialBSSID;
        Context context = SDKRuntime.getInstance().getContext();
        String currentSSID = NetUtil.getCurrentSSID(context);
        String currentBSSID = NetUtil.getBSSID(context);
        initialSSID = currentSSID;
        initialBSSID = currentBSSID;
        uSDKLogger.d("Lan native ssid = %s, bssid = %s", currentSSID, currentBSSID);
        if(StringUtil.equals(NetUtil.UNKNOWN_SSID, initialSSID) && StringUtil
                .isNullOrBlank(initialBSSID)) {
            this.routerInfo.setNeedSwitchNetwork(true);
        } else {
            boolean need2Switch = !StringUtil.equals(initialSSID, resp.getRouter24GSsid()) &&
                    !StringUtil.equals(initialSSID, resp.getRouter5GSsid());
            need2Switch |= !StringUtil.equals(initialBSSID, resp.getRouter24GBssid()) &&
                    !StringUtil.equals(initialBSSID, resp.getRouter5GBssid());
            this.routerInfo.setNeedSwitchNetwork(need2Switch);
        }
    }

    public final void findRouterPlugin( final long timeout,
                                   final ResponseCallback<FindHairRouterPluginResp> callback) {
        FindHairRouterPluginReq request = new FindHairRouterPluginReq();
        request.setModule("local");
        // The budget is in ms and the request takes whole seconds rounded up, so 4500 becomes 5
        // and 4000 stays 4.
        request.setTimeout((int) Math.ceil(timeout / 1000.0));
        request.setNativeSender(SDKBaseNativeService.getInstance());
        MessageCommunication.newInstance().sendRequest(request, 5, resp -> {
            callback.parseResponse((FindHairRouterPluginResp) resp);
        });
    }

    public final void sendConnectRouter( final String ip, final int port,final int timeout,
                                    final ResponseCallback<ConnectRouterResp> callback) {
        // A null IP is sent as an empty string rather than failing the request.
        String realRouterIp = ip == null ? "" : ip;

        ConnectRouterReq request = new ConnectRouterReq();
        request.setModule("local");
        request.setTimeout(timeout);
        request.setIp(realRouterIp);
        request.setPort(port);
        request.setNativeSender(SDKBaseNativeService.getInstance());
        MessageCommunication.newInstance().sendRequest(request, 5, resp -> {
            callback.parseResponse((ConnectRouterResp) resp);
        });
    }

    public final void sendDisconnectRouter( final String ip, final int port,
                                       final ResponseCallback<DisconnectRouterResp> callback) {
        // A null IP is sent as an empty string, the same as in sendConnectRouter.
        String realHostIp = ip == null ? "" : ip;

        DisconnectRouterReq request = new DisconnectRouterReq();
        request.setModule("local");
        request.setIp(realHostIp);
        request.setPort(port);
        request.setNativeSender(SDKBaseNativeService.getInstance());
        MessageCommunication.newInstance().sendRequest(request, 5, resp -> {
            callback.parseResponse((DisconnectRouterResp) resp);
        });
    }

    public final void sendGetRouterInfo( final long timeout, final String traceId,
                                    final ResponseCallback<GetRouterInfoResp> callback) {

        // The request carries the current token, app id and user id from SDKRuntime together with
        // the chain's trace id; its timeout is rounded up to seconds as in findRouterPlugin.
        String tmpToken = SDKRuntime.getInstance().getToken();
        GetRouterInfoReq request = new GetRouterInfoReq();
        request.setTraceId(traceId);
        request.setModule("local");
        request.setTimeout((int) Math.ceil(timeout / 1000.0));
        request.setToken(tmpToken);
        request.setAppId(SDKRuntime.getInstance().getAppId());
        request.setNativeSender(SDKBaseNativeService.getInstance());
        request.setUserId(SDKRuntime.getInstance().getUserId());
        MessageCommunication.newInstance().sendRequest(request, 5, resp -> {
            callback.parseResponse((GetRouterInfoResp) resp);
        });
    }

}
