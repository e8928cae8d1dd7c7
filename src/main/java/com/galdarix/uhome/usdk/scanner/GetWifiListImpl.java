/*
 * Fetches the Wi-Fi access-point list that a configurable device can see, over BLE. start
 * validates the input, arms a timeout and calls connect, which opens a GATT link. On success,
 * sendReq asks the device for its list and retries every second until it succeeds or the deadline
 * stopTs passes. The list then arrives through a BleNotifier listener in onApInfoList. Every
 * outcome goes through one wrapper callback that lets only the first result through, and release
 * then undoes the registrations made in start.
 */
package com.galdarix.uhome.usdk.scanner;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.DeviceBLEGattConnectReq;
import com.galdarix.uhome.config.json.req.DeviceBLEGattDisconnectReq;
import com.galdarix.uhome.control.local.json.ApInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.json.req.UcomGenTTReq;
import com.galdarix.uhome.usdk.base.json.resp.UcomGenTTResp;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.discovery.BleSearcher;

import app.localdevice.OtaEventListener;

import ble.handler.BleNotifier;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class GetWifiListImpl {
    private static final String TAG = "GetApList: ";
    /**
     * A connect error with this code starts a disconnect-and-retry cycle instead of failing at
     * once.
     */
    private static final int ERROR_RECONNECT = -23013;

    static {
        // Runs once when the class loads, before any instance makes a connection.
        ConfigProtocol.registerUnSafeBleConnect();
    }

    /**
     * Holds the AP report listener; compareAndSet with null registers it at most once, and release
     * swaps it back to null.
     */
    private final AtomicReference<OtaEventListener> atomicLocalNotifier = new AtomicReference<>();

    private ConfigurableDevice device;
    private GetWifiListParam param;
    /**
     * Absolute deadline in epoch milliseconds, checked by gameOver.
     */
    private long stopTs;
    private ICallback<List<ApInfo>> callback;
    /**
     * Volatile because release and the retry tasks run on different threads; connect checks it.
     */
    private volatile boolean released;

    public GetWifiListImpl() {
    }

    public void start(ConfigurableDevice device, GetWifiListParam param, ICallback<List<ApInfo>> userCallback) {
        this.device = device;
        this.param = param;
        this.released = false;
        // E.g. timeoutInterval 10 gives a deadline of now + 10000 ms; it is set before the range
        // check below.
        this.stopTs = System.currentTimeMillis() + param.timeoutInterval * 1000L;
        // These registrations happen before validation, so the early failures below still need
        // release to undo them.
        BtStateNotifier.getInstance().addNotifier(btStateNotifier);
        BleSearcher.getInstance().stopControlScanFlag(true);
        uSDKLogger.d("GetApList: start call get ap list param %d", param.timeoutInterval);

        // Wrapper shared by the timeout task, connect, sendReq's listener, the disconnect path and
        // btStateNotifier; each of them reports only through it.
        this.callback = new ICallback<List<ApInfo>>() {
            // Guarded by the synchronized tryFinish, so two racing results cannot both pass.
            public boolean done = false;

            @Override
            public void onSuccess(List<ApInfo> apInfos) {
                if (tryFinish()) {
                    return;
                }
                if (userCallback != null) {
                    // release runs before the user callback is posted to the UI thread.
                    release();

                    UIPoster.getInstance().post(() -> {
                        uSDKLogger.d("GetApList:  callback success apInfos = ", apInfos);
                        userCallback.onSuccess(apInfos);
                    });
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (tryFinish()) {
                    return;
                }

                if (userCallback != null) {
                    release();

                    UIPoster.getInstance().post(() -> {
                        uSDKLogger.d("GetApList:  callback failure " + error);
                        userCallback.onFailure(error);
                    });
                }
            }

            // Lets only the first result reach the caller.
            public final synchronized boolean tryFinish() {
                if (done) {
                    return true;
                }
                done = true;
                return false;
            }
        };

        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.d("GetApList: bluetooth not Enabled or not support ble!");
            this.callback.onFailure(ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }

        // Allowed range is 5 to 30 inclusive; e.g. 4 or 31 fails with ERR_USDK_INVALID_PARAM,
        // while the default 10 passes.
        if (param.timeoutInterval < 5 || param.timeoutInterval > 30) {
            uSDKLogger.d("GetApList: param timeoutInterval is invalid<%s>!", param.timeoutInterval);
            this.callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Timeout failure scheduled with the same timeoutInterval that set stopTs; if a result
        // came first, tryFinish drops it.
        uSDKAsyncTask.execute(() -> this.callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError()), param.timeoutInterval);

        connect();
    }

    private void connect() {
        // After release, a pending reconnect task returns here without opening a new link.
        if (released) {
            return;
        }
        uSDKLogger.d("GetApList: start connect");
        DeviceBLEGattConnectReq req = new DeviceBLEGattConnectReq();
        req.setModule("ble");
        req.setBleDevId(device.getBleDevId());
        req.setDeviceType(2);
        req.setProtVers(device.getProtocolVers() + "");
        req.setNativeSender(SDKBaseNativeService.getInstance());
        BusinessCenter.newInstance().sendRequest(req, 5, (bleResp) -> {
            uSDKError connectError = ErrorUtil.resp2Error(bleResp);
            // Success goes on to sendReq, ERROR_RECONNECT to reConnect, and any other error ends
            // the request.
            if (uSDKError.RET_USDK_OK.sameAs(connectError)) {
                sendReq();
            } else if (connectError.getCode() == ERROR_RECONNECT) {
                reConnect(connectError);
            } else {
                callback.onFailure(connectError);
                uSDKLogger.d("GetApList: connect failure " + connectError);
            }
        });
    }

    private boolean gameOver() {
        return System.currentTimeMillis() >= stopTs;
    }


    private void sendReq() {
        // Returns without reporting, because the scheduled timeout task delivers the failure.
        if (gameOver()) {
            uSDKLogger.d("GetApList: start gen tt req bug gameOver so return");
            return;
        }

        uSDKLogger.d("GetApList: start gen tt req");

        UcomGenTTReq ucomGenTTReq = new UcomGenTTReq();
        ucomGenTTReq.setModule("ble");
        ucomGenTTReq.setNativeSender(SDKBaseNativeService.getInstance());
        ucomGenTTReq.setDevId(device.getDevId());

        ucomGenTTReq.setTt_data("hAMGAQE=");
        ucomGenTTReq.setTt_bizType(8449);
        ucomGenTTReq.setTimeout(5);
        ucomGenTTReq.setBleDevId(device.getBleDevId());

        MessageCommunication.newInstance().sendRequest(ucomGenTTReq, 5, (resp) -> {
            UcomGenTTResp response = (UcomGenTTResp) resp;
            if (ErrorUtil.ret2Error(response.getErrNo()).sameAs(ErrorConst.RET_USDK_OK)) {
                listenToDeviceApInfoReport();
            } else {
                if (gameOver()) {
                    uSDKLogger.d("GetApList: timeout so stop loop");
                } else {
                    // A failed reply retries after 1000 ms, so attempts repeat about once a second
                    // until one succeeds or the deadline passes.
                    uSDKAsyncTask.execute(this::sendReq, 1000, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    private void listenToDeviceApInfoReport() {
        // Only the first successful sendReq registers a listener; later successes leave the
        // existing one in place.
        if (atomicLocalNotifier.compareAndSet(null, new OtaEventListener() {
            @Override
            public void onOtaProgress(String devId, int errorCode, float progress, int status, String des) {
            }

            @Override
            public void onApInfoList(String devId, List<ApInfo> list) {
                // Reports from other devices on the shared notifier are ignored.
                if (!Objects.equals(devId, device.getDevId())) {
                    return;
                }
                uSDKLogger.d("GetApList: catch ap list so call success:" + GetWifiListImpl.this.logApList(list));
                // Goes through the wrapper, so a repeat report after the first result is dropped.
                GetWifiListImpl.this.callback.onSuccess(list);
            }
        })) {
            uSDKLogger.d("GetApList: start listen device ap info");
            BleNotifier.getInstance().addListener(atomicLocalNotifier.get());
        }
    }

    private String logApList(List<ApInfo> list) {
        if (list == null) {
            return "null";
        }

        // Above log level 1 only the word "debug" is returned; otherwise at most the first five
        // entries are joined, e.g. 8 APs give 5 entries, each followed by "--".
        if (uSDKLogger.getLogLevel() > 1) {
            return "debug";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            int listSize = list.size();
            for (int i = 0; i < listSize && i < 5; i++) {
                stringBuilder.append(list.get(i).toString()).append("--");
            }
            return stringBuilder.toString();
        }
    }


    /**
     * The disconnect comes first; a new connect follows 1 s later only if time remains, and a
     * passed deadline or a failed disconnect reports the original connect error.
     */
    private void reConnect(uSDKError connectError) {
        disConnect(new ICallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                if (gameOver()) {
                    callback.onFailure(connectError);
                    return;
                }

                uSDKLogger.d("GetApList: disconnect success so reConnect");
                uSDKAsyncTask.execute(GetWifiListImpl.this::connect, 1000, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("GetApList: disconnect failure so callback" + error);
                callback.onFailure(connectError);
            }
        });
    }

    private void disConnect(ICallback<Void> callback) {
        DeviceBLEGattDisconnectReq disconnectReq = new DeviceBLEGattDisconnectReq();
        disconnectReq.setModule("ble");
        disconnectReq.setBleDevId(device.getBleDevId());
        disconnectReq.setNativeSender(SDKBaseNativeService.getInstance());
        BusinessCenter.newInstance().sendRequest(disconnectReq, 5, (resp) -> {
            // A null callback, as passed by release, makes the disconnect fire-and-forget.
            if (callback == null) {
                return;
            }

            uSDKError error = ErrorUtil.resp2Error(resp);

            if (uSDKError.RET_USDK_OK.sameAs(error)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Clears the listener atomically, so a second release finds null and skips removeListener.
     */
    private void release() {
        uSDKLogger.d("GetApList: call release");
        released = true;
        OtaEventListener listener = atomicLocalNotifier.getAndSet(null);
        if (listener != null) {
            BleNotifier.getInstance().removeListener(listener);
        }

        disConnect(null);
        BtStateNotifier.getInstance().removeNotifier(btStateNotifier);
        BleSearcher.getInstance().stopControlScanFlag(false);
    }

    /**
     * A state of 1 fails the request with ERR_USDK_BLE_NOT_OPEN; all other states are ignored.
     */
    private IBtStateNotifier btStateNotifier = state -> {
        if (state == 1) {
            callback.onFailure(ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
        }
    };
}
