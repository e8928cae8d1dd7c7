/*
 * Polls the device-service session-key endpoint for one device, copies the answer into the
 * device's configurable and QC info, and reports the device to UnbindDeviceSearcher. start() bumps
 * a generation counter and calls startQuery, which sends queryDeviceInfo. The response callback
 * drops the result if the actuator was stopped or restarted since that query began. Every success
 * or failure that is not dropped schedules another startQuery after retryDelaySeconds, so querying
 * repeats until stop() makes the callbacks return without rescheduling. available flips to false
 * when the first success is applied, and isFinished reports that.
 */
package app.device.session;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.callback.ResponseCallControlV2;
import com.galdarix.library.sumhttp.request.DeviceCenterRequestFactoryV2;
import com.galdarix.uhome.search.service.entity.DeviceInfoResultDto;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import actuator.Actuator;
import device.ChangeType;
import softap.parse.DeviceIdUtils;

public class QueryDeviceInfoActuator implements Actuator<DeviceInfoResultDto> {

    public final UHomeDeviceInfo device;
    /**
     * ChangeType passed to dispatchUpdate when a response marks the device discoverable; nothing
     * here invokes it as a callback.
     */
    public final ChangeType callback;
    /**
     * Obtained from device at construction; an applied success writes product code, config types,
     * bind status and device fields into it.
     */
    public final ConfigurableDeviceInfo configurableInfo;
    /**
     * Obtained from device at construction; an applied success writes the session key, RSSI
     * thresholds and QC flags into it.
     */
    public final QCDeviceInfo qcDeviceInfo;
    /**
     * True from construction until a success is applied; nothing in this class sets it back to
     * true.
     */
    public boolean available;
    /**
     * Set by start, cleared by stop and after each applied success; while set, start returns
     * early.
     */
    public final AtomicBoolean running = new AtomicBoolean();
    /**
     * Checked by both response callbacks; once true, a late response is dropped and schedules no
     * further retry.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Incremented on each real start; startQuery captures the current value, and every callback
     * and scheduled retry compares against it. Example: run A captures 1, then stop and start make
     * it 2, so a late response or retry from run A sees 1 != 2 and does nothing.
     */
    private final AtomicInteger queryGeneration = new AtomicInteger();
    /**
     * Last response applied in onSuccess; null until then, and returned by getProductInfo.
     */
    public DeviceInfoResultDto deviceInfoResult;

    /**
     * Same path that SessionKeyQuery uses; it is appended to the runtime domain to form the
     * request URL.
     */
    public static final String SESSION_KEY_PATH = "/dcs/device-service-2c/get/device/binding/appCodeType-sessionKey";
    /**
     * Delay passed to uSDKAsyncTask.execute before each re-query.
     */
    public static final int retryDelaySeconds = 5;

    /**
     * Pairs a ChangeType with the device it applies to and the wall-clock millisecond time at
     * which the record was created.
     */
    public static class DeviceChangeRecord {
        public final ChangeType changeType;
        public final UHomeDeviceInfo device;
        public volatile long timestamp;

        public DeviceChangeRecord(ChangeType changeType, UHomeDeviceInfo device) {
            this.changeType = changeType;
            this.device = device;
            timestamp = System.currentTimeMillis();
        }

        public ChangeType getChangeType() {
            return changeType;
        }

        public UHomeDeviceInfo getDevice() {
            return device;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "UnbindDeviceResultDto{" +
                    "changeType=" + changeType +
                    ", device=" + device +
                    '}';
        }
    }


    /**
     * The device must be non-null, because its configurable and QC info are read here and written
     * on success.
     */
    public QueryDeviceInfoActuator(UHomeDeviceInfo device, ChangeType callback) {
        this.device = device;
        this.callback = callback;
        this.configurableInfo = device.getConfigurableInfo();
        this.qcDeviceInfo = device.getQCDeviceInfo();
        this.available = true;
    }

    @Override
    public synchronized void start() {
        stopped.set(false);
        if (running.get()) {
            uSDKLogger.w("QueryDeviceInfoActuator<%s>: actuator already running!", describe());
            return;
        }
        uSDKLogger.d("QueryDeviceInfoActuator<%s>: actuator created and start!", describe());
        if (running.compareAndSet(false, true)) {
            queryGeneration.incrementAndGet();
            startQuery();
        }
    }

