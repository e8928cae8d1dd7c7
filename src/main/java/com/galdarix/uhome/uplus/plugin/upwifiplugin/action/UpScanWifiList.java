/*
 * Scans for nearby Wi-Fi networks and reports them as a JSON array through the plugin result
 * callback. execute reads a timeout, fetches the provider and WifiManager, and checks or requests
 * location permission. The permission callback leads to checkAndExecuteScan, which registers a
 * scan-results receiver, starts a scan and then starts a timer. Whichever comes first decides the
 * outcome: the receiver reads the system's scan results and builds the array, while the timer
 * reports a timeout. isTimeOut makes a late broadcast do nothing after the timer fires, and
 * isAlreadyReturnResult lets invokeResult answer only once.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.ErrConstant;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.RouterInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.WifiPluginProvider;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.error.PermissionError;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpScanWifiList extends UpWifiPluginAction {

    /**
     * Action name the platform routes to this class; getAction returns it.
     */
    public final static String ACTION_NAME = "scanWifiInfoForWifiPlugin";

    private final static String KEY_TIME = "timeout";

    /**
     * Fallback passed to the provider's timer when the request has no "timeout" key.
     */
    private final static int DEFAULT_TIME_OUT = 10;//默认超时时间10秒

    private WifiManager wifiManager;

    private WifiPluginProvider provider;

    /**
     * Handle to the running timeout; closeTimer disposes it when a broadcast wins, when the timer
     * fires, or on release.
     */
    private Disposable timerDisposable;

    //是否已经超时
    private boolean isTimeOut;

    //结果是否已经返回了,防止多次返回
    private AtomicBoolean isAlreadyReturnResult = new AtomicBoolean(false);

    /**
     * Application context kept so the receiver is unregistered from the same context it was
     * registered with.
     */
    private Context context;

    public UpScanWifiList(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject optJsonObject, Activity ctx) {

        super.execute(action, optJsonObject, ctx);
        UpWifiPluginLog.logger().debug("UpScanWifiList execute param is {}", optJsonObject);

        context = ctx.getApplicationContext();
        // For example, {"timeout":5} gives 5, and a request without the key gives 10.
        final int timeOut = optJsonObject.optInt(KEY_TIME, DEFAULT_TIME_OUT);
        final EnumSet<Permission> set = EnumSet.of(Permission.LOCATION);
        provider = UpWifiPluginManager.getInstance().getWifiPluginProvider();
        wifiManager = provider.getSysWifiManager(ctx);
        // When noPermission is true the code goes through provider.checkPermission; otherwise, the
        // default, it goes through provider.requestPermission.
        boolean checkPermission = optJsonObject.optBoolean("noPermission", false);
        UpWifiPluginLog.logger().debug("UpScanWifiList get param noPermission is {}", checkPermission);
        if (checkPermission) {
            provider.checkPermission(set, ctx, new PermissionCallBack() {
                @Override
                public void onResult(boolean isAllGanted, List<String> grantedList, List<String > forbidList) {
                    // On the check path, all granted or at least one granted entry is enough, so a
                    // partial grant still leads to a scan.
                    UpWifiPluginLog.logger().debug("UpScanWifiList check permission result is {}", (isAllGanted || !grantedList.isEmpty()));
                    checkAndExecuteScan(isAllGanted || !grantedList.isEmpty(), timeOut);
                }

                @Override
                public void onError(PermissionError permissionError) {
                    UpWifiPluginLog.logger().error("UpScanWifiList check permission error {}", permissionError);
                    // A permission error ends the action with OPERATE_FAIL before any receiver is
                    // registered or scan started.
                    invokeFailureResult(ErrConstant.ErrCode.OPERATE_FAIL, ErrConstant.ErrInfo.OPERATE_FAIL);
                }
            });
        } else {
            provider.requestPermission(set , ctx, new PermissionCallBack() {
                @Override
                public void onResult(boolean isAllGanted, List<String> grantedList, List<String> forbidList) {
                    // On the request path only the granted list decides; an empty list leads to
                    // SCAN_PERMISSION_FORBID.
                    UpWifiPluginLog.logger().debug("UpScanWifiList request permission result is {}", !grantedList.isEmpty());
                    checkAndExecuteScan(!grantedList.isEmpty(), timeOut);
                }

                @Override
                public void onError(PermissionError permissionError) {
                    UpWifiPluginLog.logger().error("UpScanWifiList request permission error {}", permissionError);
                    invokeFailureResult(ErrConstant.ErrCode.OPERATE_FAIL, ErrConstant.ErrInfo.OPERATE_FAIL);
                }
            });
        }
    }

    private void checkAndExecuteScan(boolean success, int timeOut) {
        if (success) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                // The receiver is registered before startScan so a broadcast sent right after the
                // scan starts is not missed.
                provider.registerReceiver(wifiScanReceiver, context, intentFilter);
                boolean result = wifiManager.startScan();
                UpWifiPluginLog.logger().debug("UpScanWifiList scan result is {}", result);
                // If startScan returns false, no timer is started and scanFailure reports whatever
                // results the system already holds.
                if (!result) {
                    scanFailure();
                } else {
                    startTimer(provider, timeOut);
                }
            } catch (Exception e) {
                UpWifiPluginLog.logger().warn("UpScanWifiList checkAndExecuteScan error", e);
                // Any exception while registering or starting the scan reports SYS_ERROR.
                invokeFailureResult(ErrConstant.ErrCode.SYS_ERROR, ErrConstant.ErrInfo.SYS_ERROR);
            }
        } else {
            UpWifiPluginLog.logger().debug("UpScanWifiList all location permission is forbid");
            invokeFailureResult(ErrConstant.ErrCode.SCAN_PERMISSION_FORBID, ErrConstant.ErrInfo.SCAN_PERMISSION_FORBID);
        }
    }

    /**
     * Reached when startScan is refused or the broadcast says results were not updated. It still
     * returns the system's current result list, so a non-empty older list is reported as success.
     */
    private void scanFailure() {
        UpWifiPluginLog.logger().debug("UpScanWifiList scanFailure");
        // After a timeout the failure has already been reported, so nothing more is sent.
        if (isTimeOut) {
            UpWifiPluginLog.logger().debug("UpScanWifiList notify scanFailure but time out");
        } else {
            closeTimer();
            List<ScanResult> result = wifiManager.getScanResults();
            invokeResult(result);
        }
    }

    private void scanSuccess() {
        UpWifiPluginLog.logger().debug("UpScanWifiList scanSuccess");
        if (isTimeOut) {
            UpWifiPluginLog.logger().debug("UpScanWifiList notify scanSuccess result but time out");
        } else {
            closeTimer();
            List<ScanResult> results = wifiManager.getScanResults();
            invokeResult(results);
        }
    }

    /**
     * synchronized with getAndSet means only the first caller builds a result; later calls return
     * without reporting.
     */
    private synchronized void invokeResult(List<ScanResult> results) {
        UpWifiPluginLog.logger().debug("UpScanWifiList scan result is {}", results);
        //如果结果已经返回过，不需要重复返回
        if (isAlreadyReturnResult.getAndSet(true)) {
            return;
        }
        // Unregistering before building the array stops further broadcasts from reaching
        // scanSuccess or scanFailure.
        unregisterReceiver();
        if (null != results && !results.isEmpty()) {
            List<RouterInfo> infos = WifiUtil.getRouteListInfo(results);
            JSONArray array = new JSONArray();
            for (RouterInfo info : infos) {
                JSONObject object = new JSONObject();
                // A JSONException leaves this object partly filled, but it is still appended to
                // the array.
                try {
                    object.put("ssid", info.getSsid());
                    object.put("is5G", info.isIs5G());
                    object.put("isNeedPassWord", info.isNeedPassWord());
                    object.put("signalLevel", info.getSignalLevel());
                    object.put("bssid", info.getBssid());
                    object.put("type", info.getType());
                    // Null security and frequency become empty strings, because putting null into
                    // a JSONObject removes the key instead of storing it.
                    object.put("security", (info.getSecurity() != null) ? info.getSecurity() : "");
                    object.put("rssi", info.getRssi());
                    object.put("frequency", info.getFrequency() !=null ? info.getFrequency():"");
                    object.put("capabilities", info.getCapabilities());
                    object.put("centerFreq0", info.getCenterFreq0());
                    object.put("centerFreq1", info.getCenterFreq1());
                    object.put("channelWidth", info.getChannelWidth());
                    object.put("timestamp", info.getTimestamp());
                } catch (JSONException e) {
                    UpWifiPluginLog.logger().error("UpScanWifiList create json result error", e);
                }
                array.put(object);
            }
            UpWifiPluginLog.logger().debug("UpScanWifiList invokeSuccessResult {}", array);
            invokeSuccessResult(array);
        } else {
            // A null or empty list reports SCAN_EMPTY instead of an empty success array.
            invokeFailureResult(ErrConstant.ErrCode.SCAN_EMPTY, ErrConstant.ErrInfo.SCAN_EMPTY);
        }

    }

    /**
     * unregisterReceiver sets this field to null, and that null is the signal that it has already
     * been unregistered.
     */
    BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A missing EXTRA_RESULTS_UPDATED counts as false and goes to scanFailure.
            boolean result = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
            UpWifiPluginLog.logger().debug("UpGetConnectWifiInfo onReceive result is {}", result);
            if (result) {
                scanSuccess();
            } else {
                scanFailure();
            }
        }
    };

    private void startTimer(WifiPluginProvider provider, int timeOut) {
        // Any earlier timer is disposed first, so only one timeout runs at a time.
        this.closeTimer();
        // The timer runs on the computation scheduler, and both consumers run on the main thread,
        // the same thread that delivers the broadcast.
        timerDisposable = provider.startTimer(timeOut)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Set first so a broadcast arriving afterwards stops at the isTimeOut
                        // check in scanSuccess or scanFailure.
                        isTimeOut = true;
                        closeTimer();
                        unregisterReceiver();
                        UpWifiPluginLog.logger().debug("UpScanWifiList time out!");
                        invokeFailureResult(ErrConstant.ErrCode.SCAN_TIMEOUT, ErrConstant.ErrInfo.SCAN_TIMEOUT);
                    }
                }, new Consumer<Throwable> (){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A timer error is handled like a timeout but reports OPERATE_FAIL instead
                        // of SCAN_TIMEOUT.
                        isTimeOut = true;
                        closeTimer();
                        unregisterReceiver();
                        UpWifiPluginLog.logger().error("UpScanWifiList timer error", throwable);
                        invokeFailureResult(ErrConstant.ErrCode.OPERATE_FAIL, ErrConstant.ErrInfo.OPERATE_FAIL);
                    }
                });
    }

    public void closeTimer() {
        UpWifiPluginLog.logger().debug("UpScanWifiList closeTimer");
        // Does nothing when no timer was started or it is already disposed, so it can be called
        // from several paths.
        if(timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    private void unregisterReceiver() {
        // Because of the null check, repeated calls from invokeResult, the timer and release
        // unregister only once.
        if (context != null && wifiScanReceiver != null) {
            UpWifiPluginLog.logger().debug("UpScanWifiList unregisterReceiver");
            provider.unregisterReceiver(wifiScanReceiver, context);
            wifiScanReceiver = null;
        }
    }

    @Override
    public void release() {
        super.release();
        UpWifiPluginLog.logger().debug("UpScanWifiList release");
        closeTimer();
        unregisterReceiver();
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
