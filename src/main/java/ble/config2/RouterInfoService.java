/*
 * Fetches the current router Wi-Fi info (ssid, bssid, password) from the local native module,
 * limited by an overall timer. requestRouterInfo accepts a timeout of 1..60 seconds and returns
 * the cached routerInfo at once if there is one. Otherwise it stores the callback in
 * pendingCallback, starts the BaseTimer and sends a request. A native timeout retries after one
 * second until the overall timer has fired, and known error codes end the request with a mapped
 * error. On success the phone's own ssid and bssid are compared with the response to set
 * bssidChanged, and the result is cached.
 */
package ble.config2;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.BaseTimer;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.DeviceGetWifiInfoReq;
import com.galdarix.uhome.config.json.resp.DeviceGetWifiInfoResp;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import java.util.concurrent.TimeUnit;

import app.control2.RouterConfig;

/**
 * 路由器信息服务
 */
public class RouterInfoService extends BaseTimer implements RouterConfig {

    public static final int CODE_NOT_SUPPORT = -23003; //暂不支持的功能
    public static final int CODE_ROUTER_INFO_FAIL = -23020; //获取路由器信息失败
    public static final int CODE_ROUTER_INFO_TIMEOUT = -23302; //获取路由器信息超时
    public static final int CODE_ROUTER_INFO_ERROR = -23303; // 获取路由器信息异常

    /**
     * Always true, being final and set only in the constructor.
     */
    public final boolean enabled;

    /**
     * Only one request can be pending at a time; a new call overwrites this, and completion and
     * failure both report to whichever callback is stored here.
     */
    public volatile ICallback<ConfigRouterInfo> pendingCallback;
    public ConfigRouterInfo routerInfo;
    public String traceId;

    public RouterInfoService() {
        enabled = true;
        traceId = "";
    }


    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void requestRouterInfo(final int timeout, final ICallback<ConfigRouterInfo> callback) {
        if (timeout <= 0) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Accepted range is 1..60 seconds, matching TimeUnit.SECONDS below, so 61 is rejected.
        if (!(timeout >= 1 && timeout <= 60)) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        //trace配网流程一埋点
        traceId = TraceFactory.getSingleInstance().getWifiInfoOfAddedSR(false).getTraceId();

        final ConfigRouterInfo cachedConfigRouterInfo = getRouterInfo();
        // A cached value answers at once, without starting the timer or asking native, until
        // setRouterInfo replaces it.
        if (cachedConfigRouterInfo != null) {
            uSDKLogger.d("routerInfoService getCachedConfigRouterInfo success <%d>", cachedConfigRouterInfo.toString());
            TraceFactory.getSingleInstance().getWifiInfoOfAddedSS("", "", "00000", cachedConfigRouterInfo.toString(), false);
            callback.onSuccess(cachedConfigRouterInfo);
            return;
        }

        // The callback is stored before the timer starts and the request is sent, so a quick
        // response or timeout finds it set.
        pendingCallback = callback;
        startTimer(timeout, TimeUnit.SECONDS);

        requestWifiInfo();
    }

    public final void requestWifiInfo() {
        DeviceGetWifiInfoReq req = new DeviceGetWifiInfoReq();
        req.setModule("local");
        // Each attempt waits 15 whatever the caller's timeout is; the overall limit comes from the
        // timer started in requestRouterInfo.
        req.setTimeout(15);
        req.setNativeSender(SDKBaseNativeService.getInstance());

        MessageCommunication.newInstance().sendRequest(req, 15, resp -> {
            // A response that arrives after the overall timer has fired is dropped, so the
            // callback is not reported twice.
            if (isTimeout()) {
                uSDKLogger.w("Lan: already timeout!");
                return;
            }
            uSDKError error = ErrorUtil.resp2Error(resp);
            if (uSDKError.RET_USDK_OK.sameAs(error)) { //OK
                DeviceGetWifiInfoResp wifiInfoResp = (DeviceGetWifiInfoResp) resp;
                handleWifiInfo(wifiInfoResp);
                TraceFactory.getSingleInstance().getWifiInfoOfAddedSS(traceId, "", "00000", wifiInfoResp.toString(), false);
            } else { // failure
                TraceFactory.getSingleInstance().getWifiInfoOfAddedSS(traceId, "", resp.getErrNo() + "", "", false);
                // Only a native timeout is retried; the four known codes end with a mapped error,
                // and any other code takes no action, leaving the request to end through the
                // overall timer.
                if (error.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                    retryRequest();
                } else if (error.getCode() == CODE_NOT_SUPPORT) {
                    failWith(ErrorConst.ERR_USDK_NOT_SUPPORT_GET_ROUTER_INFO);
                } else if (error.getCode() == CODE_ROUTER_INFO_FAIL) {
                    failWith(ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL);
                } else if (error.getCode() == CODE_ROUTER_INFO_ERROR) {
                    failWith(ErrorConst.ERR_USDK_GET_ROUTER_INFO_FAIL);
                } else if (error.getCode() == CODE_ROUTER_INFO_TIMEOUT) {
                    failWith(ErrorConst.ERR_USDK_GET_ROUTER_INFO_TIMEOUT);
                }
            }
        });
    }

    public final void retryRequest() {
        if (isTimeout()) {
            uSDKLogger.w("Lan: already timeout!");
            return;
        }

        // The next attempt runs one second later on uSDKAsyncTask, and is checked again against
        // isTimeout when its response arrives.
        uSDKAsyncTask.execute(this::requestWifiInfo, 1L, TimeUnit.SECONDS);
    }

    @Override
    public void timeout() {
        failWith(ErrorConst.ERR_USDK_GET_ROUTER_INFO_TIMEOUT);
    }

    /**
     * 根据返回的数据判断服务端是否给出了正确的 bssid。
     */
    public final void handleWifiInfo(final DeviceGetWifiInfoResp resp) {
        final Context context = SDKRuntime.getInstance().getContext();
        final String ssid = NetUtil.getCurrentSSID(context);
        final String bssid = NetUtil.getBSSID(context);

        uSDKLogger.d("Lan native ssid = %s, bssid = %s", ssid, bssid);

        // When the phone reports an unknown SSID and no BSSID, nothing can be compared, so the
        // network is treated as changed.
        if (StringUtil.equals(NetUtil.UNKNOWN_SSID, ssid) && StringUtil.isNullOrBlank(bssid)) {
            completeWithInfo(resp, true);
            return;
        }

        // bssidChanged is false only when both ssid and bssid match; the same ssid with a
        // different bssid gives true.
        completeWithInfo(resp, !(StringUtil.equals(ssid, resp.getSsid()) && StringUtil.equals(bssid, resp.getBssid())));
    }

    public final void completeWithInfo(final DeviceGetWifiInfoResp resp, boolean bssidChanged) {
        // The result is cached, so later requestRouterInfo calls return it without a native
        // request.
        routerInfo = new ConfigRouterInfo(resp.getDevId(), resp.getSsid(), resp.getBssid(),
                resp.getPassword(), bssidChanged, 1);
        pendingCallback.onSuccess(routerInfo);
        // cancel is called after the callback, both here and in failWith.
        cancel();
    }

    public final void failWith(final ErrorConst ec) {
        CallbackCaller.onFailure(pendingCallback, ec.toError());
        cancel();
    }

    @Override
    public ConfigRouterInfo getRouterInfo() {
        return routerInfo;
    }

    @Override
    public void setRouterInfo(final ConfigRouterInfo aRouterInfo) {
        routerInfo = aRouterInfo;
    }

    static {
        ConfigProtocol.registerPasswordAutoFilling();
    }
}