    @Override
    public synchronized void stop() {
        running.set(false);
        stopped.set(true);
        uSDKLogger.d("QueryDeviceInfoActuator<%s>: actuator is stop!", describe());
    }

    @Override
    public boolean isFinished() {
        // available starts true and becomes false after the first successful response, so the
        // actuator is finished once it is false.
        return !available;
    }

    @Override
    public boolean isRunning() {
        return running.get();
    }

    /**
     * Builds the tag used in every log message here; the hash code tells apart two actuators for
     * the same device.
     */
    public final String describe() {
        UHomeDeviceInfo device = this.device;
        StringBuffer sb = new StringBuffer();
        if (device != null) {
            sb.append("deviceId:").append(device.getDeviceId());
            sb.append(", mac:").append(device.getMac());
            sb.append(", tempDeviceId:").append(device.getDeviceTmpId());
        }
        sb.append(", hash:").append(hashCode());
        return sb.toString();
    }

    @Override
    public DeviceInfoResultDto getProductInfo() {
        return deviceInfoResult;
    }

    /**
     * Captures the generation current at call time, so all work this call triggers is tied to that
     * run.
     */
    public final void startQuery() {
        final int gen = queryGeneration.get();
        queryDeviceInfo(new ICallback<DeviceInfoResultDto>() {
            @Override
            public void onSuccess(DeviceInfoResultDto deviceInfoResultDto) {
                // Results from a stopped actuator or from an earlier generation are ignored, which
                // also ends the retry chain for that run.
                if (stopped.get() || gen != queryGeneration.get()) {
                    uSDKLogger.d("QueryDeviceInfoActuator<%s>: success but actuator be stop", describe());
                    return;
                }
                try {
                    // available is cleared before the discoverability check, so isFinished becomes
                    // true even for a device that is not discoverable.
                    deviceInfoResult = deviceInfoResultDto;
                    available = false;
                    // When the device is not discoverable, it is reported as DELETE and the next
                    // query is scheduled here, skipping all the field copying below.
                    if (!deviceInfoResultDto.getSessionKeyInfoDto().isDiscoverability()) {
                        //增加重试，上报delete-不能发现
                        UnbindDeviceSearcher.getInstance().dispatchUpdate(device, ChangeType.DELETE);
                        running.set(false);
                        uSDKAsyncTask.execute(() -> { if (gen == queryGeneration.get()) startQuery(); }, retryDelaySeconds);
                        return;
                    }

                    configurableInfo.setSearchChannel(1);
                    configurableInfo.setConfigStatus(1);
                    // Product code is overwritten only when the response carries one, so an
                    // earlier value survives an empty field.
                    if (!TextUtils.isEmpty(deviceInfoResultDto.getProductCode())) {
                        configurableInfo.setProductCode(deviceInfoResultDto.getProductCode());
                        configurableInfo.setInvalidProductCode(false);
                    }
                    configurableInfo.setName(device.getDeviceInfo().getName());
                    configurableInfo.setConfigTypeCode(ConnectionType.WithoutWifi.code);
                    configurableInfo.setAllConfigTypes(ConnectionType.WithoutWifi.code);
                    configurableInfo.setLastBindStatus(deviceInfoResultDto.getLastBindStatus());
                    configurableInfo.setName(device.getDeviceInfo().getName());
                    configurableInfo.setDeviceTmpId(device.getDeviceInfo().getDeviceTmpId());
                    configurableInfo.setConfigVer(device.getDeviceInfo().getConfigVer());

                    // An empty session key leaves the previous key and its invalid flag unchanged.
                    if (!TextUtils.isEmpty(deviceInfoResultDto.getSessionKeyInfoDto().getSessionKey())) {
                        qcDeviceInfo.setInvalidSessionKey(false);
                        qcDeviceInfo.setSessionKey(deviceInfoResultDto.getSessionKeyInfoDto().getSessionKey());
                    }
                    qcDeviceInfo.setConfirmationFlag(deviceInfoResultDto.getSessionKeyInfoDto().isProxAuth());
                    qcDeviceInfo.setDeviceRSSIThreshold(deviceInfoResultDto.getSessionKeyInfoDto().getDeviceRssiThreshold());
                    // A phone threshold that is not an integer string becomes 0 through
                    // parseRssiThreshold.
                    qcDeviceInfo.setPhoneRSSIThreshold(parseRssiThreshold(deviceInfoResultDto.getSessionKeyInfoDto().getPhoneRssiThreshold()));
                    qcDeviceInfo.setFactor(deviceInfoResultDto.getSessionKeyInfoDto().getFactor());
                    qcDeviceInfo.setWorkOrder(deviceInfoResultDto.getSessionKeyInfoDto().isWorkOrder());
                    qcDeviceInfo.setQcNewFlow(deviceInfoResultDto.getSessionKeyInfoDto().isQcNewFlow());
                    if (deviceInfoResultDto.getSessionKeyInfoDto().isDiscoverability()) {
                        UnbindDeviceSearcher.getInstance().dispatchUpdate(device, callback);
                    } else {
                        UnbindDeviceSearcher.getInstance().dispatchUpdate(device, ChangeType.DELETE);
                    }
                    running.set(false);
                } catch (Exception e) {
                    uSDKLogger.d(e.getMessage());
                }
                // Reached after both an applied success and a caught exception, so querying
                // continues after success too. The lambda rechecks the generation but not stopped.
                uSDKAsyncTask.execute(() -> { if (gen == queryGeneration.get()) startQuery(); }, retryDelaySeconds);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                if (stopped.get() || gen != queryGeneration.get()) {
                    uSDKLogger.d("QueryDeviceInfoActuator<%s>: failure but actuator be stop", describe());
                    return;
                }
                // Failures retry at the same fixed delay, with no limit on attempts.
                uSDKAsyncTask.execute(() -> { if (gen == queryGeneration.get()) startQuery(); }, retryDelaySeconds);
            }
        });
    }

