/*
 * Runs an automatic SoftAP bind. It starts a SoftAP device search and repeatedly matches the found
 * devices against the product code, then the app type code, from the SmartLinkBindInfo. It then
 * joins the matched device's hotspot, waits until the phone's SSID equals that hotspot, and starts
 * a SoftAP bind through Binding with the time that is left. One deadline, set from the bind info
 * timeout at construction, bounds the whole flow, and every outcome is reported through the same
 * proxy callback. The flow begins at tryChange2SoftAp, and softApRunning keeps start and stop of
 * the shared search paired.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.uplus.bind.domain.wifi.APConnector;
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.utils.CallBackActuator;

import app.device.session.DeviceScanner2;
import app.device.session.ResultCallback;
import app.discovery.SoftApSearch;
import device.timeout.DeadlineTimer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 自动配网，SoftAP一步配网
 * <p/>
 * 设计思路
 * 1、开启SoftAp扫描，从SoftAp设备列表中开始匹配，先以productCode匹配，再以appTypeCode匹配
 * 2、匹配成功则连接设备热点，连上热点后进入SoftAp配网流程
 * <p/>
 */
public class AutoBindImpl extends DeadlineTimer {

    /**
     * In seconds; used as the hotspot connect timeout given to APConnector and, plus one, as the
     * least remaining time waitForSsidThenBind accepts before it gives up.
     */
    public static final int CONNECT_TIMEOUT_S = 30;
    /**
     * Passed to RetryDo in retryMatchSoftAp together with a 1000 ms value, so matching is repeated
     * against fresh scan results until RetryDo finishes.
     */
    public static final long RETRY_TIMEOUT_MS = 22000L;

    public static final String LOG_TAG = "AutoBindImpl:";

    /**
     * Source of the router credentials, the timeout, the trace node and the two codes used for
     * matching; only the constructor assigns it in this class.
     */
    public SmartLinkBindInfo bindInfo;
    /**
     * Holds a CallbackProxy around the caller's callback, so the auto-bind notifications are
     * posted through UIPoster; the same object is handed to Binding for the SoftAP bind.
     */
    public IAutoBindCallback<uSDKDevice> callback;
    /**
     * True from the moment startSoftAp runs until stopSoftAp flips it back; the compare-and-set
     * means concurrent stop calls issue at most one stopSearch per start.
     */
    public AtomicBoolean softApRunning;


    /**
     * The deadline is in milliseconds while the bind info timeout is in seconds, hence the factor
     * 1000: a timeout of 60 at time T gives a deadline of T + 60000.
     */
    public AutoBindImpl(SmartLinkBindInfo bindInfo, IAutoBindCallback<uSDKDevice> callback) {
        super(new AtomicLong(System.currentTimeMillis() + bindInfo.getTimeout() * 1000), false);
        this.bindInfo = bindInfo;
        this.callback = new CallbackProxy<>(callback);

        this.softApRunning = new AtomicBoolean(false);

    }

    /**
     * Returns null for a null bindInfo instead of letting the constructor dereference it to read
     * the timeout.
     */
    public static AutoBindImpl create(SmartLinkBindInfo bindInfo, IAutoBindCallback<uSDKDevice> callback) {
        if (bindInfo == null) {
            return null;
        }
        return new AutoBindImpl(bindInfo, callback);
    }

    /**
     * Fails at once with ERR_INTERNAL when either code is missing, since matching needs them;
     * otherwise starts the search and, once it has started, begins matching. If the search cannot
     * start, done gets the failure and the search is stopped.
     */
    public void tryChange2SoftAp(final ICallback<Void> done) {
        logInfo("tryChange2SoftAp start");

        if (!hasRequiredCodes()) {
            logInfo("is not support change2SoftAp");
            done.onFailure(ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        startSoftAp(new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                retryMatchSoftAp(done);
            }

            @Override
            public void onFailure(uSDKError error) {
                logInfo("startSoftApSearch fail");
                done.onFailure(ErrorConst.ERR_INTERNAL.toError());
                // startSoftAp has already set softApRunning, so this stop still reaches stopSearch
                // after a failed start.
                AutoBindImpl.this.stopSoftAp();
            }
        });
    }

