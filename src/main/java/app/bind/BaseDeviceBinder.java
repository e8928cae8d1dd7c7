/*
 * Base class for device binders. bindDevice sets an absolute deadline, re-registers a cloud event
 * listener and lets the subclass prepare. It then checks canBind, that the SDK is started and
 * checkState, optionally fetches a bind code, and hands off to the subclass's startBind through
 * bindAndNotify. bindAndNotify wraps the caller's callback so only the first success or failure is
 * reported (batch-mode Configurator successes excepted); it runs the status and error hooks,
 * updates NFC info on success and unregisters the listener before forwarding. The same deadline
 * feeds BaseTimer's remaining time and can be extended. Static helpers wait out an unfinished bind
 * and test password length and bind-delay statuses.
 */
package app.bind;

import android.text.TextUtils;

import app.config.pair.BindStatus2;
import app.report.BindCodeActuator;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.BaseTimer;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.okhttp.httpdns.HttpDnsHelper;
import com.galdarix.library.sumhttp.bean.dto.BindCodeInfo;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.handler.NoOpCloudEventListener;
import com.galdarix.uhome.nfc.service.NFCUtil;
import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.dns.DNSManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.BaseBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.Configurator;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseDeviceBinder extends BaseTimer {

    /**
     * Sentinel for lastBindTimestamp meaning not yet queried; queryBindTimestamp only looks up
     * while the field still holds it.
     */
    public static final long NO_SET_LAST_BIND_BTS = -1L;
    public static final long BINDING_EXTRA_DELAY_TIME = 10L;

    /**
     * Absolute wall-clock deadline in epoch milliseconds. bindDevice sets it, extendDeadline and
     * setDeadline move it, and getRemainTime and the bind-code request's expire time read it.
     */
    public long deadlineMillis;
    public BaseBindInfo bindInfo;


    public String devId;
    public String deviceTmpId;
    /**
     * Filled from the bind-code request when needGetBindCode is set, before startBind runs.
     */
    public long bindCode;

    public String uplusId;
    public long lastBindTimestamp;
    public TraceNode srNode;

    /**
     * Read at the end of bindDevice to choose between requesting a bind code first and binding
     * directly; prepareBind runs earlier, so it can set this.
     */
    public boolean needGetBindCode;

    //该设备是否支持bindCode模式
    public boolean supportBindCode;
    //该设备是否支持DeviceBind模式
    public boolean supportDeviceBind;

    //云端设备事件：devId或deviceTmpId与当前绑定设备一致时通知子类
    public final NoOpCloudEventListener deviceListener = new NoOpCloudEventListener() {
        @Override
        public void onDeviceBound(String source, String deviceId, String status, String detail, String tmpId, String extra) {
            // Matching is done only when DeviceBind mode is supported; the device id is tried
            // first and a hit returns, so one event calls onDeviceOnline at most once.
            if (isSupportDeviceBind() && StringUtil.equals(deviceId, devId)) {
                BaseDeviceBinder.this.onDeviceOnline();
                return;
            }
            // The temporary id is compared only when non-empty, so an event with an empty tmpId
            // never matches a binder whose deviceTmpId is also empty.
            if (isSupportDeviceBind() && !TextUtils.isEmpty(tmpId) && StringUtil.equals(tmpId, deviceTmpId)) {
                BaseDeviceBinder.this.onDeviceOnline();
            }
        }
    };

    public BaseDeviceBinder(BaseBindInfo bindInfo) {
        this.bindInfo = bindInfo;
        lastBindTimestamp = NO_SET_LAST_BIND_BTS;
        // Registered in the constructor and again at each bindDevice, so device events that arrive
        // during any later bind reach onDeviceOnline.
        registerRemoteListener();
    }

    public boolean needUpdateNfc() {
        return true;
    }

    public abstract void prepareBind();

    @Deprecated
    public void legacyBindCallback(IBindCallback<DeviceWrapper> callback) {
        throw new IllegalStateException("not impl");
    }

    @Deprecated
    public void bindWithBindInfo(IBindCallback<DeviceWrapper> callback) {
        throw new IllegalStateException("not impl");
    }

    public void configBind(IBindCallback<DeviceWrapper> callback) {
        throw new IllegalStateException("not impl");
    }

    public void bindWithCallback(DeviceWrapper deviceWrapper, ICallback<DeviceWrapper> callback) {
        throw new IllegalStateException("not impl");
    }

    public abstract void onBindError(uSDKError uSDKError);

    /** 各子类内部的开始绑定调用*/
    public abstract void startBind(IBindCallback<DeviceWrapper> callback);

    public abstract void onDeviceOnline();


    public uSDKError checkState() {
        return ErrorConst.RET_USDK_OK.toError();
    }

    public void bindDevice(IBindCallback<DeviceWrapper> callback) {
        // getTimeout is taken as seconds and turned into an absolute deadline in milliseconds: a
        // timeout of 60 gives now plus 60000. It is set first because requestBindCode passes it on
        // as the expire time and getRemainTime counts down to it.
        long timeout = bindInfo.getTimeout();
        //计算截止时间戳
        deadlineMillis = System.currentTimeMillis() + (timeout * 1000);

        uSDKLogger.d("begin bind with %s", getClass().getSimpleName());

        // Remove then add, so deviceListener is registered afresh for this bind instead of being
        // added on top of an earlier registration.
        removeRemoteListener();
        registerRemoteListener();

        // prepareBind runs before the checks, so anything it sets, such as needGetBindCode, is in
        // place when the later steps read it.
        prepareBind();

        // Unlike the two checks after it, a canBind refusal skips onBindStatus and reports only
        // onBindError and the failure.
        if (!canBind()) {
            onBindError(ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.toError());
            failBind(callback, ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.toError());
            return;
        }

        // The SDK must be in STATE_STARTED; otherwise the bind fails with ERR_USDK_UNSTARTED
        // before the subclass checkState is asked.
        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            uSDKError error = ErrorConst.ERR_USDK_UNSTARTED.toError();
            onBindError(error);
            onBindStatus(error.getCode());
            failBind(callback, error);
            return;
        }

        // checkState returns OK by default; any other result a subclass returns is passed through
        // unchanged as the bind failure.
        uSDKError rspCode = checkState();
        if (!rspCode.sameAs(ErrorConst.RET_USDK_OK)) {
            onBindError(rspCode);
            onBindStatus(rspCode.getCode());
            failBind(callback, rspCode);
            return;
        }

        //需要先向服务器申请bindCode,并保存bindCode
        if (needGetBindCode) {
            requestBindCode(callback);
        } else {
            bindAndNotify(callback);
        }
    }

    /**
     * Asks for a bind code for the temporary id, with the bind deadline as expire time, a 5 second
     * overall timeout and a 3 second HTTP timeout. On success the code is stored and the bind
     * continues in bindAndNotify; any failure is reported as ERR_USDK_NETWORK_EXCEPTION, whatever
     * error actually arrived.
     */
    public final void requestBindCode(IBindCallback<DeviceWrapper> callback) {

        BindCodeActuator.Builder2 builder2 = new BindCodeActuator.Builder2();
        BindCodeActuator actuator = builder2.setDeviceTmpId(getDeviceTmpId())
                .setMode(65)
                .setTimeoutSeconds(5)
                .setHttpTimeout(3)
                .setMqttEnabled(true)
                .setExpireTime(deadlineMillis)
                .setCallback(new ICallback<BindCodeInfo>() {
                    @Override
                    public void onSuccess(BindCodeInfo info) {
                        bindCode = info.getBindCode();
                        bindAndNotify(callback);
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        onBindStatus(ErrorConst.ERR_USDK_NETWORK_EXCEPTION.getErrorId());
                        failBind(callback, ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError());
                    }
                })
                .build();
        actuator.start();
    }


    public void config(IBindCallback<DeviceWrapper> bindCallback) {
        throw new IllegalStateException("not impl");
    }


    /**
     * Starts the subclass bind with a wrapper callback; the AtomicBoolean is created per call, so
     * each bind has its own once-only result guard.
     */
    public final void bindAndNotify(IBindCallback<DeviceWrapper> callback) {
        AtomicBoolean result = new AtomicBoolean(false);
        startBind(new IBindCallback<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper deviceWrapper) {
                //判断是否为batch模式只回调一次的callback
                if (BaseDeviceBinder.this instanceof Configurator) {
                    Configurator deviceBinder = (Configurator) BaseDeviceBinder.this;
                    if (callback != null && deviceBinder.isBatchMode()) { //batch模式直接回调，不做后续处理
                        callback.onSuccess(deviceWrapper);
                        return;
                    }
                }

                // First result wins: after one success or failure, any later success or failure is
                // only logged.
                if (!result.compareAndSet(false, true)) {
                    uSDKLogger.w("Multiple binding results were generated so need check code");
                    return;
                }

                updateNFC(bindInfo, deviceWrapper);

                onBindStatus(0);
                uSDKError temp = ErrorConst.RET_USDK_OK.toError();
                // onBindError also receives successes, as an OK error whose extended info maps
                // prot to the device name, or to an empty string for a null wrapper.
                HashMap<String, String> ext = new HashMap<>(1);
                ext.put("prot", deviceWrapper == null ? "" : deviceWrapper.getDeviceName());
                temp.setExtendedInfo(ext);
                onBindError(temp);

                // The listener is removed before the caller is told, so no device event reaches
                // onDeviceOnline once the result is out.
                removeRemoteListener();
                callback.onSuccess(deviceWrapper);
            }

            @Override
            public void notifyProgress(BindProgress bindProgress, String devId, String uplusId) {
                // Progress and network-switch notices bypass the once-only guard and are forwarded
                // as they arrive, even after a result.
                callback.notifyProgress(bindProgress, devId, uplusId);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                if (!result.compareAndSet(false, true)) {
                    uSDKLogger.w("Multiple binding results were generated so need check code,this failure =" + uSDKError);
                    return;
                }
                // Failure follows the same order as success: status code, error hook, listener
                // removal, then the caller.
                onBindStatus(uSDKError.getCode());
                onBindError(uSDKError);
                removeRemoteListener();
                callback.onFailure(uSDKError);
            }

            @Override
            public void switchNetworkNotify() {
                callback.switchNetworkNotify();
            }
        });
    }

    /**
     * With a null callback only a log line is written and deviceListener stays registered;
     * otherwise the listener is removed before the failure is delivered through CallbackCaller.
     */
    public void failBind(ICallback<DeviceWrapper> callback, uSDKError error) {
        if (callback == null) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
        } else {
            removeRemoteListener();
            CallbackCaller.failure(callback, error);
        }
    }

    /**
     * Default allows binding; a subclass returning false makes bindDevice fail with
     * ERR_USDK_DEVICE_IS_IN_BINDING.
     */
    public boolean canBind() {
        return true;
    }


    public long getBindCode() {
        return bindCode;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    /**
     * devId and uplusId are always overwritten, even with null, while an empty or null temporary
     * id keeps the previous deviceTmpId.
     */
    public void setDeviceIds(String pDevId, String pDeviceTmpId, String pUplusId) {
        this.devId = pDevId;
        if (!TextUtils.isEmpty(pDeviceTmpId)) {
            this.deviceTmpId = pDeviceTmpId;
        }
        this.uplusId = pUplusId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public long getLastBindTimestamp() {
        return lastBindTimestamp;
    }

    //获取并设置上次绑定的时间戳
    public void queryBindTimestamp(String devId, String devTmpId) {
        // At most one stored result per binder: once lastBindTimestamp leaves the sentinel it is
        // kept. An empty devId leaves the sentinel so a later call can retry, while a lookup that
        // finds no device stores 0, which also stops further lookups.
        if (lastBindTimestamp != NO_SET_LAST_BIND_BTS) {
            return;
        }

        if (TextUtils.isEmpty(devId)) {
            return;
        }
        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoById(devTmpId, devId, "");
        lastBindTimestamp = deviceInfo != null ? deviceInfo.getDeviceInfo().getBindTimestamp() : 0;
    }

    public void removeRemoteListener() {
        CloudEventDispatcher.getInstance().removeListener(deviceListener);
    }

    public final void registerRemoteListener() {
        CloudEventDispatcher.getInstance().addListener(deviceListener);
    }

    public boolean isSupportDeviceBind() {
        return supportDeviceBind;
    }

    public void setSupportDeviceBind(boolean supportDeviceBind) {
        // 是否支持 DeviceBind模式
        this.supportDeviceBind = supportDeviceBind;
    }

    public boolean isSupportBindCode() {
        return supportBindCode;
    }

    public void setSupportBindCode(boolean supportBindCode) {
        this.supportBindCode = supportBindCode;
    }

    public boolean isNeedGetBindCode() {
        return needGetBindCode;
    }

    public void setNeedGetBindCode(boolean needGetBindCode) {
        this.needGetBindCode = needGetBindCode;
    }

    public TraceNode getSRNode() {
        return srNode;
    }

    public void setSRNode(TraceNode node) {
        this.srNode = node;
    }

    public String getTraceId() {
        // An empty string stands for no trace when no node has been set.
        if (srNode == null) {
            return "";
        }
        return srNode.getTraceId();
    }

    /**
     * 返回 公网的gw Ip
     */
    public String getPublicGwIp() {
        // Returns the cached gateway IP only when area is 0, HTTP DNS is enabled, the cache holds
        // a value and that value is not an internal network address; every other case yields the
        // empty string.
        String publicGwIp = "";
        if (SDKRuntime.getInstance().getArea() != 0) {
            return "";
        }
        if (!HttpDnsHelper.getInstance().getEnable().get()) {
            return publicGwIp;
        }
        String gwIp = DNSManager.getInstance().getCachedGwIP();
        if (gwIp == null) {
            return publicGwIp;
        }
        //判断是否为内网地址
        if (NetUtil.isInternalNetAddress(gwIp)) {
            return publicGwIp;
        }
        return gwIp;
    }

    /**
     * No-op hook, called with 0 on success and with the error code on each failure path that
     * reports status.
     */
    public void onBindStatus(int state) {

    }

    public long getDeadline() {
        return deadlineMillis;
    }

    /**
     * Non-positive delays are ignored. The delay is added to the current deadline, so extending by
     * 10 SECONDS moves it 10000 ms later instead of counting from now.
     */
    public void extendDeadline(long delay, TimeUnit timeUnit) {
        if (delay <= 0) {
            return;
        }

        deadlineMillis += timeUnit.toMillis(delay);
    }

    /**
     * Replaces the deadline with an absolute epoch-millisecond value, unlike extendDeadline, which
     * adds to it.
     */
    public void setDeadline(long deadlineMillis) {
        this.deadlineMillis = deadlineMillis;
    }

    @Override
    public long getRemainTime() {
        // Negative once the deadline has passed.
        return deadlineMillis - System.currentTimeMillis();
    }

    @Override
    public void timeout() {

    }

    /**
     * A null callback is only logged. The notice is posted through UIPoster, and the lambda reads
     * devId and uplusId when it runs, so values set after posting are the ones delivered.
     */
    public void postProgress(IBindResultCallback<DeviceWrapper> callback, BindProgress bindProgress) {
        if (callback == null) {
            uSDKLogger.w("notifyProgress with null callback！");
            return;
        }
        UIPoster.getInstance().post(() -> callback.notifyProgress(bindProgress, devId, uplusId));
    }


    public static void bindTimedWaiting(String devTmpId) {
        // Looks up the device by its temporary id and applies the timed wait of the overload below
        // to it.
        bindTimedWaiting(UHomeDeviceManager.getInstance().getInfoByDeviceTmpId(devTmpId));
    }

    /**
     * Waits while the device still reports a bind without Wi-Fi in progress. At most 9 sleeps of
     * 500 ms (bindWaitTime 0 to 8), about 4.5 s. A null info returns at once. An interrupt keeps
     * the thread's interrupt flag set and ends the wait.
     */
    public static void bindTimedWaiting(UHomeDeviceInfo encryptDeviceInfo) {
        //设备仍处于绑定状态时进行等待，每次500ms，最多等待9次
        int bindWaitTime = 0;
        while (encryptDeviceInfo != null && encryptDeviceInfo.isBindWithoutWifiNotFinished() && bindWaitTime <= 8) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
            bindWaitTime++;
        }
    }


    public static boolean validateIllegalPassword(String pwd) {
        // True means illegal: a non-empty password shorter than 8 or longer than 64 characters.
        // Empty or null counts as legal, as does any length from 8 to 64; "abc" gives true and an
        // 8-character password false.
        return !TextUtils.isEmpty(pwd) && ((pwd.length() > 64) || (pwd.length() < 8));
    }

    public static boolean isNeedBindingDelay(int status) {
        return status == BindStatus2.BIND_DELAY.getCode() || status == 60007;
    }

    /**
     * Called after a non-batch bind success. Each missing piece (hook disabled, no bind info or
     * NFC info, no wrapper, no device, empty device id) stops the update with a debug log. The
     * device id is written into the bind info's own NFCInfo object before the update is sent, and
     * the outcome is only logged, so it never changes the bind result.
     */
    public final void updateNFC(BaseBindInfo bindInfo, DeviceWrapper device) {
        if (!needUpdateNfc()) {
            uSDKLogger.d("updateNFC return with don't need update!");
            return;
        }

        if (bindInfo == null || bindInfo.getNFCInfo() == null) {
            uSDKLogger.d("updateNFC return with param bindInfo or NFCInfo is null!");
            return;
        }

        if (device == null) {
            uSDKLogger.d("updateNFC error with param uSDKDeviceWrapper is null!");
            return;
        }
        uSDKDeviceInfo uSDKDevice = device.getDevice();
        if (uSDKDevice == null) {
            uSDKLogger.d("updateNFC error with param uSDKDevice is null!");
            return;
        }

        String deviceId = uSDKDevice.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.d("updateNFC error with param deviceId is empty!");
            return;
        }

        NFCInfo nfcInfo = bindInfo.getNFCInfo();
        nfcInfo.setDeviceID(deviceId);
        nfcInfo.setMAC(deviceId);

        NFCUtil.updateNFCDeviceInfo(nfcInfo, new ICallback<Void>() {
            @Override
            public void onSuccess(Void r) {
                uSDKLogger.d("updateNFC success");
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                uSDKLogger.d("updateNFC error with " + uSDKError.toString());
            }
        });
    }

}