    /**
     * The callback parameter shadows the ChangeType field of the same name; inside this method
     * callback means the ICallback.
     */
    public final void queryDeviceInfo(final ICallback<DeviceInfoResultDto> callback) {
        String host = "https://" + SDKRuntime.getInstance().getUwsDomain() + SESSION_KEY_PATH;
        // The body always carries deviceId, controllable=true, rootKeyVer and supportQC;
        // shortProductCode and appTypeCodeName are added only when non-empty.
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", device.getDeviceId());
        body.put("controllable", true);

        if (!TextUtils.isEmpty(configurableInfo.getModelShortID())) {
            body.put("shortProductCode", configurableInfo.getModelShortID());
        }
        String name = DeviceIdUtils.extractDeviceId(device.getDeviceInfo().getName());
        if (!TextUtils.isEmpty(name)) {
            body.put("appTypeCodeName", name);
        }
        // A missing key version is sent as "1".
        body.put("rootKeyVer", TextUtils.isEmpty(configurableInfo.getKeyVer()) ? "1" : configurableInfo.getKeyVer());
        body.put("supportQC", DeviceIdUtils.supportsWithoutWifi(configurableInfo.getConfigVer()));
        uSDKLogger.d("queryDeviceInfoV2 <%s> configVer<%s> supportQC<%s>", device.getDeviceId(), configurableInfo.getConfigVer(),
                DeviceIdUtils.supportsWithoutWifi(configurableInfo.getConfigVer()));

        new DeviceCenterRequestFactoryV2.Builder()
                .setApiVersion("v2")
                .requestType(2)
                .setUrl(host)
                .setBody(JSON.toJSONString(body))
                .setCallback(new ResponseCallControlV2<>(new IResponseCallback<DeviceInfoResultDto>() {
                    @Override
                    public void onSuccess(DeviceInfoResultDto response) {
                        uSDKLogger.d("QueryDeviceInfoActuator<%s> success<%s>", describe(), response.toString());
                        CallbackCaller.onSuccess(callback, response);
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d("QueryDeviceInfoActuator<%s> onError<%s>", describe(), e);
                        // Every error is reported to the caller as ERR_USDK_HTTP_DNS_ERROR,
                        // whatever the exception was.
                        CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_HTTP_DNS_ERROR.toError());
                    }
                }))
                .setTimeout(15)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build()
                .execute();
    }


    /**
     * Null or non-numeric input such as "abc" yields 0, while "-70" yields -70.
     */
    public int parseRssiThreshold(String phoneRssiThreshold) {
        try {
            return Integer.valueOf(phoneRssiThreshold);
        } catch (NumberFormatException e) {
            uSDKLogger.e("getPhoneRSSIThreshold error<%s>", e.getCause());
            return 0;
        }
    }
}
