/*
 * Samples network quality while tracing is enabled, a gateway URL is set and the app is in the
 * foreground with the screen on, then reports it as a net trace node. setEnable, userLogin and the
 * app, screen and connectivity listeners all lead into doWork, which starts a single repeating
 * task under lock; each run of workLoop stops that task once the conditions fail. Each run pings
 * the gateway and, when a router IP is known, the router, and an AfterPing instance waits for
 * every callback before building the report on a background task. Connectivity and foreground
 * changes are also logged as DI trace nodes.
 */
package com.galdarix.uhome.trace.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.net.ConnectStatus;
import com.galdarix.library.common.net.IConnectStatusObserver;
import com.galdarix.library.common.net.NetworkMonitor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.SharedStore;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceService;
import com.galdarix.uhome.usdk.api.uSDKPingResult;
import com.galdarix.uhome.usdk.api.PingResultWrapper;
import com.galdarix.uhome.usdk.base.api.ISystemListener;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.service.ScreenMonitor;
import app.report.PingTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NetSituationTrace {

    private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    private static final String SHARED_PREFERENCE_IS_PERMISSION_REFUSED = "isRefusedPermission";

    //ping网络动作相关值
    private static final long PING_INTERVAL = 1000;
    /**
     * Period passed to scheduleWithFixedDelayToFuture; the initial delay is 0, so the first run
     * starts at once.
     */
    private static final long PING_PERIOD = 60 * 1000;
    /**
     * Also the limit isOvertime uses: a reply taking this many milliseconds or more counts as
     * timed out.
     */
    private static final long PING_OVERTIME = 5 * 1000;
    /**
     * Sentinel returned by getRouteRssi when there is no context; syncDoTrace leaves "dbm" out
     * when it sees it.
     */
    private static final int ERROR_RSSI = 9527;

    private static final String MAIN_TAG = "TRACE";
    private static final String SUB_TAG = "NET";


    /**
     * Guards loop together with the need() check, so doWork and workLoop cannot both decide to
     * start or stop the task at once.
     */
    private Object lock = new Object();

    /**
     * True while a task is scheduled; doWork refuses to schedule a second one, and workLoop clears
     * it when it cancels.
     */
    private boolean loop = false;
    private boolean enable;

    private PermissionCheck mReadPhoneStateCheck;

    /**
     * mGatewayUrlNew is the URL last passed to userLogin (null after logout); mGatewayUrl is the
     * one the cached gateway PingTask was built for, so a difference makes getGatewayClient
     * rebuild it.
     */
    private String mGatewayUrl, mGatewayUrlNew;
    private String mRouterUrl;
    private PingTask mClientGateway;
    private PingTask mClientRouter;

    private ScheduledFuture future;


    private ISystemListener mSystemListener;
    private IConnectStatusObserver mIConnectStatusObserver;
    /**
     * Previous and latest status from the connectivity observer, kept so netEventDi can report
     * both the old and the new IP, SSID and network type.
     */
    private ConnectStatus mOldConnectStatus;
    private ConnectStatus mConnectStatus;

    private NetSituationTrace() {
        mReadPhoneStateCheck = new PermissionCheck(PERMISSION_READ_PHONE_STATE, true);
        // The listeners are built once here; setEnable only adds or removes these same instances.
        initSystemListener();
    }

    private void registerSystemListener() {
        SDKManager.getInstance().addSystemListener(mSystemListener);
        NetworkMonitor.getSingleInstance().addNetworkObserve(SDKRuntime.getInstance().getContext(), mIConnectStatusObserver);
    }

    private void cancelSystemListener() {
        SDKManager.getInstance().rmSystemListener(mSystemListener);
        NetworkMonitor.getSingleInstance().rmNetworkObserve(SDKRuntime.getInstance().getContext(), mIConnectStatusObserver);
    }

    public static NetSituationTrace getSingleInstance() {
        return SingletonFactory.sInstance;
    }

    /**
     * Holder class: the JVM initialises it, and so builds the single instance, on the first
     * getSingleInstance call, and class initialisation makes that thread safe.
     */
    private static class SingletonFactory {
        private static NetSituationTrace sInstance = new NetSituationTrace();
    }

    public void setEnable(boolean enable) {
        // doWork runs even when the flag did not change, so a repeated setEnable(true) retries
        // starting the loop; listeners are added or removed only on a real change, so they are
        // never registered twice. Disabling does not cancel the task here: the next workLoop run
        // sees need() false and stops it.
        boolean olden = this.enable;
        this.enable = enable;
        doWork();
        if (olden == enable) {
            return;
        }
        if (enable) {
            registerSystemListener();
        } else {
            cancelSystemListener();
        }
        uSDKLogger.d(MAIN_TAG, SUB_TAG, "enable:" + enable);
    }

    //在用户登陆时调用一次
    public void userLogin(String gatewayUrl) {
        uSDKLogger.d(MAIN_TAG, SUB_TAG, "user login " + gatewayUrl);
        // A non-empty URL is one of the conditions need() checks; doWork then starts the loop if
        // tracing is also enabled and the app is in the foreground.
        mGatewayUrlNew = gatewayUrl;
        doWork();
    }

    //在用户登出时调用一次
    public void userLogout() {
        // No timer call here: the running loop stops at its next run because need() then sees an
        // empty URL.
        mGatewayUrlNew = null;
    }

    private void cancelTimer() {
        uSDKLogger.d(MAIN_TAG, SUB_TAG, "cancelTimer");
        if (future != null) {
            // false lets a run that is already in progress finish its pings.
            future.cancel(false);
        }
    }

    private void scheduleTimer(final TimerTask timerTask) {
        // Any earlier future is cancelled first, so this field never leaves an older task
        // scheduled.
        cancelTimer();
        uSDKLogger.d(MAIN_TAG, SUB_TAG, "scheduleTimer");
        future = uSDKAsyncTask.scheduleWithFixedDelayToFuture(timerTask, 0, PING_PERIOD,
                TimeUnit.MILLISECONDS);
    }

    private void doWork() {
        synchronized (lock) {
            // The checks and the change to loop sit inside the lock, so two events at once (say
            // screen-on and a connectivity change) cannot schedule two tasks.
            if (!need()) {
                return;
            }
            if (loop) {
                return;
            }

            loop = true;
            //启动定时器
            scheduleTimer(new TimerTask() {
                @Override
                public void run() {
                    workLoop();
                }
            });

        }
    }

    private void workLoop() {
        synchronized (lock) {
            // Stopping is decided under the same lock doWork uses; once loop is false, the next
            // doWork call can schedule a fresh task.
            if (!need()) {
                if (loop) {
                    cancelTimer();
                }
                loop = false;
                return;
            }
            //走到这里说明可以继续工作
        }

        // The pings below run outside the lock, so a slow ping does not block callers of doWork.
        uSDKLogger.d(MAIN_TAG, SUB_TAG, "loop once ...");

        //每一次循环都重新获取gateway和router的client，因为可能更换或者变为null了
        final PingTask clientGateway = getGatewayClient();
        final PingTask clientRouter = getRouterClient();


        // The token is read once per run and carried into the report.
        final AfterPing afterPing = new AfterPing(SDKRuntime.getInstance().getToken());

        // Without a gateway client nothing is pinged or reported for this run; the router is never
        // pinged on its own.
        if (clientGateway == null) {
            return;
        }

        // Count every ping before starting any, so no callback can decrement a count that does
        // not yet exist.
        afterPing.recordOnePing();
        if (clientRouter != null) {
            afterPing.recordOnePing();
        }
        clientGateway.ping(new PingTask.PingCallback() {
            @Override
            public void onSuccess(List<uSDKPingResult> results) {
                uSDKLogger.d(MAIN_TAG, SUB_TAG, "ping gateway success");
                // Only the first result is used; the gateway task is built with a single URL.
                afterPing.setGatewayResult(results.get(0));
            }

            @Override
            public void onFail(String s) {
                uSDKLogger.d(MAIN_TAG, SUB_TAG, "ping gateway fail!");
                // A null result makes syncDoTrace report its defaults, "its" = -1 and "ilost" = 1.
                afterPing.setGatewayResult(null);
            }

            @Override
            public void onProgress(double v) {

            }
        });

        if (clientRouter == null) {
            //路由器没有可不做了
        } else {
            clientRouter.ping(new PingTask.PingCallback() {
                @Override
                public void onSuccess(List<uSDKPingResult> results) {
                    uSDKLogger.d(MAIN_TAG, SUB_TAG, "ping router success");
                    afterPing.setRouterResult(results.get(0));
                }

                @Override
                public void onFail(String s) {
                    uSDKLogger.d(MAIN_TAG, SUB_TAG, "ping router fail!!");
                    afterPing.setRouterResult(null);
                }

                @Override
                public void onProgress(double v) {

                }
            });
        }

    }


    /**
     * Collects the results of one run's pings. waitCount is raised once per ping issued, each
     * callback lowers it through tryTrace, and the report is sent when it reaches zero. Example:
     * with gateway and router the count is 2; the first callback leaves 1 and returns, the second
     * leaves 0 and sends.
     */
    private class AfterPing {
        private String token;
        private uSDKPingResult gatewayResult;
        private uSDKPingResult routerResult;
        private int waitCount = 0;

        private AfterPing(String token) {
            this.token = token;
        }

        /**
         * The result is stored before tryTrace so the report built later sees it; tryTrace is
         * synchronized, the setters are not.
         */
        private void setGatewayResult(uSDKPingResult gatewayResult) {
            this.gatewayResult = gatewayResult;
            tryTrace();
        }

        private void setRouterResult(uSDKPingResult routerResult) {
            this.routerResult = routerResult;
            tryTrace();
        }

        private synchronized void recordOnePing() {
            ++waitCount;
        }


        /**
         * True for a null result, a missing or empty map, or when every non-null reply took at
         * least PING_OVERTIME; one faster reply is enough for false. Example: replies of 6000 ms
         * and 120 ms give false.
         */
        private boolean isOvertime(uSDKPingResult pingResult) {
            if (pingResult == null) {
                return true;
            } else {
                Map<Integer, PingResultWrapper> map = pingResult.getSequenceNumber2Result();
                if (map == null || map.isEmpty()) {
                    return true;
                }
                for (Map.Entry<Integer, PingResultWrapper> entry : map.entrySet()) {
                    PingResultWrapper single = entry.getValue();
                    if (single == null) {
                        continue;
                    }
                    if (single.getTimeUse() < PING_OVERTIME) {
                        //有一个是正常的， 则不是超时
                        return false;
                    }
                }
                return true;
            }
        }

        private synchronized void tryTrace() {
            --waitCount;
            if (waitCount > 0) {
                return;
            }
            // An empty token has still used up the count, so this run produces no report.
            if (TextUtils.isEmpty(token)) {
                uSDKLogger.d(MAIN_TAG, SUB_TAG, "try send trace with null token so return direct");
                return;
            }

            // The report is built off the callback thread; syncDoTrace also reads the network type
            // and Wi-Fi RSSI.
            uSDKAsyncTask<Void, Void, Void> task = new uSDKAsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... voids) {
                    syncDoTrace();
                    return null;
                }
            };
            task.execute();
        }

        private void syncDoTrace() {
            HashMap<String, String> traceInfos = new HashMap<>();
            traceInfos.put("ntype", String.valueOf(getNetworkType(SDKRuntime.getInstance().getContext())));
            int rssi = getRouteRssi();
            if (rssi != ERROR_RSSI) {
                traceInfos.put("dbm", String.valueOf(rssi));
            }

            //移动网络运营商名字
            int simOperator = getSimOperatorName(SDKRuntime.getInstance().getContext());
            traceInfos.put("sp", String.valueOf(simOperator));

            // These defaults stand for a failed gateway ping. Loss is sent minus received: sent 1,
            // received 0 gives "1". A send count of zero also reports "1".
            String its = "-1";
            String ilost = "1";
            if (gatewayResult != null) {
                if (isOvertime(gatewayResult)) {
                    its = "-1";
                } else {
                    its = String.valueOf(gatewayResult.getAverageTimeCost());
                }
                ilost = String.valueOf(gatewayResult.getSendCount() - gatewayResult.getReceiveCount());
                if (gatewayResult.getSendCount() == 0) {
                    ilost = "1";
                }
            }

            traceInfos.put("its", its);
            traceInfos.put("ilost", ilost);


            // Router defaults are "ats" = -1 and "alost" = 4, the same 4 the router PingTask gets
            // as its first package argument; a router that was not pinged keeps these.
            String ats = "-1";
            String alost = "4";

            if (routerResult != null) {
                if (isOvertime(routerResult)) {
                    ats = "-1";
                } else {
                    ats = String.valueOf(routerResult.getAverageTimeCost());
                }

                alost = String.valueOf(routerResult.getSendCount() - routerResult.getReceiveCount());
            }

            traceInfos.put("ats", ats);
            traceInfos.put("alost", alost);

            traceInfos.put("tk", token);

            uSDKLogger.d(MAIN_TAG, SUB_TAG, "send netSituation " + traceInfos.toString());

            TraceService.getInstance().addNetNode(traceInfos);
        }

        /**
         * 获取当前路由器的RSSI值
         */
        private int getRouteRssi() {
            Context context = SDKRuntime.getInstance().getContext();
            if (context == null) {
                return ERROR_RSSI;
            }

            // A null WifiManager or WifiInfo gives 0 rather than ERROR_RSSI, so "dbm" is then
            // reported as 0.
            int rssi = 0;
            @SuppressLint("WifiManagerLeak")
            WifiManager wifi_service = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifi_service != null ? wifi_service.getConnectionInfo() : null;
            rssi = wifiinfo != null ? wifiinfo.getRssi() : 0;
            uSDKLogger.d(MAIN_TAG, SUB_TAG, "wifi rssi：" + rssi);
            return rssi;
        }
    }


    /**
     * Only workLoop calls this. The PingTask is cached and rebuilt only when the URL changes; an
     * empty URL clears the cache and returns null.
     */
    private PingTask getGatewayClient() {
        String gatewayUrl = mGatewayUrlNew;
        if (TextUtils.isEmpty(gatewayUrl)) {
            mGatewayUrl = null;
            mClientGateway = null;
            return null;
        }
        if (!TextUtils.equals(mGatewayUrl, gatewayUrl)) {
            mGatewayUrl = gatewayUrl;
            List<String> urls = new ArrayList<>();
            urls.add(mGatewayUrl);
            mClientGateway = new PingTask.PingTaskBuilder().withPingPackage(1, 64).
                    withInterval(PING_INTERVAL).withTimeout(PING_OVERTIME).withUrls(urls).withProgress(false).build();
        }
        return mClientGateway;
    }

    /**
     * Same caching as getGatewayClient, keyed on the router IP from NetUtil; the router task gets
     * 4 as its first package argument where the gateway task gets 1.
     */
    private PingTask getRouterClient() {
        final String routerIp = NetUtil.getRouterIp(SDKRuntime.getInstance().getContext());
        if (TextUtils.isEmpty(routerIp)) {
            mRouterUrl = null;
            mClientRouter = null;
            return null;
        }
        if (!TextUtils.equals(routerIp, mRouterUrl)) {
            mRouterUrl = routerIp;
            List<String> urls = new ArrayList<>();
            urls.add(mRouterUrl);
            mClientRouter = new PingTask.PingTaskBuilder().withPingPackage(4, 64).
                    withInterval(PING_INTERVAL).withTimeout(PING_OVERTIME).withUrls(urls).withProgress(false).build();
        }
        return mClientRouter;
    }

    /**
     * All three must hold: enabled, a gateway URL from userLogin, and isForeground. doWork checks
     * this before starting and workLoop before each run.
     */
    private boolean need() {
        if (!enable) {
            return false;
        }
        if (TextUtils.isEmpty(mGatewayUrlNew)) {
            return false;
        }
        return isForeground();
    }

    /**
     * The app must be in the foreground and the screen on; either one alone is not enough.
     */
    private boolean isForeground() {
        return AppMonitor.getSingleInstance().isForeground() &&
                ScreenMonitor.getSingleInstance().isScreenOn();
    }


    private void initSystemListener() {
        mSystemListener = new ISystemListener() {
            @Override
            public void onAppStateChanged(boolean foreground) {
                // Logged on both transitions; only entering the foreground also refreshes the
                // network state and may start the loop.
                appStateDi(Trace.createDITrace(), foreground);
                if (foreground) {
                    //在前台的时候需要最新手机联网状态
                    NetUtil.notifyNetwork(SDKRuntime.getInstance().getContext(), NetUtil.getActiveNetworkInfo(SDKRuntime.getInstance().getContext()),
                            true);
                    //如果要ping 就需要前台状态
                    doWork();
                }
            }

            @Override
            public void onScreenStateChanged(boolean on) {
                // Screen-off does nothing here; the loop stops at its next run through need().
                if (on) {
                    doWork();
                }
            }
        };

        mIConnectStatusObserver = connectStatus -> {
            // The old status is kept before it is overwritten so netEventDi can report the change;
            // on the first event it is null.
            mOldConnectStatus = mConnectStatus;
            mConnectStatus = connectStatus;
            netEventDi();
            // Only an available network or an enabled AP may restart the loop; losing the network
            // does not stop it.
            if (mConnectStatus.isApEnable() || mConnectStatus.isAvailable()) {
                doWork();
            }
        };
    }

    /**
     * Returns -1 with no active network, 1 for Wi-Fi, and the raw ConnectivityManager type for
     * other types. For mobile it returns the NetUtil subtype plus 2, except that 0 stays 0;
     * example: NetUtil returning 2 gives 4.
     */
    private int getNetworkType(Context context) {
        int netType = -1;
        NetworkInfo networkInfo = NetUtil.getActiveNetworkInfo(context);
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                //需要区分2g,3g,4g网络
                netType = NetUtil.getMobileNetworkType(context);
                if (netType != 0) {
                    netType = netType + 2;
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else {
                netType = networkInfo.getType();
            }
        }
        return netType;
    }

    /**
     * Skipped when no DI trace is available. The node value is the new network label, and the
     * "ipm" JSON carries the new and old IP and SSID and the old label.
     */
    private void netEventDi() {
        Trace trace = Trace.createDITrace();
        if (trace == null) {
            return;
        }

        DITraceNode traceNode = new DITraceNode("netevt", getNetworkType(mConnectStatus), "", "", VersionManager.getInstance().getSDKVersion());
        Map<String, Object> ipm = new HashMap<>(5);
        ipm.put("newIP", mConnectStatus != null ? mConnectStatus.getNetworkIp() : "");
        ipm.put("oldIP", mOldConnectStatus != null ? mOldConnectStatus.getNetworkIp() : "");
        ipm.put("newSSID", mConnectStatus != null ? mConnectStatus.getNetworkName() : "");
        ipm.put("oldSSID", mOldConnectStatus != null ? mOldConnectStatus.getNetworkName() : "");
        ipm.put("oldNet", getNetworkType(mOldConnectStatus));
        traceNode.add("ipm", JSON.toJSONString(ipm));
        traceNode.add("sys", TraceNodeSystem.USDK.name());

        trace.addDITraceNode(traceNode);
    }

    /**
     * Label for DI nodes: "Unknown" for null or unlisted types, "NotReachable" when disconnected
     * (checked before the type), and otherwise WWAN, WIFI or ETHERNET.
     */
    private String getNetworkType(ConnectStatus connectStatus) {
        if (connectStatus == null) {
            return "Unknown";
        }

        if (NetworkInfo.State.DISCONNECTED == connectStatus.getState()) {
            return "NotReachable";
        }

        String result = "Unknown";
        switch (connectStatus.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                result = "WWAN";
                break;
            case ConnectivityManager.TYPE_WIFI:
                result = "WIFI";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                result = "ETHERNET";
                break;
            default:
                break;
        }
        return result;
    }

    private void appStateDi(Trace trace, boolean isForeground) {
        if (trace == null) {
            return;
        }
        DITraceNode traceNode = null;
        traceNode = new DITraceNode("appevt", isForeground ? "EnterForeground" : "EnterBackground", null, null, VersionManager.getInstance().getSDKVersion());
        Map<String, Object> ipm = new HashMap<>(3);
        // A missing status gives empty strings, and "net" is then empty rather than "Unknown".
        ipm.put("IP", mConnectStatus == null ? "" : mConnectStatus.getNetworkIp());
        ipm.put("SSID", mConnectStatus == null ? "" : mConnectStatus.getNetworkName());
        ipm.put("net", mConnectStatus != null ? getNetworkType(mConnectStatus) : "");
        traceNode.add("ipm", JSON.toJSONString(ipm));
        traceNode.add("sys", TraceNodeSystem.USDK.name());
        trace.addDITraceNode(traceNode);
    }


    private int getSimOperatorName(Context context) {
        return 0;
    }

    static class PermissionCheck {
        String permission;
        boolean checkOnce;
        boolean isRefused;

        PermissionCheck(String permission, boolean checkOnce) {
            // The refusal flag is read from SharedStore once, at construction; without a context
            // it starts as false.
            if (SDKRuntime.getInstance().getContext() == null) {
                isRefused = false;
            } else {
                SharedStore store = SharedStore.getInstance(SDKRuntime.getInstance().getContext());
                isRefused = store.getBoolean(SHARED_PREFERENCE_IS_PERMISSION_REFUSED, false);
            }
            this.permission = permission;
            this.checkOnce = checkOnce;
        }

        //被拒绝一次后便不再申请权限
        boolean isGranted() {
            if (isRefused && checkOnce) {
                return false;
            } else {
                Context context = SDKRuntime.getInstance().getContext();
                if (context == null) {
                    return false;
                } else {
                    isRefused = true;
                    SharedStore store = SharedStore.getInstance(context);
                    store.putBoolean(SHARED_PREFERENCE_IS_PERMISSION_REFUSED, isRefused);
                    return false;
                }
            }

        }
    }

}