    /**
     * Both the app type code and the product code must be non-empty; a null or empty value in
     * either one means the SoftAP switch is not attempted.
     */
    public boolean hasRequiredCodes() {
        return !TextUtils.isEmpty(bindInfo.getAppTypeCode()) &&
                !TextUtils.isEmpty(bindInfo.getProductCode());
    }

    /**
     * softApRunning is set before the search is requested, so any later stopSoftAp issues the
     * stop, including one after a failed start. The disabled-function and invalid-permission
     * outcomes are both reported as ERR_INTERNAL, while other failures pass the original error
     * through.
     */
    public void startSoftAp(final ICallback<Void> done) {
        softApRunning.set(true);
        SoftApSearch.getSharedInstance().startSearch(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                done.onSuccess(null);
            }

            @Override
            public void funDisable(int funcCode) {
                done.onFailure(ErrorConst.ERR_INTERNAL.toError());
            }

            @Override
            public void permissionInvalid(int authCode) {
                done.onFailure(ErrorConst.ERR_INTERNAL.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                done.onFailure(error);
            }
        });
    }

    /**
     * Only the caller that flips softApRunning from true to false issues stopSearch; when the
     * search was never started or was already stopped it returns without a call, and the result is
     * only logged.
     */
    public void stopSoftAp() {
        if (!softApRunning.compareAndSet(true, false)) {
            return;
        }
        SoftApSearch.getSharedInstance().stopSearch(new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                logInfo("stopSoftAp success");
            }

            @Override
            public void onFailure(uSDKError error) {
                logInfo("stopSoftAp failure");
            }
        });
    }

    /**
     * Makes two passes over the same SoftAP list: first by product code, then by app type code
     * only if nothing matched. In each pass the first device in list order that matches wins, null
     * entries are skipped, and a device whose code is empty never matches. Returns null when the
     * list is empty or neither pass matched, which retryMatchSoftAp counts as a failed attempt.
     */
    public ConfigurableDeviceInfo matchDevice() {
        List<UHomeDeviceInfo> softApList = getSoftApDevices();
        if (ListUtil.isNullOrBlank(softApList)) {
            logInfo("no softAp find no so match fail once");
            return null;
        }

        ConfigurableDeviceInfo matchDevice = null;
        for (UHomeDeviceInfo uSdkDevice : softApList) {
            if (uSdkDevice == null) {
                continue;
            }

            ConfigurableDeviceInfo device = uSdkDevice.getConfigurableInfo();
            logDevice(device);
            String productCode = getProductCodeOf(device);

            if (!TextUtils.isEmpty(productCode) &&
                    StringUtil.equals(productCode, bindInfo.getProductCode())) {
                matchDevice = device;
                logInfo("%s match with productCode<%s> success", device.getDevId(), bindInfo.getProductCode());
                break;
            }
        }
        if (matchDevice != null) {
            return matchDevice;
        }
        logInfo("match with productCode<%s> fail", bindInfo.getProductCode());

        // Fallback pass, reached only when no device carried the requested product code.
        for (UHomeDeviceInfo uSdkDevice : softApList) {
            if (uSdkDevice == null) {
                continue;
            }
            ConfigurableDeviceInfo device2 = uSdkDevice.getConfigurableInfo();
            String currAppTypeCode = getAppTypeCodeOf(device2);

            if (!TextUtils.isEmpty(currAppTypeCode) &&
                    StringUtil.equals(currAppTypeCode, bindInfo.getAppTypeCode())) {
                matchDevice = device2;
                logInfo("match with appTypeCode<%s> success", bindInfo.getAppTypeCode());
                break;
            }
        }

        if (matchDevice == null) {
            logInfo("match with appTypeCode<%s> fail", bindInfo.getAppTypeCode());
        }

        return matchDevice;
    }

    /**
     * Keeps only scanned devices whose config type mask has the SOFT_AP bit; a mask with only
     * other bits set ANDs to 0 and is dropped. An IllegalArgumentException yields an empty list,
     * which matchDevice reports as no match.
     */
    public List<UHomeDeviceInfo> getSoftApDevices() {
        try {
            return ListUtil.filter(DeviceScanner2.getInstance().getDevices(),
                    info -> (info.getConfigurableInfo().getConfigTypeCode() & ConfigType.SOFT_AP.getMask()) != 0);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * Each attempt starts from a result preset to ERR_INTERNAL and only upgrades it to OK with
     * data when matchDevice finds a device; finish decides on the data alone. On success, done is
     * told before the hotspot connection starts, and the search is stopped in both outcomes.
     */
    public void retryMatchSoftAp(ICallback<Void> done) {
        logInfo("retryMatchSoftAp start");
        new RetryDo<ConfigurableDeviceInfo>(RETRY_TIMEOUT_MS, 1000L) {
            @Override
            public void onceBegin(long timeout) {
                CommonResult<ConfigurableDeviceInfo> result = new CommonResult<>(ErrorConst.ERR_INTERNAL.toError());
                ConfigurableDeviceInfo matchDevice = matchDevice();
                if (matchDevice != null) {
                    result.setData(matchDevice);
                    result.setError(ErrorConst.RET_USDK_OK.toError());
                }
                onceEnd(result);
            }

            @Override
            public void finish(CommonResult<ConfigurableDeviceInfo> result) {
                logInfo("retryMatchSoftAp %s",
                        result.getData() == null ? "fail" : "success");
                if (result.getData() == null) {
                    done.onFailure(ErrorConst.ERR_INTERNAL.toError());
                } else {
                    done.onSuccess(null);
                    connectSoftAp(result.getData());
                }
                stopSoftAp();
            }
        }.start();
    }

    /**
     * Asks APConnector to join the device hotspot by its name and BSSID within CONNECT_TIMEOUT_S.
     * If that reports false, the app is asked through the callback to switch to that SSID itself.
     * In both cases the code then polls the current SSID, so a switch made by the user can still
     * lead to the bind.
     */
    public void connectSoftAp(ConfigurableDeviceInfo matchDevice) {
        String targetSsid = matchDevice.getHotSpotName();
        logInfo("auto connect2SoftAp<%s> start", targetSsid);

        new APConnector(SDKRuntime.getInstance().getContext())
                .connect(targetSsid, matchDevice.getBssid(), CONNECT_TIMEOUT_S)
                .subscribe(connected -> {
                    if (!connected) {
                        logInfo("auto connect2SoftAp<%s> fail so request app do switch", targetSsid);
                        callback.switchToSoftApRequest(targetSsid);
                    }
                    logInfo("auto connect2SoftAp<%s> success so begin softApBind", targetSsid);
                    waitForSsidThenBind(targetSsid);
                });
    }

    /**
     * Polls with a 1000 ms value and no retry limit of its own, so the loop ends only through
     * end() here. Each round checks the deadline first: with 40 s left it goes on, but with 30 s
     * left (below the 31 s grace period) it reports ERR_USDK_CURRENT_SSID_IS_NOT_IOT and stops, so
     * a bind only starts with more than CONNECT_TIMEOUT_S seconds left. A null SSID on either side
     * waits for the next round, and an exact match starts the bind.
     */
    public void waitForSsidThenBind(final String targetSsid) {
        new RetryDo.SimpleRetryDo<Void>(RetryDo.forever(), 1000L) {
            @Override
            public void onceBegin(long timeout) {
                int remain = (int) (AutoBindImpl.this.remainingTime() / 1000);
                int gracePeriod = CONNECT_TIMEOUT_S + 1;
                if (remain < gracePeriod) {
                    logInfo("connect2SoftAp no remain time so return fail");
                    callback.onFailure(ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT.toError());
                    end();
                    return;
                }
                String currSsid = WifiHelper.getSsid(SDKRuntime.getInstance().getContext());
                if (null == targetSsid || null == currSsid) {
                    next();
                    return;
                }
                if (StringUtil.equals(targetSsid, currSsid)) {
                    beginSoftApBind(targetSsid);
                    end();
                } else {
                    next();
                }
            }

            @Override
            public void finish(CommonResult<Void> commonResult) {

            }
        }.start();
    }

    /**
     * Takes the router SSID, BSSID and password from the original bind info, and turns the
     * remaining deadline in whole seconds into the SoftAP bind timeout, so both steps share one
     * time budget. ssid is the device hotspot the phone is on, and passing the proxy callback lets
     * Binding report the final result to the same caller.
     */
    public void beginSoftApBind(String ssid) {
        logInfo("beginSoftAp start");
        SoftApBindInfo softApBindInfo = new SoftApBindInfo.Builder()
                .routerInfo(bindInfo.getSsid(), bindInfo.getBssid(), bindInfo.getPassword())
                .timeout((int) (remainingTime() / 1000))
                .csNode(bindInfo.getAppCsNode())
                .timerValidInBackground(false)
                .iotDeviceSSID(ssid)
                .security(true)
                .build();
        Binding.getSingleInstance().bindDeviceBySoftAp(softApBindInfo, callback);
    }

    @Override
    public void onExpired() {
        callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
    }

    public String getProductCodeOf(ConfigurableDeviceInfo device) {
        return device.getProductCode();
    }

    /**
     * Returns null for a null device, which matchDevice treats as no match because
     * TextUtils.isEmpty is true for null.
     */
    public String getAppTypeCodeOf(ConfigurableDeviceInfo device) {
        return device == null ? null : device.getAppTypeCode();
    }

    /**
     * Prefixes LOG_TAG to the format before handing the args to uSDKLogger.d, so every message
     * from this class carries the same tag.
     */
    public void logInfo(String format, Object... args) {
        String message = LOG_TAG + format;
        uSDKLogger.d(message, args);
    }

    /**
     * Logs one scanned device's id and both codes, skipping null devices; it is called for each
     * device in the product code pass.
     */
    public void logDevice(ConfigurableDeviceInfo device) {
        if (device == null) {
            return;
        }
        String productCode = getProductCodeOf(device);
        String appTypeCode = getAppTypeCodeOf(device);
        logInfo("configurable device<%s> productCode:%s appTypeCode:%s", device.getDevId(), "" + productCode, appTypeCode);
    }

    /**
     * Wraps the caller's callback through CallBackActuator and adds the three auto-bind
     * notifications. Each one reads the wrapped callback, does nothing when it is null, and
     * otherwise posts the call to UIPoster instead of running it on the calling thread.
     */
    public class CallbackProxy<R> extends CallBackActuator<R> implements IAutoBindCallback<R> {

        public CallbackProxy(IAutoBindCallback<R> callback) {
            super(callback);
        }

        @Override
        public void notifyProgress(final BindProgress stepID, final String msg, final String target) {
            IAutoBindCallback proxy = (IAutoBindCallback) this.callback;
            if (null == proxy) {
                return;
            }
            UIPoster.getInstance().post(() -> proxy.notifyProgress(stepID, msg, target));
        }

        @Override
        public void switchNetworkNotify() {
            IAutoBindCallback proxy = (IAutoBindCallback) this.callback;
            if (null == proxy) {
                return;
            }
            UIPoster.getInstance().post(proxy::switchNetworkNotify);
        }

        @Override
        public void switchToSoftApRequest(String ssid) {
            IAutoBindCallback proxy = (IAutoBindCallback) this.callback;
            if (null == proxy) {
                return;
            }
            UIPoster.getInstance().post(() -> proxy.switchToSoftApRequest(ssid));
        }

    }

}
