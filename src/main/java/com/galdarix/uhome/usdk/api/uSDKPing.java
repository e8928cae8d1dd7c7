/*
 * Pings a list of URLs through a PingClient and reports one uSDKPingResult per PingResult to an
 * IuSDKResultCallback, or an error code on failure. The class is a singleton kept in a nested
 * holder. pingWithURLs needs uSDKManager to be started, builds a new PingClient on each call and
 * keeps it in mPingClient. stopPing later checks that field to decide whether there is a running
 * ping to stop.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.net.PingClient;
import com.galdarix.library.common.net.PingResult;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import app.thread.MainThreadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * ping网络的工具，检测是否能ping通一组域名的服务器地址
 *
 */
public class uSDKPing {

    /**
     * Replaced on every started pingWithURLs call, so stopPing acts only on the client of the most
     * recent call.
     */
    private PingClient mPingClient;
    private MainThreadCallback<List<uSDKPingResult>> callbackActuator;
    /**
     * Passed to PingClient.Builder.pingPkg as the packet count and packet length; nothing shown
     * changes them.
     */
    private int pingPkgCount = 3;
    private int pingPkgLength = 64;

    public static class PingHolder {
        public static uSDKPing instance = new uSDKPing();

        public static uSDKPing getInstance() {
            return instance;
        }
    }

    private uSDKPing() {

    }

    /**
     * 获取uSDKPing实例,单例
     *
     * @return uSDKPing
     */
    public static uSDKPing getInstance() {
        return PingHolder.getInstance();
    }

    /**
     * ping网络
     *
     * @param pingURLs
     *            url组。
     * @param resultCallback
     *            回调函数
     */
    public synchronized void pingWithURLs(List<String> pingURLs, final IuSDKResultCallback<List<uSDKPingResult>> resultCallback) {
        // A new list for each call, filled only in onSuccess, so the results of separate calls
        // never mix.
        final List<uSDKPingResult> pingResults = new ArrayList<uSDKPingResult>();

        // Before start the call fails with ERR_USDK_UNSTARTED and no client is built, so
        // mPingClient keeps whatever an earlier call left there.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            if (resultCallback != null) {
                resultCallback.onFail(uSDKErrorConst.ERR_USDK_UNSTARTED);
            }
            return;
        }

        callbackActuator = new MainThreadCallback<>(new ICallback<List<uSDKPingResult>>() {
            @Override
            public void onSuccess(List<uSDKPingResult> data) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(data);
                } else {
                    uSDKLogger.w("callback is null");
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (resultCallback != null) {
                    resultCallback.onFail(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                } else {
                    uSDKLogger.w("callback is null");
                }
            }
        });

        // The URLs go to the builder unchecked, with 5000 as the timeout value and progress
        // reporting turned off; onProgress below has an empty body.
        mPingClient = new PingClient.Builder().urls(pingURLs).outTime(5000L)
                .pingPkg(pingPkgCount, pingPkgLength).enableProgress(false).build();

        mPingClient.pingWithURLs(new PingClient.IPingCallback() {
            @Override
            public void onFail(String error) {
                // Error texts from PingClient are matched ignoring case. stopPing sends "ping
                // stop", which maps to ERR_USDK_PING_IS_STOPED. Any other text, such as "ping fail",
                // ends the ping with ERR_INTERNAL.
                if ("in ping".equalsIgnoreCase(error)) {
                    // With a null resultCallback each failure is dropped without a log entry.
                    if (resultCallback != null) {
                        resultCallback.onFail(uSDKErrorConst.ERR_USDK_PING_IS_IN_WORKING);
                    }
                } else if ("ping stop".equalsIgnoreCase(error)) {
                    if (resultCallback != null) {
                        resultCallback.onFail(uSDKErrorConst.ERR_USDK_PING_IS_STOPED);
                    }
                } else if (resultCallback != null) {
                    // a plain ping failure ends the ping without results
                    resultCallback.onFail(uSDKErrorConst.ERR_INTERNAL);
                }
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(List<PingResult> result) {
                // Results are wrapped one for one and kept in the order PingClient gives them.
                for (PingResult pingResult : result) {
                    uSDKPingResult res = new uSDKPingResult(pingResult);
                    pingResults.add(res);
                }

                if (resultCallback != null) {
                    resultCallback.onSuccess(pingResults);
                }
            }
        });
    }

    /**
     * 停止一次ping操作
     */
    public void stopPing(IuSDKCallback callback) {
        // The unstarted check fires only when a callback is given; with a null callback the method
        // goes on to the stop logic even before start.
        if (!uSDKManager.getSingleInstance().isStarted() && callback != null) {
            callback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        if (mPingClient != null && mPingClient.inPing()) {
            // Uses the same "ping stop" text that onFail maps to ERR_USDK_PING_IS_STOPED, and this
            // callback gets that code at once.
            mPingClient.stopPing("ping stop");
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.ERR_USDK_PING_IS_STOPED);
            }
        } else {
            // No client exists yet or none is running, so there is nothing to stop and the result
            // is RET_USDK_OK.
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.RET_USDK_OK);
            }
        }
    }
}
