/*
 * Finds nearby Wi-Fi access points by asking the system WifiManager to scan every 30 seconds, and
 * forwards the results to the Scan_WiFi_Res topic. Starting registers a broadcast receiver, an
 * EventBus subscription and topic listeners, then queues the first scan after five seconds.
 * Stopping undoes all of that and publishes an empty result. Two flags gate the loop: the base
 * scanning flag for start and stop, and scanning2, which Wi-Fi and location state changes toggle
 * while the worker runs.
 */
package app.scan.worker;

import app.broadcast.BroadcastRegistrar;
import app.device.session.DeviceErrorCodes;
import app.discovery.WifiScanReceiver;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.library.mq.OnMsgCallback;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Message;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import device.ApScanResult;

import java.util.ArrayList;

public class SoftApScanWorker extends ScanWorker {
    /**
     * Used as the key of every delayed scan message, so cancelScan can remove pending ones by that
     * key.
     */
    public static final String LOG_TAG = "m1.f";

    public final String logTag = "SoftAp_searchV2";

    public WifiScanReceiver wifiReceiver;

    public boolean scanning2;

    public SoftApScanWorker(DeviceErrorCodes params) {
        super(params);
    }

    public final OnMsgCallback msgCallback = new OnMsgCallback() {
        @Override
        public void onMessage(Message m) {
            // Each run queues the next one 30000 ms later before scanning, so the loop continues
            // while both flags hold. A run that finds either flag false queues nothing, and the
            // loop ends.
            if (hasError() && scanning2) {
                postScanDelay(30000L);

                if (wifiReceiver != null) {
                    uSDKLogger.d("%s start scan result: %s", SoftApScanWorker.this.logTag, wifiReceiver.getWifiManager().startScan());
                }
            }
        }
    };

    public final OnTopicListener wifiStateListener = (t, m) -> {
        final int state = (int) m.obj;

        uSDKLogger.d("%s wifi state:%d", logTag, state);

        // Only the settled DISABLED and ENABLED states change scanning; transitional states are
        // only logged.
        if (state == WifiManager.WIFI_STATE_DISABLED) {
            setScanEnabled(false);
        } else if (state == WifiManager.WIFI_STATE_ENABLED) {
            setScanEnabled(true);
        }
    };

    public final OnTopicListener locationListener = (t, m) -> {
        final boolean enable = (boolean) m.obj;

        uSDKLogger.d("%s location enabled:%s", logTag, enable);

        setScanEnabled(enable);
    };

    @Override
    public String getName() {
        return "SoftAp";
    }

    @Override
    public uSDKError checkParams() {
        final Context context = SDKRuntime.getInstance().getContext();
        // A missing context fails here, and the base class then returns before doStart, whose
        // registerListeners uses the context without a null check.
        if (context == null) {
            return ErrorConst.ERR_INTERNAL.toError();
        }

        return null;
    }

    @Override
    public boolean checkPermissions() {
        boolean fail = false;

        Context ctx = SDKRuntime.getInstance().getContext();
        if (ctx == null) {
            return true;
        }

        // 检查wifi网络状态
        if (!NetUtil.isWifiEnabled(ctx)) {
            uSDKLogger.w("%s wifi disable!", logTag);
            params.funDisable(20);
            fail = true;
        }

        // 位置服务状态
        if (!AndroidDeviceUtil.isLocationEnable(ctx)) {
            uSDKLogger.w("%s location service disabled!", logTag);
            params.funDisable(30);
            fail = true;
        }

        // Both coarse and fine location are required, and missing either one reports code 21.
        if (!AndroidDeviceUtil.checkPermissions(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !AndroidDeviceUtil.checkPermissions(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
            uSDKLogger.w("%s location permission denied!", logTag);
            params.permissionInvalid(21);
            fail = true;
        }

        return fail;
    }

    @Override
    public uSDKError doStart() {
        this.scanning2 = true;
        this.registerListeners();
        // The first scan comes 5000 ms after start, and the callback queues each later one 30000
        // ms after the previous one.
        this.postScanDelay(5000L);

        return uSDKError.RET_USDK_OK;
    }

    @Override
    public uSDKError doStop() {
        this.scanning2 = false;
        // Cancelling removes the queued scan message, and the empty result tells topic listeners
        // that the list is now empty.
        this.cancelScan();
        publishEmptyWifiResult();
        this.unregisterListeners();

        return uSDKError.RET_USDK_OK;
    }

    public final void publishEmptyWifiResult() {
        ApScanResult nullScan = new ApScanResult(true, new ArrayList<>());

        publishTopic("Scan_WiFi_Res", nullScan);
    }

    @Subscribe
    public void onScanResult(ApScanResult scanResult) {
        publishTopic("Scan_WiFi_Res", scanResult);
    }

    public final void registerListeners() {

        Context ctx = SDKRuntime.getInstance().getContext();
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiScanReceiver wifiScanReceiver = new WifiScanReceiver(wifiManager);
        EventBus.getInstance().register(SoftApScanWorker.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver is registered only for SCAN_RESULTS_AVAILABLE_ACTION. The field is set
        // afterward, and unregisterListeners checks that field.
        ctx.registerReceiver(wifiScanReceiver, filter);
        wifiReceiver = wifiScanReceiver;

        UHomeMq mq = UHomeMq.instance();
        mq.subscribeTopic("TopicWiFiState", wifiStateListener);
        mq.subscribeTopic("TopicLocationEnabled", locationListener);
        BroadcastRegistrar.register(ctx);
    }

    public final void cancelScan() {
        uSDKLogger.d("%s stop scan", logTag);
        UHomeMq.instance().remove(LOG_TAG);
    }

    public final void unregisterListeners() {
        Context ctx = SDKRuntime.getInstance().getContext();

        // Skipped when nothing is registered, since Android throws on unregistering a receiver
        // that is not registered. Nulling the field keeps a repeat call from trying again.
        if (wifiReceiver != null) {
            ctx.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

        EventBus.getInstance().unregister(SoftApScanWorker.this);

        UHomeMq mq = UHomeMq.instance();
        mq.unsubscribeTopic("TopicWiFiState", wifiStateListener);
        mq.unsubscribeTopic("TopicLocationEnabled", locationListener);
        BroadcastRegistrar.unregister(ctx);
    }

    public final void postScanDelay(long delay) {
        uSDKLogger.d("%s start scan %s", logTag, delay);
        UHomeMq.obtainDelay(delay, msgCallback).key(LOG_TAG).send();
    }

    public final void setScanEnabled(boolean b) {
        if (b) {
            if (!scanning2) {
                // Turning on from off scans immediately rather than after five seconds, and calls
                // that do not change the state post and cancel nothing. Example: Wi-Fi disabled
                // mid-scan with scanning2 true cancels the pending scan and publishes an empty
                // list; enabling Wi-Fi later posts a scan with delay 0.
                postScanDelay(0L);
            }
        } else {
            if (scanning2) {
                cancelScan();
                ApScanResult nullResult = new ApScanResult(true, new ArrayList<>());
                publishTopic("Scan_WiFi_Res", nullResult);
            }
        }

        scanning2 = b;
    }
}
